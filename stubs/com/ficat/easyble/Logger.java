package com.ficat.easyble;

import android.util.Log;

/**
 * Stand-in for EasyBLE's Logger (com.ficat.easyble): log lines under one tag, written only while
 * BleManager.Options.loggable is on.
 */
public class Logger {

    private static final String TAG = "EasyBle";

    static boolean loggable = false;

    public static void i(String msg) {
        if (loggable) {
            Log.i(TAG, msg);
        }
    }
}
