/*
 * Draws a feeder body drawable and fills its shape with a milk band from the top and a water band
 * below it, sized by two percentages. setMilkAndWater turns raw milk and water amounts into those
 * percentages and calls invalidate(). onDraw then paints the fills on an offscreen layer, so they
 * stay inside the body shape. onSizeChanged keeps the body bounds equal to the view size, and
 * onDraw relies on that.
 */
package com.torvolin.smartfeeder.record.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

public class FeederView extends View {

    private Drawable mBodyDrawable;
    private Paint mMilkColorPaint;
    private Paint mWaterColorPaint;
    private Paint mEmptyPaint;
    private Xfermode mXfermode;

    /**
     * Percentages from 0 to 100. When both are positive they add up to 100: milk takes that share
     * of the height from the top, and water takes the rest.
     */
    private int mMilkProgress = 0;
    private int mWaterProgress = 0;

    public FeederView(Context context) {
        super(context);
        init();
    }

    public FeederView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeederView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FeederView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        Resources resources = getResources();
        mBodyDrawable = resources.getDrawable(R.drawable.record_feeder_body);

        mMilkColorPaint = new Paint();
        mMilkColorPaint.setStyle(Paint.Style.FILL);
        mMilkColorPaint.setDither(true);
        mMilkColorPaint.setAntiAlias(true);
        mMilkColorPaint.setColor(ResourceUtils.getColor(R.color.colorPrimaryWidget4));

        mWaterColorPaint = new Paint();
        mWaterColorPaint.setStyle(Paint.Style.FILL);
        mWaterColorPaint.setDither(true);
        mWaterColorPaint.setAntiAlias(true);
        mWaterColorPaint.setColor(ResourceUtils.getColor(R.color.colorPrimaryWidget5));

        mEmptyPaint = new Paint();
        mEmptyPaint.setStyle(Paint.Style.FILL);
        mEmptyPaint.setDither(true);
        mEmptyPaint.setAntiAlias(true);
        mEmptyPaint.setColor(ResourceUtils.getColor(R.color.colorBackground));

        // Fills are only painted where the body drawable already has pixels
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable fills the whole view, so its pixels cover the same area that onDraw's
        // rectangles span.
        mBodyDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The body and the SRC_IN fills are composited on their own layer, so SRC_IN tests against
        // the body's pixels only, not against whatever lies under the view in the window.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        mBodyDrawable.draw(canvas);
        // With no milk and no water only the body is drawn, but the layer still has to be restored
        // before returning.
        if (mMilkProgress <= 0 && mWaterProgress <= 0) {
            canvas.restoreToCount(layer);
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // The integer product is divided as a float. For example, height 400 and milk 25 give
        // 100.0, so milk covers y 0 to 100.
        float milkHeight = height * mMilkProgress / 100F;

        if (mMilkProgress > 0) {
            mMilkColorPaint.setXfermode(mXfermode);
            canvas.drawRect(0, 0, width, milkHeight, mMilkColorPaint);

            // At 100 percent milk there is no boundary with water, so the blended band is skipped.
            if (milkHeight != height) {
                // A 20-pixel band ending at the milk line shades from the milk color into the
                // water color, softening the edge. With a short milk fill, top can be negative and
                // the band starts above the view.
                float top = milkHeight - 20f;
                LinearGradient linearGradient = new LinearGradient(
                        0, top, 0, milkHeight,
                        ResourceUtils.getColor(R.color.colorPrimaryWidget4),
                        ResourceUtils.getColor(R.color.colorPrimaryWidget5),
                        Shader.TileMode.CLAMP
                );
                mMilkColorPaint.setShader(linearGradient);
                canvas.drawRect(0, top, width, milkHeight, mMilkColorPaint);
                // The shader and xfermode are cleared after use because the paint is reused on
                // every draw; a leftover gradient would tint the next full milk rectangle.
                mMilkColorPaint.setShader(null);
            }

            mMilkColorPaint.setXfermode(null);
        }

        if (mWaterProgress > 0) {
            mWaterColorPaint.setXfermode(mXfermode);
            // Water fills from the milk line to the bottom. With no milk, milkHeight is 0 and
            // water covers the whole body.
            canvas.drawRect(0, milkHeight, width, height, mWaterColorPaint);
            mWaterColorPaint.setXfermode(null);
        }
        // Restoring the layer composites the clipped fills back onto the view's canvas.
        canvas.restoreToCount(layer);

    }

    public void setMilkAndWater(int milk, int water) {
        // If one amount is zero or negative, the other takes the full 100 percent. If both are,
        // the view shows the empty body.
        if (milk <= 0 && water <= 0) {
            mMilkProgress = 0;
            mWaterProgress = 0;
            invalidate();
            return;
        }

        if (milk <= 0) {
            mMilkProgress = 0;
            mWaterProgress = 100;
            invalidate();
            return;
        }

        if (water <= 0) {
            mMilkProgress = 100;
            mWaterProgress = 0;
            invalidate();
            return;
        }

        // The cast truncates, and water gets the remainder so the two always sum to 100. For
        // example, milk 1 and water 2 give 33.33, so milk is 33 and water 67.
        mMilkProgress = (int) (milk / (float) (water + milk) * 100);
        mWaterProgress = 100 - mMilkProgress;
        invalidate();
    }
}
