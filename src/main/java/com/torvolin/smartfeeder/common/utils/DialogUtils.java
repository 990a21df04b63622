package com.torvolin.smartfeeder.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.AppUtils;
import com.torvolin.smartfeeder.R;

/**
 * The app's simple alert dialogs: missing permission (with a way to the app settings), plain tips,
 * and tips that ask to confirm a command.
 */
public final class DialogUtils {
    public static final DialogUtils instance = new DialogUtils();

    private DialogUtils() {
    }

    /**
     * Tells that a permission is missing; the positive button opens the app's system settings.
     */
    public void showNoPermissionDialog(Context context, String message) {
        showNoPermissionDialog(context, null, message);
    }

    public void showNoPermissionDialog(Context context, String title, String message) {
        if (!canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ResourceUtils.getString(R.string.setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.launchAppDetailsSettings();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A message with a single OK button.
     */
    public void showTipsDialog(Context context, String message) {
        showTipsDialog(context, null, message);
    }

    public void showTipsDialog(Context context, String title, String message) {
        if (!canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A message with cancel and confirm; confirm runs the command.
     */
    public void showTipsAndCommandDialog(Context context, String message, DialogInterface.OnClickListener confirmListener) {
        showTipsAndCommandDialog(context, null, message, confirmListener, null, null, null);
    }

    public void showTipsAndCommandDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener confirmListener) {
        showTipsAndCommandDialog(context, title, message, confirmListener, null, null, null);
    }

    public void showTipsAndCommandDialog(Context context, String message, DialogInterface.OnClickListener confirmListener,
                                         DialogInterface.OnClickListener cancelListener) {
        showTipsAndCommandDialog(context, null, message, confirmListener, null, cancelListener, null);
    }

    public void showTipsAndCommandDialog(Context context, String message, DialogInterface.OnClickListener confirmListener,
                                         String confirmText) {
        showTipsAndCommandDialog(context, null, message, confirmListener, confirmText, null, null);
    }

    /**
     * Full form: a null title shows none, null button texts fall back to OK and cancel. Back or an
     * outside tap cancels without running either listener.
     */
    public void showTipsAndCommandDialog(Context context, String title, CharSequence message,
                                         DialogInterface.OnClickListener confirmListener, String confirmText,
                                         DialogInterface.OnClickListener cancelListener, String cancelText) {
        if (!canShow(context)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
        if (confirmText != null) {
            builder.setPositiveButton(confirmText, confirmListener);
        } else {
            builder.setPositiveButton(android.R.string.ok, confirmListener);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        } else {
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
        }
        builder.show();
    }

    /**
     * A dialog needs a live activity window.
     */
    private boolean canShow(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
