package com.torvolin.smartfeeder.common.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Keyboard helpers for touch handling.
 */
public final class MyKeyboardUtils {
    private MyKeyboardUtils() {
    }

    /**
     * True when the focused view is an EditText and the touch lands outside it, so the soft
     * keyboard should be hidden.
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x < location[0] || x > location[0] + v.getWidth()
                || y < location[1] || y > location[1] + v.getHeight();
    }
}
