/*
 * Broadcast action names prefixed with the app's package name, computed once when the class loads.
 */
package com.torvolin.smartfeeder.common.constant;

import com.blankj.utilcode.util.AppUtils;

public class ActionConstance {
    public static final String ACTION_ALARM_RECEIVE = AppUtils.getAppPackageName() + ".ACTION_ALARM_RECEIVE";
    public static final String ACTION_IMAGE_PICK_RECEIVE = AppUtils.getAppPackageName() + ".ACTION_IMAGE_PICK_RECEIVE";
}
