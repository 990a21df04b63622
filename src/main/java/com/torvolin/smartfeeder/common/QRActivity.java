/*
 * Runs a full-screen scanner that returns the decoded text of a QR code or barcode to the activity
 * that started it. The caller's QrConfig, read in initData, fills the zbar library's static Symbol
 * settings and styles the views. The camera preview starts in onResume with the scan callback and
 * stops in onPause and finish. A live scan and a picture picked from the album both end in
 * scanSuccess. A picked picture arrives either as an activity result or as an
 * EventSinglePictureChoosed. scanSuccess sets RESULT_OK with the text under `extra_string_data`
 * and closes the screen.
 */
package com.torvolin.smartfeeder.common;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import cn.bertsir.zbar.CameraPreview;
import cn.bertsir.zbar.Qr.Symbol;
import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.ScanCallback;
import cn.bertsir.zbar.utils.QRUtils;
import cn.bertsir.zbar.view.ScanView;
import cn.bertsir.zbar.view.VerticalSeekBar;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.ims.MultiImageSelectorActivity;
import com.torvolin.smartfeeder.common.utils.PictureUtils;

import java.util.ArrayList;

public class QRActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private CameraPreview cp;
    private ScanView sv;
    private ImageView iv_flash;
    private ImageView iv_album;
    private VerticalSeekBar vsb_zoom;
    private SoundPool soundPool;
    private QrConfig options;
    /**
     * Last measured distance between two fingers, compared on each two-finger move to decide the
     * zoom direction. It starts at 1 until a second finger goes down.
     */
    private float oldDist = 1;

    /**
     * CameraPreview calls this with the decoded text. It plays the sound loaded in initData when
     * the config allows it and turns the torch off, then hands the text to scanSuccess.
     */
    private ScanCallback resultCallback = new ScanCallback() {
        @Override
        public void onScanResult(String result) {
            if (options.isPlay_sound()) {
                soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
            }
            if (cp != null) cp.setFlash(false);
            scanSuccess(result);
        }
    };

    /**
     * Posts to the UI thread because this is also reached from the decoding thread in
     * recognitionLocation. setResult runs before finish so the caller receives RESULT_OK along
     * with the text.
     */
    private void scanSuccess(final String qrResult) {
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("extra_string_data", qrResult);
                setResult(RESULT_OK, intent);
                QRActivity.this.finish();
            }
        });
    }

    /**
     * Re-attaches the callback and restarts the preview each time the screen returns, matching the
     * stop in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cp != null) {
            cp.setScanCallback(resultCallback);
            cp.start();
        }
        sv.onResume();
    }

    @Override
    public void initView() {
        setToolbarBg(R.color.colorTransparent);
        setToolbarNavIcon(R.drawable.ic_arrow_back_white_24dp);

        cp = findViewById(R.id.cpQr);
        sv = findViewById(R.id.svQr);
        iv_flash = findViewById(R.id.ivFlashQr);
        iv_album = findViewById(R.id.ivAlbumQr);
        vsb_zoom = findViewById(R.id.vsbZoomQr);
        iv_album.setOnClickListener(this);
        iv_flash.setOnClickListener(this);
        vsb_zoom.setOnSeekBarChangeListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The launching intent must carry a QrConfig under `extra_this_config`. Later methods all
        // read `options`, and a missing extra makes the next line throw.
        Intent intent = getIntent();
        options = (QrConfig) intent.getSerializableExtra("extra_this_config");
        // The Symbol fields are static scanner settings shared across the process, so they are
        // copied from this config before scanning starts.
        Symbol.scanType = options.getScan_type();
        Symbol.scanFormat = options.getCustombarcodeformat();
        Symbol.is_only_scan_center = options.isOnly_center();
        Symbol.is_auto_zoom = options.isAuto_zoom();
        Symbol.doubleEngine = options.isDouble_engine();
        Symbol.looperScan = options.isLoop_scan();
        Symbol.screenWidth = QRUtils.getInstance().getScreenWidth(this);
        Symbol.screenHeight = QRUtils.getInstance().getScreenHeight(this);

        // The pool allows up to 10 simultaneous streams on the system audio stream. The ding
        // loaded here is the sound the scan callback plays.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, QrConfig.getDing_path(), 1);
        sv.setType(options.getScan_view_type());
        sv.startScan();

        iv_album.setVisibility(options.isShow_light() ? View.VISIBLE : View.GONE);
        iv_flash.setVisibility(options.isShow_light() ? View.VISIBLE : View.GONE);
        iv_album.setVisibility(options.isShow_album() ? View.VISIBLE : View.GONE);
        vsb_zoom.setVisibility(options.isShow_zoom() ? View.VISIBLE : View.GONE);

        sv.setCornerColor(options.getCORNER_COLOR());
        sv.setLineSpeed(options.getLine_speed());
        sv.setLineColor(options.getLINE_COLOR());
        // Tints the zoom bar's thumb and track with the same corner colour as the scan frame.
        vsb_zoom.getThumb().setColorFilter(options.getCORNER_COLOR(), PorterDuff.Mode.SRC_ATOP);
        vsb_zoom.getProgressDrawable().setColorFilter(options.getCORNER_COLOR(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void finish() {
        if (cp != null) {
            cp.setFlash(false);
            cp.stop();
        }
        soundPool.release();
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cp != null) {
            cp.stop();
        }
        sv.onPause();
    }

    @Override
    public void onClick(View v) {
        // The album button opens a single-image picker. The picked image is handled in
        // onActivityResult or in onEvent.
        if (v.getId() == R.id.ivAlbumQr) {
            PictureUtils.chooseSingeImageForActivity(this);

        } else if (v.getId() == R.id.ivFlashQr) {
            if (cp != null) {
                cp.setFlash();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (options.isFinger_zoom()) {
            // Masking with ACTION_MASK drops the pointer index, so a second finger is seen as
            // ACTION_POINTER_DOWN. Example: with fingers 200 px apart, a move to 230 zooms in and
            // stores 230. A following move to 210 then zooms out. Equal distances leave the zoom
            // unchanged.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = QRUtils.getInstance().getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        float newDist = QRUtils.getInstance().getFingerSpacing(event);
                        if (newDist > oldDist) {
                            cp.handleZoom(true);
                        } else if (newDist < oldDist) {
                            cp.handleZoom(false);
                        }
                        oldDist = newDist;
                    }
                    break;
            }

        }
        return super.onTouchEvent(event);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is divided by 100, so progress 50 sets zoom 0.5f.
        cp.setZoom(progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful pick with a non-empty intent. Only the first returned path is
        // decoded.
        if (requestCode == RequestCodeConstance.REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && ObjectUtils.isNotEmpty(data)) {
            // Get the result list of select image paths
            ArrayList<String> path = data.getStringArrayListExtra("extra_image_select_results");
            if (ObjectUtils.isNotEmpty(path)) {
                String picturePath = path.get(0);
                recognitionLocation(picturePath);
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event instanceof Events.EventSinglePictureChoosed) {
            // Closes the picker screen before decoding the chosen path.
            ActivityUtils.finishActivity(MultiImageSelectorActivity.class);
            recognitionLocation(((Events.EventSinglePictureChoosed) event).path);
        }
    }

    /**
     * Decodes an image file on a new background thread, trying zbar QR decoding, then ZXing QR
     * decoding, then barcode decoding. The first non-empty text goes to scanSuccess and the
     * remaining decoders are skipped.
     */
    private void recognitionLocation(final String imagePath) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //识别二维码
                    String qrcode = QRUtils.getInstance().decodeQRcode(imagePath);
                    if (!TextUtils.isEmpty(qrcode)) {
                        scanSuccess(qrcode);
                        return;
                    } else {
                        qrcode = QRUtils.getInstance().decodeQRcodeByZxing(imagePath);
                        if (!TextUtils.isEmpty(qrcode)) {
                            scanSuccess(qrcode);
                            return;
                        }
                    }

                    //识别条形码
                    String barcode = QRUtils.getInstance().decodeBarcode(imagePath);
                    if (!TextUtils.isEmpty(barcode)) {
                        scanSuccess(barcode);
                        return;
                    }

                    // Reached when all three decoders return empty text; a thrown exception shows
                    // the same message.
                    ToastUtils.showShort(R.string.qr_code_identification_fail);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(R.string.qr_code_identification_fail);
                }
            }
        }).start();
    }


    @Override
    public int getContentView() {
        return R.layout.activity_qr;
    }

}
