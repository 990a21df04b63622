/*
 * Shows a modal progress indicator: a white spinner above a tip text, on a rounded, translucent
 * dark panel inside an AlertDialog. One shared instance holds the current dialog and its tip view.
 * Each show call dismisses the previous dialog, builds a new one for the given context, sets the
 * text, shows it and then sizes its window to a square. dismiss and isShowing act only on the
 * latest dialog, and both work before any dialog has been built.
 */
package com.torvolin.smartfeeder.common.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.zmy.common.progress.IProgressWindow;
import cn.zmy.common.utils.DipUtil;
import cn.zmy.common.utils.ScreenUtil;

import com.blankj.utilcode.util.ObjectUtils;

public class AlertDialogProgressWindow implements IProgressWindow {
    /**
     * Shared instance; its fields hold the dialog of whichever caller showed last.
     */
    public static AlertDialogProgressWindow instance = new AlertDialogProgressWindow();
    /**
     * Half the screen width, read once when the instance is created. It serves as both the window
     * side and the panel's minimum height; on a screen 1080 pixels wide that is 540.
     */
    private int mSize = ScreenUtil.getScreenWidth() / 2;
    private TextView mTextViewTip;
    public AlertDialog mProgressDialog;

    /**
     * Also replaces mTextViewTip as a side effect, so callers must set the tip text after this
     * returns, not before.
     */
    private AlertDialog onCreateDialog(@NonNull Context context) {
        GradientDrawable gd = new GradientDrawable();
        // set gradient
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(DipUtil.dip2Px(4));
        gd.setColor(Color.parseColor("#99000000"));
        // create progressDialog
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackground(gd);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setMinimumHeight(mSize);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        mTextViewTip = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DipUtil.dip2Px(10);
        mTextViewTip.setLayoutParams(params);
        mTextViewTip.setTextColor(Color.WHITE);
        mTextViewTip.setGravity(Gravity.CENTER);
        mTextViewTip.setTextSize(16);
        linearLayout.addView(progressBar);
        linearLayout.addView(mTextViewTip);
        return new AlertDialog.Builder(context).setView(linearLayout).create();
    }

    /**
     * Makes the window background transparent so that only the rounded panel shows, dims what lies
     * behind only slightly, and forces the window to mSize by mSize. It does nothing if the dialog
     * has no window.
     */
    private void setDialogSize() {
        Window window = mProgressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.1f;
            lp.width = lp.height = mSize;
            window.setAttributes(lp);
        }
    }

    @Override
    public void show(Context context, String msg) {
        // Each show closes the dialog still showing, then builds a new one and replaces both
        // mProgressDialog and mTextViewTip, so dismiss() closes the only dialog left.
        dismiss();
        mProgressDialog = onCreateDialog(context);
        mTextViewTip.setText(msg);
        mProgressDialog.show();
        setDialogSize();
    }

    @Override
    public void show(int msg) {

    }

    @Override
    public void show(Context context, int msg) {
        dismiss();
        mProgressDialog = onCreateDialog(context);
        mTextViewTip.setText(msg);
        mProgressDialog.show();
        setDialogSize();
    }

    @Override
    public void show(String msg) {

    }

    @Override
    public void dismiss() {
        if (null != mProgressDialog)
            mProgressDialog.dismiss();
    }

    public boolean isShowing(){
        // False before the first show, when no dialog exists yet.
        if(ObjectUtils.isEmpty(mProgressDialog)){
            return false;
        }else{
            return mProgressDialog.isShowing();
        }
    }
}
