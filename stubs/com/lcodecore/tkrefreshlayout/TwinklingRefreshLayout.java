package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a FrameLayout holding the
 * list. The only caller (DeviceBindingBabyActivity) turns on pure scroll mode, in which there is
 * no pull-to-refresh or load-more; this stand-in has neither, so the mode is only remembered.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private boolean pureScrollMode;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPureScrollModeOn() {
        pureScrollMode = true;
    }
}
