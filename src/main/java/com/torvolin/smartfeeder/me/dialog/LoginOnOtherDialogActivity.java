/*
 * Dialog-style screen for a session that was signed in on another device. Local login data is
 * cleared as soon as the screen is set up, and again each time a new intent reaches it. Every path
 * that closes it through finish sends the user to the login screen first.
 */
package com.torvolin.smartfeeder.me.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.usermanagement.utils.LogoutUtils;

public class LoginOnOtherDialogActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getContentView() {
        return R.layout.dialog_login_on_other;
    }

    @Override
    public void initView() {
        setFinishOnTouchOutside(true);
        findViewById(R.id.btnSure).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        LogoutUtils.LogOutCleanData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSure) {
            finish();
        }
    }

    /**
     * The confirm button and a touch outside both end up here, so the login redirect runs
     * whichever way the dialog is closed.
     */
    @Override
    public void finish() {
        LogoutUtils.gotoLoginActivity();
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new intent reaches the existing instance, the data clear runs again; the null
        // bundle is fine because initData does not read it.
        initData(null);
    }
}
