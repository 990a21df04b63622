/*
 * Three fixed balls coloured by loading state; unlike the library's BallPulseFooter, they never
 * pulse.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Stand-in for SmartRefreshLayout's BallPulseFooter (com.scwang.smartrefresh.layout.footer): a
 * plain footer view drawing three balls, in the normal colour when idle and in the animating
 * colour while loading.
 */
public class BallPulseFooter extends View implements RefreshFooter {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFFEEEEEE;
    private int animatingColor = 0xFFE75946;
    private boolean loading;

    public BallPulseFooter(Context context) {
        this(context, null);
    }

    public BallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setAnimatingColor(int color) {
        animatingColor = color;
        invalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 4 * getResources().getDisplayMetrics().density;
        float gap = radius * 3;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(loading ? animatingColor : normalColor);
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * gap, cy, radius, paint);
        }
    }
}
