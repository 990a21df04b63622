/*
 * ImageView that keeps the width from normal measurement and reports the same value as its height,
 * which makes the view square.
 */
package com.torvolin.smartfeeder.common.ims.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 保持height = width 的 ImageView
 */
public class SquaredImageView extends ImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec still feeds the super measurement, but its height result is discarded; a
        // view measured 240 wide reports 240 by 240.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // 直接设置高度为宽度，高度值不使用
    }
}
