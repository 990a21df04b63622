package cn.zmy.common.utils;

import android.content.res.Resources;

/**
 * Stand-in for cn.zmy.common's ScreenUtil: the screen width in pixels.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
