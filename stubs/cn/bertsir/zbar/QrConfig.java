/*
 * Keeps the scan screen's options as plain fields with defaults, set only through Builder and read
 * through the getters; create hands back the builder's single instance rather than a copy, so a
 * setter called on the same Builder after create still changes the config already returned.
 */
package cn.bertsir.zbar;

import com.blankj.utilcode.util.Utils;

import java.io.Serializable;

/**
 * Stand-in for the ZBar scanner's QrConfig (cn.bertsir.zbar): the scan screen's options, built
 * with QrConfig.Builder and passed to QRActivity as a Serializable extra.
 */
public class QrConfig implements Serializable {

    private boolean show_light = true;
    private boolean show_album = true;
    private boolean show_zoom;
    private boolean auto_zoom;
    private boolean finger_zoom;
    private boolean only_center;
    private boolean play_sound = true;
    private boolean double_engine;
    private boolean loop_scan;
    private int CORNER_COLOR = 0xFF0000FF;
    private int LINE_COLOR = 0xFF0000FF;
    private int line_speed = 3000;
    private int scan_type;
    private int scan_view_type;
    private int custombarcodeformat;

    /**
     * Raw resource of the "scanned" sound: the app's raw resource named "qrcode" when it has one,
     * else 0 (the stand-in ships no sound).
     */
    public static int getDing_path() {
        return Utils.getApp().getResources().getIdentifier("qrcode", "raw", Utils.getApp().getPackageName());
    }

    public boolean isShow_light() {
        return show_light;
    }

    public boolean isShow_album() {
        return show_album;
    }

    public boolean isShow_zoom() {
        return show_zoom;
    }

    public boolean isAuto_zoom() {
        return auto_zoom;
    }

    public boolean isFinger_zoom() {
        return finger_zoom;
    }

    public boolean isOnly_center() {
        return only_center;
    }

    public boolean isPlay_sound() {
        return play_sound;
    }

    public boolean isDouble_engine() {
        return double_engine;
    }

    public boolean isLoop_scan() {
        return loop_scan;
    }

    public int getCORNER_COLOR() {
        return CORNER_COLOR;
    }

    public int getLINE_COLOR() {
        return LINE_COLOR;
    }

    public int getLine_speed() {
        return line_speed;
    }

    public int getScan_type() {
        return scan_type;
    }

    public int getScan_view_type() {
        return scan_view_type;
    }

    public int getCustombarcodeformat() {
        return custombarcodeformat;
    }

    /** Builds a QrConfig. */
    public static class Builder {

        private final QrConfig config = new QrConfig();

        public Builder setShowLight(boolean show) {
            config.show_light = show;
            return this;
        }

        public Builder setShowAlbum(boolean show) {
            config.show_album = show;
            return this;
        }

        public Builder setShowZoom(boolean show) {
            config.show_zoom = show;
            return this;
        }

        public Builder setAutoZoom(boolean autoZoom) {
            config.auto_zoom = autoZoom;
            return this;
        }

        public Builder setIsOnlyCenter(boolean onlyCenter) {
            config.only_center = onlyCenter;
            return this;
        }

        public Builder setPlaySound(boolean playSound) {
            config.play_sound = playSound;
            return this;
        }

        public Builder setCornerColor(int color) {
            config.CORNER_COLOR = color;
            return this;
        }

        public Builder setLineColor(int color) {
            config.LINE_COLOR = color;
            return this;
        }

        /** Milliseconds for one sweep of the scan line. */
        public Builder setLineSpeed(int speed) {
            config.line_speed = speed;
            return this;
        }

        public Builder setScanType(int type) {
            config.scan_type = type;
            return this;
        }

        public Builder setScanViewType(int type) {
            config.scan_view_type = type;
            return this;
        }

        public Builder setCustombarcodeformat(int format) {
            config.custombarcodeformat = format;
            return this;
        }

        public QrConfig create() {
            return config;
        }
    }
}
