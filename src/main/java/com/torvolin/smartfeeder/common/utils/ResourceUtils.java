/*
 * Thin wrappers that read strings, colors, dimensions and drawables from the application's
 * resources, so callers need no Context. getSp and getDp take the pixel value a dimension resolves
 * to and convert it back, so a 16dp dimen yields about 16.
 */
package com.torvolin.smartfeeder.common.utils;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;

public final class ResourceUtils {
    public static String getString(int msgResId)
    {
        return Utils.getApp().getResources().getString(msgResId);
    }

    public static int getColor(int colorResId)
    {
        return Utils.getApp().getResources().getColor(colorResId);
    }

    public static float getSp(int dimenResId)
    {
        return ConvertUtils.px2sp(Utils.getApp().getResources().getDimension(dimenResId));
    }

    public static float getDp(int dimenResId)
    {
        return ConvertUtils.px2dp(Utils.getApp().getResources().getDimension(dimenResId));
    }

    public static Drawable getDrawable(int iconResId)
    {
        return Utils.getApp().getResources().getDrawable(iconResId);
    }
}
