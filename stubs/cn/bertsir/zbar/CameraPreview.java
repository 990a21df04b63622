package cn.bertsir.zbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.bertsir.zbar.utils.QRUtils;

/**
 * Stand-in for the ZBar scanner's camera preview (cn.bertsir.zbar.CameraPreview). The camera is a
 * device that is not here: this is a plain black view that QRActivity can open, start, stop,
 * light and zoom as it does (flash and zoom are only kept).
 * <p>
 * To present something to the "camera" (from a test or a run), call
 * {@link #showToCamera(Bitmap)}: the picture is drawn in the preview and, while the preview is
 * started, decoded for real with QRUtils (QR code first, then 1D barcodes); a code found is
 * delivered through ScanCallback.onScanResult(text) on the calling thread, as a camera frame
 * would be. A QR picture of a text is made with QRUtils.getInstance().createQRCode(text, w, h).
 */
public class CameraPreview extends FrameLayout {

    private ScanCallback scanCallback;
    private boolean started;
    private boolean flashOn;
    private float zoom;
    private Bitmap frame;
    private final Rect frameRect = new Rect();

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setWillNotDraw(false);
    }

    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    /** Starts the preview: pictures shown from now on are scanned. */
    public boolean start() {
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Toggles the light. */
    public void setFlash() {
        flashOn = !flashOn;
    }

    public void setFlash(boolean on) {
        flashOn = on;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /** Zoom as a fraction 0-1 of the camera's range. */
    public void setZoom(float zoom) {
        this.zoom = Math.max(0f, Math.min(1f, zoom));
    }

    /** One zoom step in (true) or out (false). */
    public void handleZoom(boolean isZoomIn) {
        setZoom(zoom + (isZoomIn ? 0.05f : -0.05f));
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Presents a picture to the camera. Returns the text of the code read and delivered to the
     * ScanCallback, or null when the preview is stopped, there is no callback or no code is found.
     */
    public String showToCamera(Bitmap picture) {
        frame = picture;
        postInvalidate();
        if (!started || scanCallback == null || picture == null) {
            return null;
        }
        String text = QRUtils.getInstance().decodeQRcode(picture);
        if (text == null || text.isEmpty()) {
            text = QRUtils.getInstance().decodeBarcode(picture);
        }
        if (text == null || text.isEmpty()) {
            return null;
        }
        scanCallback.onScanResult(text);
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
        int w = (int) (frame.getWidth() * scale);
        int h = (int) (frame.getHeight() * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        frameRect.set(left, top, left + w, top + h);
        canvas.drawBitmap(frame, null, frameRect, null);
    }
}
