package com.torvolin.core.utils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Reports handled errors (for example a failed BLE read) to Bugly, which TheApplication starts.
 */
public class ErrorReportUtils {

    public static void uploadErrorToBugly(String text) {
        CrashReport.postCatchedException(new Throwable(text));
    }
}
