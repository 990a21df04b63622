package cn.zmy.common.utils;

import android.content.res.Resources;

/**
 * Stand-in for cn.zmy.common's DipUtil: dp to pixels with the screen density.
 */
public final class DipUtil {

    private DipUtil() {
    }

    public static int dip2Px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
