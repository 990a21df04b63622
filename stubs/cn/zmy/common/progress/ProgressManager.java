package cn.zmy.common.progress;

import android.content.Context;

/**
 * Stand-in for cn.zmy.common's ProgressManager: the one place screens show and hide the busy
 * indicator. It forwards to the IProgressWindow installed by init; before init it does nothing.
 */
public class ProgressManager {
    public static final ProgressManager instance = new ProgressManager();

    private IProgressWindow window;

    private ProgressManager() {
    }

    public void init(IProgressWindow window) {
        this.window = window;
    }

    /** Shows the indicator with the string resource msg. */
    public void show(Context context, int msg) {
        if (window != null) {
            window.show(context, msg);
        }
    }

    /** Shows the indicator without a message. */
    public void showLoading(Context context) {
        if (window != null) {
            window.show(context, "");
        }
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}
