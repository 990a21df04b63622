package cn.bertsir.zbar;

/**
 * Stand-in for the ZBar scanner's Qr.Symbol settings (cn.bertsir.zbar.Qr.Symbol): the static
 * scanner settings QRActivity copies from its QrConfig on each launch. The stand-in keeps them;
 * its decoding (QRUtils, CameraPreview) reads any code it is shown.
 */
public class Qr {

    private Qr() {
    }

    public static class Symbol {

        public static int scanType;
        public static int scanFormat;
        public static boolean is_only_scan_center;
        public static boolean is_auto_zoom;
        public static boolean doubleEngine;
        public static boolean looperScan;
        public static int screenWidth;
        public static int screenHeight;

        private Symbol() {
        }
    }
}
