/*
 * A header view that draws a faint ring in the first scheme colour and an arc in the second,
 * longer while refreshing; unlike the library's MaterialHeader, it draws no bezier wave and never
 * spins.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Stand-in for SmartRefreshLayout's MaterialHeader (com.scwang.smartrefresh.header): a plain
 * header view that draws a ring in the first scheme colour and, while refreshing, an arc in the
 * next scheme colour. No bezier wave is drawn (setShowBezierWave only keeps the flag).
 */
public class MaterialHeader extends View implements RefreshHeader {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colors = new int[]{0xFF2196F3};
    private boolean showBezierWave;
    private boolean refreshing;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setShowBezierWave(boolean show) {
        showBezierWave = show;
    }

    /** Colours given as colour resource ids. */
    public void setColorSchemeResources(int... colorIds) {
        if (colorIds == null || colorIds.length == 0) {
            return;
        }
        int[] resolved = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            resolved[i] = getResources().getColor(colorIds[i], getContext().getTheme());
        }
        colors = resolved;
        invalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) * 0.4f;
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        ringPaint.setColor(colors[0]);
        ringPaint.setAlpha(80);
        canvas.drawOval(oval, ringPaint);
        arcPaint.setColor(colors[colors.length > 1 ? 1 : 0]);
        canvas.drawArc(oval, -90, refreshing ? 270 : 90, false, arcPaint);
    }
}
