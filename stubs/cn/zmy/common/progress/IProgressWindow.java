package cn.zmy.common.progress;

import android.content.Context;

/**
 * Stand-in for cn.zmy.common's progress window contract: a window that shows a busy indicator
 * with a message (a text or a string resource id) and hides it again. The app's
 * AlertDialogProgressWindow implements it.
 */
public interface IProgressWindow {

    void show(Context context, String msg);

    void show(Context context, int msg);

    void show(String msg);

    void show(int msg);

    void dismiss();
}
