/*
 * Static helpers that build or start view animations: property animators for translation, alpha
 * and rotation, and a manual XY move driven by a value animator running from 0 to 1. There is also
 * an endless blinking alpha animation and a fill-color blend applied to named paths of a vector
 * drawable. Helpers whose names begin with get return the animation unstarted for the caller to
 * start; the others start it themselves.
 */
package com.torvolin.smartfeeder.common.utils;

import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.blankj.utilcode.util.ObjectUtils;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

public class AnimatorUtils {

    /**
     * values are the keyframes of translationY in pixels; a single value animates from the current
     * translation to that value.
     */
    public static ObjectAnimator getTranslationYAnim(View target, int duration, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationY", values);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public static ObjectAnimator getAlphaAnim(View target, int duration, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "alpha", values);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public static void startTranslationXY(final View view, final float startX, final float endX,
                                          final float startY, final float endY, long duration) {
        startTranslationXY(view, startX, endX, startY, endY, duration, null);
    }

    /**
     * A null listener is allowed and simply not attached.
     */
    public static void startTranslationXY(final View view, final float startX, final float endX,
                                          final float startY, final float endY, long duration,
                                          AnimatorListenerAdapter animatorListenerAdapter) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f); // 数值动画，从0.0渐变至1.0
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { // 启动渐变动画并调整起点坐标
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value already includes the decelerate curve: halfway through the
                // duration it is 0.75, so moving from startX 0 to endX 100 puts the view at 75.
                // The first frame sets the view to startX and startY regardless of its current
                // translation.
                float fraction = (float) animation.getAnimatedValue();
                view.setTranslationX(startX + (endX - startX) * fraction);
                view.setTranslationY(startY + (endY - startY) * fraction);
            }
        });
        if(ObjectUtils.isNotEmpty(animatorListenerAdapter)){
            animator.addListener(animatorListenerAdapter);
        }
        animator.start();
    }

    /**
     * @param isExpand 是否是展开动画
     */
    @SuppressLint("ObjectAnimatorBinding")
    public static void toggleIvExpand(boolean isExpand, View iv) {
        // Expanding rotates from 0 to 180 degrees and collapsing from 180 back to 0, so the view's
        // final angle reflects the state.
        float fromDegrees = 0;
        float toDegrees = 180;
        if (!isExpand) {
            fromDegrees = 180;
            toDegrees = 0;
        }
        float[] value = new float[]{fromDegrees, toDegrees};
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "rotation", value);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * target, start and end are parallel arrays: the path named target[i] blends from start[i] to
     * end[i], so start and end need at least target.length entries. drawable is the vector
     * resource whose paths are looked up.
     */
    public static void colorAnimator(String[] target, int[] start, int[] end, Context context,
                                     int drawable, ImageView iv) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                Log.v("AnimatorUtils", "" + fraction);
                ArgbEvaluator argbEvaluator = new ArgbEvaluator();
                // A new VectorChildFinder is built on every frame, and each named path is looked
                // up again before its fill color is set.
                VectorChildFinder vector = new VectorChildFinder(context, drawable, iv);
                for (int i = 0; i < target.length; i++) {
                    Log.v("AnimatorUtils", target[i]);
                    final VectorDrawableCompat.VFullPath path0 = vector.findPathByName(target[i]);
                    // At fraction 0 the color is start[i], at 1 it is end[i], and in between it is
                    // blended channel by channel.
                    int color = (int) argbEvaluator.evaluate(fraction, start[i], end[i]);
                    Log.v("AnimatorUtils", color + " color");
                    path0.setFillColor(color);

                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Fades from 1.0 to 0.3 in 1000 ms and back again, forever, at constant speed. Start it with
     * View.startAnimation and stop it by clearing the view's animation.
     */
    public static AlphaAnimation getInfinityAlpha() {
        AlphaAnimation infinityAlpha = new AlphaAnimation(1.0f, 0.3f);
        infinityAlpha.setRepeatCount(Animation.INFINITE);
        infinityAlpha.setRepeatMode(Animation.REVERSE);
        infinityAlpha.setDuration(1000);
        infinityAlpha.setInterpolator(new LinearInterpolator());
        return infinityAlpha;
    }


    /**
     * Each cycle takes 1000 ms at constant speed. repeatCount and repeatmode go straight to the
     * animator, so ValueAnimator.INFINITE with ValueAnimator.RESTART spins without end.
     */
    public static void rotationAnimator(View target, float fromDegrees, float toDegress,
                                        int repeatCount, int repeatmode) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", fromDegrees, toDegress);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(repeatmode);
        animator.start();
    }
}
