package cn.bertsir.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ZBar scanner's ScanView (cn.bertsir.zbar.view): the scan frame over the camera
 * preview, drawn plainly: a centred frame (square for type 1, a wide box otherwise) with its four
 * corners in the corner colour and, while scanning, the scan line across its middle in the line
 * colour. The line does not move (line speed is kept only).
 */
public class ScanView extends View {

    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type = 1;
    private int lineSpeed = 3000;
    private boolean scanning;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4 * density);
        cornerPaint.setColor(0xFF0000FF);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(0xFF0000FF);
    }

    /** 1: square QR frame; other values: wide barcode frame. */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setCornerColor(int color) {
        cornerPaint.setColor(color);
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setLineSpeed(int speed) {
        lineSpeed = speed;
    }

    public void startScan() {
        scanning = true;
        invalidate();
    }

    public void onResume() {
        scanning = true;
        invalidate();
    }

    public void onPause() {
        scanning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = (int) (Math.min(getWidth(), getHeight()) * 0.65f);
        if (size <= 0) {
            return;
        }
        int frameWidth = size;
        int frameHeight = type == 1 ? size : size / 2;
        float left = (getWidth() - frameWidth) / 2f;
        float top = (getHeight() - frameHeight) / 2f;
        float right = left + frameWidth;
        float bottom = top + frameHeight;
        float corner = size / 8f;
        canvas.drawLine(left, top, left + corner, top, cornerPaint);
        canvas.drawLine(left, top, left, top + corner, cornerPaint);
        canvas.drawLine(right, top, right - corner, top, cornerPaint);
        canvas.drawLine(right, top, right, top + corner, cornerPaint);
        canvas.drawLine(left, bottom, left + corner, bottom, cornerPaint);
        canvas.drawLine(left, bottom, left, bottom - corner, cornerPaint);
        canvas.drawLine(right, bottom, right - corner, bottom, cornerPaint);
        canvas.drawLine(right, bottom, right, bottom - corner, cornerPaint);
        if (scanning) {
            float middle = (top + bottom) / 2f;
            canvas.drawLine(left + corner / 2, middle, right - corner / 2, middle, linePaint);
        }
    }
}
