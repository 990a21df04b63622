package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Stand-in for ExpandableLayout (net.cachapa.expandablelayout): a FrameLayout that shows its
 * content expanded or collapsed. Collapsed it is GONE; expanding makes it visible and, when
 * animated, grows its height from 0 to the content's height (300 ms), collapsing shrinks it and
 * hides it at the end. isExpanded tells the state asked for last, also while the animation runs.
 * It starts collapsed.
 */
public class ExpandableLayout extends FrameLayout {
    private static final long DURATION = 300;

    private boolean expanded;
    /** 0 collapsed .. 1 expanded: the share of the content's height that is shown. */
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        expanded = expand;
        float target = expand ? 1f : 0f;
        if (!animate || expansion == target) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    public void toggle(boolean animate) {
        setExpanded(!expanded, animate);
    }

    private void setExpansion(float value) {
        expansion = value;
        // hidden only once fully collapsed; an expanding animation starts visible at height 0
        setVisibility(value == 0f && !expanded ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (expansion < 1f) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row must not keep animating: it jumps to the state asked for.
        if (animator != null) {
            animator.cancel();
            animator = null;
            setExpansion(expanded ? 1f : 0f);
        }
        super.onDetachedFromWindow();
    }
}
