/*
 * Fixed action strings for timer broadcasts, plain and repeating; unlike ActionConstance they are
 * not built from the package name.
 */
package com.torvolin.smartfeeder.common.constant;

public class GlobalConstance {
    public static final String TIMER_ACTION = "com.torvolin.smartfeeder.TIMER_ACTION";
    public static final String TIMER_ACTION_REPEATING = "com.torvolin.smartfeeder.TIMER_ACTION_REPEATING";

}
