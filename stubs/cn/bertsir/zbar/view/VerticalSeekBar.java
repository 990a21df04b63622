package cn.bertsir.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Stand-in for the ZBar scanner's VerticalSeekBar (cn.bertsir.zbar.view): a SeekBar standing
 * upright, minimum at the bottom; dragging along it sets the progress and tells the
 * OnSeekBarChangeListener (QRActivity's zoom).
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                if (height > 0) {
                    float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                    int progress = Math.round(getMax() * fromBottom / height);
                    // SeekBar tells its listener about the new progress.
                    setProgress(Math.max(0, Math.min(getMax(), progress)));
                    // Re-places the thumb for the rotated drawing.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                return true;
            default:
                return true;
        }
    }
}
