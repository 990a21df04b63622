/*
 * Runs the login screen: it checks the phone number and password, posts them to the login API,
 * saves the returned session and opens the main screen. Taps arrive through onClick, and events
 * arrive through onEvent. A successful registration elsewhere arrives as an event and goes through
 * the same doLogin path as a tap on the login button. In debug builds an extra label shows the
 * current API host and opens an input screen; the URL it returns replaces Api.API_HOST, is saved
 * to preferences and is shown again on the label.
 */
package com.torvolin.smartfeeder.usermanagement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zmy.common.progress.ProgressManager;
import cn.zmy.common.utils.StringUtil;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.utils.MySPUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.utils.TestUtils;
import com.torvolin.smartfeeder.common.utils.ViewUtils;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserData;
import com.torvolin.smartfeeder.usermanagement.helper.PhoneNumberValidateHelper;
import com.torvolin.smartfeeder.usermanagement.response.LoginResponse;

import org.greenrobot.eventbus.EventBus;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText etLoginAccount;
    private EditText etLoginPassword;
    private Button btnLogin;
    private TextView tvLoginForgetPassword;
    private TextView tvLoginRegister;

    /**
     * Found in initTestUi rather than initView, and given a click listener only in debug builds,
     * so the matching onClick branch can only fire there.
     */
    private TextView tvModifyServerAddress;

    @Override
    public int getContentView() {
        return R.layout.fragment_login;
    }

    @Override
    public void initView() {
        showToolbar(false);

        etLoginAccount = findViewById(R.id.etLoginAccount);
        etLoginPassword = findViewById(R.id.etLoginPassword);
        btnLogin = findViewById(R.id.btnLogin);
        tvLoginForgetPassword = findViewById(R.id.tvLoginForgetPassword);
        tvLoginRegister = findViewById(R.id.tvLoginRegister);

        // Runs before the other listeners are attached; it looks up the server-address label
        // itself and decides whether it is visible.
        initTestUi();

        btnLogin.setOnClickListener(this);
        tvLoginForgetPassword.setOnClickListener(this);
        tvLoginRegister.setOnClickListener(this);

        ViewUtils.addLetterSpacing(etLoginPassword, 0.3f);
    }


    @Override
    public void initData() {
    }


    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // The phone number and password come from RegisterFragment after a successful
        // registration, so a new account is logged in without retyping. They skip the trim applied
        // to typed input but still go through verifyLogin.
        if (event instanceof Events.EventRegisterSuccess) {
            Events.EventRegisterSuccess e = (Events.EventRegisterSuccess) event;
            doLogin(e.phoneNumber, e.password);
        }

        // Redraws the debug label so the host it shows matches Api.API_HOST after a change made
        // elsewhere.
        if (event instanceof Events.EventApiHostChange)
            initTestUi();
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Both fields are trimmed, so a password typed with surrounding spaces is sent without
            // them and is measured without them by verifyLogin.
            doLogin(etLoginAccount.getText().toString().trim(), etLoginPassword.getText().toString().trim());
        } else if (v == tvLoginRegister) {
            EventBus.getDefault().post(new Events.EventSwitchVp());
        } else if (v == tvLoginForgetPassword) {
            ActivityUtils.startActivity(FindPasswordActivity.class);
        } else if (v == tvModifyServerAddress) {
            TestUtils.gotoSetServerAddress(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the single-input screen is handled; cancelled results and
        // other request codes leave the host unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        // result of the server address input screen
        if (requestCode != RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT)
            return;

        if (ObjectUtils.isNotEmpty(data)) {
            // The returned text must be non-empty and pass RegexUtils.isURL; otherwise the method
            // returns without a toast, and the old host stays.
            String url = data.getStringExtra("extra_single_input_result");
            if (ObjectUtils.isEmpty(url))
                return;
            if (!RegexUtils.isURL(url))
                return;

            ToastUtils.showLong(StringUtils.getString(R.string.modify_server_address_success, url));

            // The new host is set in memory for requests built after this point and saved under
            // "key_server_address" in the system preferences file. The label is then redrawn to
            // show it.
            Api.API_HOST = url;
            MySPUtils.putString(MySPUtils.NAME_SYSTEM, "key_server_address", url);
            initTestUi();
        }
    }

    /**
     * Validates first and returns early on bad input, so no spinner or request is started in that
     * case. The spinner shown here is closed only by onFinish.
     */
    private void doLogin(String phoneNumber, String password) {
        if (!verifyLogin(phoneNumber, password))
            return;

        //显示彩色环形动画，登录
        ProgressManager.instance.showLoading(getActivity());
        // The request is tagged with this fragment, so OkGo can cancel it by that tag.
        OkGo.<LoginResponse>post(Api.loginApi())
                .tag(this)
                .upJson(JsonParamsHelper.loginJson(phoneNumber, password))
                .execute(new JsonCallback<LoginResponse>(LoginResponse.class) {
                    @Override
                    public void onSuccess(Response<LoginResponse> response) {
                        // Reads loginResponse.data without a null check, so this path depends on a
                        // successful response always carrying a data object.
                        LoginResponse loginResponse = response.body();

                        //保存登录信息
                        UserData.instance.setUserId(loginResponse.data.getId());
                        UserData.instance.setToken(loginResponse.data.getToken());
                        UserData.instance.setPhoneNum(loginResponse.data.getPhoneNum());
                        UserData.instance.setAvatar(loginResponse.data.getAvatar());
                        UserData.instance.setNickName(loginResponse.data.getNickName());
                        UserData.instance.setLoginTs(loginResponse.data.getLoginTs());

                        //添加全局头参，masterAccountId
                        OkGo.getInstance().getCommonHeaders().put("masterAccountId", loginResponse.data.getId());

                        //进入主界面
                        ActivityUtils.startActivity(MainActivity.class);
                        // The user fields and the masterAccountId common header are set before
                        // MainActivity starts, so its requests already carry them. LoginActivity
                        // is finished after MainActivity is started.
                        ActivityUtils.finishActivity(LoginActivity.class);
                    }

                    @Override
                    public void notOkCode(int code) {
                        super.notOkCode(code);
                        // An unknown account and a wrong password share one message. Any other
                        // not-OK code gets the generic login-failed toast.
                        if (code == HttpConstance.CODE_ACCOUNT_NOT_EXIST || code == HttpConstance.CODE_WRONG_PASSWORD) {
                            ToastUtils.showShort(R.string.user_management_account_or_password_error);
                        } else {
                            ToastUtils.showShort(R.string.user_management_login_failed);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the spinner opened in doLogin.
                        ProgressManager.instance.dismiss();
                    }
                });
    }

    /**
     * The phone number is checked first, so a bad number is reported even when the password is
     * also too short. For example, "abc12" has length 5 and is rejected, while "abc123" passes.
     */
    private boolean verifyLogin(String phoneNumber, String password) {
        if (!PhoneNumberValidateHelper.isValid(phoneNumber)) {
            ToastUtils.showShort(R.string.user_management_invalid_phone);
            return false;
        }
        if (StringUtil.length(password) < 6) {
            ToastUtils.showShort(R.string.user_management_invalid_password);
            return false;
        }
        return true;
    }

    /**
     * Safe to call more than once; it looks up the label again each time. In debug builds it shows
     * the label text, a newline and the current host. In release builds the label is hidden and
     * has no listener.
     */
    private void initTestUi() {
        tvModifyServerAddress = findViewById(R.id.tvModifyServerAddress);
        if (AppUtils.isAppDebug()) {
            tvModifyServerAddress.setVisibility(View.VISIBLE);
            tvModifyServerAddress.setText(ResourceUtils.getString(R.string.modify_server_address) + "\n" + Api.API_HOST);
            tvModifyServerAddress.setOnClickListener(this);
        } else {
            tvModifyServerAddress.setVisibility(View.GONE);
        }
    }
}
