/*
 * A ValueAnimator that runs 0 to 1 linearly over 3000 ms and repeats drives phase, invalidating
 * the view on each frame. onDraw traces two filled sine shapes through one shared Path. The back
 * wave sits higher, at 2.2 amplitudes above the bottom, and is shifted a quarter wave ahead. The
 * front wave sits lower, at 1.4 amplitudes, and moves the other way because its phase is negated.
 * The animator exists only after start(), so a view that was never started draws still waves at
 * phase 0.
 */
package com.torvolin.smartfeeder.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.ConvertUtils;
import com.torvolin.smartfeeder.R;

/**
 * Two sine waves filling the bottom of the view, moving sideways while started (start()/stop()).
 * The back wave is drawn at half alpha. XML attributes: wvColor, wvAmplitude.
 */
public class WaveView extends View {
    private static final long PERIOD_MILLS = 3000L;

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude;
    /** Phase of the waves, 0..1 of one wave length. */
    private float phase;
    private ValueAnimator animator;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.WHITE;
        amplitude = ConvertUtils.dp2px(6);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
            color = ta.getColor(R.styleable.WaveView_wvColor, color);
            amplitude = ta.getDimension(R.styleable.WaveView_wvAmplitude, amplitude);
            ta.recycle();
        }
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setColor(color);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(color);
        // The back paint's alpha is half the colour's own alpha. For example, opaque white (255)
        // becomes 127 by integer division.
        backPaint.setAlpha(Color.alpha(color) / 2);
    }

    public void start() {
        // The early return keeps repeated start() calls from stacking several animators on the
        // same view.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PERIOD_MILLS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            // Cancelling leaves phase at its last value, so the waves freeze in place rather than
            // resetting.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach ends the infinite animation so it no longer invalidates a view that
        // is off the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // For example, with amplitude 18 and height 200, the back baseline is 200 - 39.6 = 160.4
        // and its crest reaches 142.4, while the front baseline is 174.8. The front wave therefore
        // covers the lower part of the back wave.
        drawWave(canvas, backPaint, width, height, phase + 0.25f, height - 2.2f * amplitude);
        drawWave(canvas, frontPaint, width, height, -phase, height - 1.4f * amplitude);
    }

    /**
     * Fills below a sine line of one wave length per view width, centred on baseY.
     */
    private void drawWave(Canvas canvas, Paint paint, int width, int height, float wavePhase, float baseY) {
        // The one Path is reused for both waves, so it must be reset before each trace.
        path.reset();
        // The shape starts at the bottom-left corner, rises to the curve, runs across, drops to
        // the bottom-right corner and closes, so the fill covers everything below the line.
        path.moveTo(0, height);
        // The phase is converted to radians. For example, phase 0.5 gives π, a shift of half a
        // wave.
        double shift = 2 * Math.PI * wavePhase;
        // The curve is sampled about 60 times across the width. For example, width 600 gives a
        // step of 10 px; any width under 60 gives a step of 1.
        int step = Math.max(1, width / 60);
        for (int x = 0; x <= width; x += step) {
            float y = (float) (baseY + amplitude * Math.sin(2 * Math.PI * x / width + shift));
            path.lineTo(x, y);
        }
        // The loop can stop short of the right edge when width is not a multiple of step, so the
        // final point is added at exactly x = width. Because sin(2π + shift) equals sin(shift), it
        // lands at the same height as the left edge.
        path.lineTo(width, (float) (baseY + amplitude * Math.sin(2 * Math.PI + shift)));
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
