/*
 * Shows the settings screen, which links to the about page, password change and logout. In debug
 * builds it also shows a row for switching the API server. onClick sends each tap to its target by
 * comparing the view. The server row hands off to TestUtils, and the result is handled in
 * onActivityResult under REQUEST_CODE_SINGLE_INPUT. That handler validates the new address and
 * logs out. A second later it sets Api.API_HOST, saves the address to preferences and posts
 * EventApiHostChange.
 */
package com.torvolin.smartfeeder.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.MySPUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.utils.TestUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.usermanagement.Events.EventApiHostChange;
import com.torvolin.smartfeeder.usermanagement.utils.LogoutUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private NormalFormItem nfiAbout;
    private TextView tvModifyPassword;
    private TextView tvLogout;

    @Override
    public int getContentView() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.setting));

        nfiAbout = findViewById(R.id.nfiAbout);
        tvModifyPassword = findViewById(R.id.tvModifyPassword);
        tvLogout = findViewById(R.id.tvLogout);

        // Must run before onClick can see the server row, since it assigns nfiSelectServer and
        // tvServerAddress.
        initTestUi();

        nfiAbout.setOnClickListener(this);
        tvModifyPassword.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


    @Override
    public void onClick(View v) {
        if (v == nfiAbout) {
            ActivityUtils.startActivity(AboutActivity.class);
        } else if (v == tvModifyPassword) {
            ActivityUtils.startActivity(ModifyPwordActivity.class);
        } else if (v == tvLogout) {
            // Logout runs only if the user confirms the dialog.
            DialogUtils.instance.showTipsAndCommandDialog(this,
                    ResourceUtils.getString(R.string.user_management_are_you_sure_logout),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogoutUtils.logout();
                        }
                    });

        }else if(v==nfiSelectServer){
            TestUtils.gotoSetServerAddress(this);
        }
    }

    /**
     * Holds the address currently shown; onActivityResult compares new input against this text to
     * skip no-op changes.
     */
    private TextView tvServerAddress;
    private NormalFormItem nfiSelectServer;
    private void initTestUi(){
        LinearLayout llTestServer= findViewById(R.id.llTestServer);
        nfiSelectServer= findViewById(R.id.nfiSelectServer);
        tvServerAddress= findViewById(R.id.tvServerAddress);

        if(AppUtils.isAppDebug()){
            llTestServer.setVisibility(View.VISIBLE);
            // Shows the host that requests are using now.
            tvServerAddress.setText(Api.API_HOST);
            nfiSelectServer.setOnClickListener(this);
        }else{
            llTestServer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results with any other request code, or that were not OK, are ignored.
        if(resultCode==RESULT_OK && requestCode==RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT){
            // Each early return below leaves the host unchanged: no intent, empty text, the same
            // address as shown, or text that fails the URL regex.
            if(ObjectUtils.isEmpty(data))return;
            String serverAddress=data.getStringExtra("extra_single_input_result");
            if(ObjectUtils.isEmpty(serverAddress))return;
            if(TextUtils.equals(serverAddress,tvServerAddress.getText().toString()))return;
            if(!RegexUtils.isURL(serverAddress)){
                return;
            }
            String tip = StringUtils.getString(R.string.modify_server_address_success, serverAddress);
            ToastUtils.showLong(tip);
            // The session is ended first, so the user is logged out before the host switches.
            LogoutUtils.logout();
            final String finalServerAddress = serverAddress;
            // The switch waits 1000 ms on a Handler bound to this thread's looper, leaving the
            // toast and logout to run first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // API_HOST is a static field, so the new host applies to every later use of
                    // it. The saved preference keeps the address for later reads, and the event
                    // lets subscribers react to the change.
                    Api.API_HOST = finalServerAddress;
                    MySPUtils.putString(MySPUtils.NAME_SYSTEM,"key_server_address",finalServerAddress);
                    EventBus.getDefault().post(new EventApiHostChange());
                }

            },1000);
        }
    }
}
