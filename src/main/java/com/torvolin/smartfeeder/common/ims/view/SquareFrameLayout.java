/*
 * FrameLayout that measures normally, then forces its own height to equal its measured width.
 */
package com.torvolin.smartfeeder.common.ims.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 保持height = width 的 FrameLayout
 */
public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children were already measured by the super call against the original height spec; only
        // this layout's own height is replaced, so 300 wide becomes 300 by 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // 直接设置高度为宽度，高度值不使用
    }
}
