/*
 * Runs the registration screen: the user enters a phone number, asks for an SMS code, then
 * registers with the code and a password. The get-code label works as a 60-second countdown driven
 * by a Handler that posts itself one message per second and re-enables the label at zero. A
 * network error on the SMS request ends the countdown early. A successful registration posts
 * EventRegisterSuccess carrying the phone number and password, which LoginFragment uses to log in.
 */
package com.torvolin.smartfeeder.usermanagement;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.utils.ViewUtils;
import com.torvolin.smartfeeder.usermanagement.helper.PhoneNumberValidateHelper;
import com.torvolin.smartfeeder.usermanagement.response.RegisterResponse;

import org.greenrobot.eventbus.EventBus;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvFragRegTitle;
    private EditText etFragRegPhoneNum;
    private EditText etFragRegVerCode;
    private EditText etFragRegPassword;
    private TextView tvFragRegGetCode;
    private Button btnFragRegRegister;

    @Override
    public int getContentView() {
        return R.layout.fragment_register;
    }

    @Override
    public void initView() {
        showToolbar(true);
        setToolbarBg(R.color.colorTransparent);

        tvFragRegTitle = findViewById(R.id.tvFragRegTitle);
        etFragRegPhoneNum = findViewById(R.id.etFragRegPhoneNum);
        etFragRegVerCode = findViewById(R.id.etFragRegVerCode);
        etFragRegPassword = findViewById(R.id.etFragRegPassword);
        tvFragRegGetCode = findViewById(R.id.tvFragRegGetCode);
        btnFragRegRegister = findViewById(R.id.btnFragRegRegister);

        ViewUtils.addLetterSpacing(etFragRegVerCode, 0.1f);
        ViewUtils.addLetterSpacing(etFragRegPassword, 0.3f);

        btnFragRegRegister.setOnClickListener(this);
        tvFragRegGetCode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // An empty format argument gives the label its idle text; the countdown fills the same
        // format string with the number of seconds.
        tvFragRegGetCode.setText(StringUtils.getString(R.string.get_ver_code_f, ""));
        tvFragRegGetCode.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v == btnFragRegRegister) {
            // Checks run in order: phone number, then a non-empty code, then a password of at
            // least 6 characters. The first failure shows its toast and stops. Unlike login, these
            // values are not trimmed.
            if (!PhoneNumberValidateHelper.isValid(etFragRegPhoneNum.getText().toString())) {
                ToastUtils.showShort(R.string.user_management_invalid_phone);
                return;
            }
            if (ObjectUtils.isEmpty(etFragRegVerCode.getText().toString())) {
                ToastUtils.showShort(R.string.user_management_please_input_ver_code);
                return;
            }
            if (etFragRegPassword.getText().toString().length() < 6) {
                ToastUtils.showShort(R.string.user_management_invalid_password);
                return;
            }

            // 注册
            register(etFragRegPhoneNum.getText().toString(),
                    etFragRegVerCode.getText().toString(),
                    etFragRegPassword.getText().toString());
        } else if (v == tvFragRegGetCode) {
            if (!PhoneNumberValidateHelper.isValid(etFragRegPhoneNum.getText().toString())) {
                ToastUtils.showShort(R.string.user_management_invalid_phone);
                return;
            }

            // 开始获取验证码倒计时，60s内不允许重复获取验证码
            countDown = 60;
            // The first tick is sent at once with what 1, so the label changes right away. Later
            // ticks use what 0, which is the only type setTvFragRegGetCodeEnable removes.
            timerHandler.sendEmptyMessage(1);

            if (PhoneNumberValidateHelper.isValid(etFragRegPhoneNum.getText().toString())) {
                getSMSCode();
            } else {
                ToastUtils.showShort(R.string.user_management_invalid_phone);
            }
        }
    }

    /**
     * Seconds left before another code can be requested; set to 60 on each get-code tap and
     * lowered by the handler.
     */
    private int countDown;
    /**
     * Each tick that finds countDown above zero disables the label, shows the current value,
     * lowers it and reschedules itself after 1000 ms. Starting from 60, the label shows 60 at once
     * and 1 at 59 s. At 60 s countDown is 0 and the label is enabled again.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (countDown == 0) {
                setTvFragRegGetCodeEnable();
            } else {
                tvFragRegGetCode.setEnabled(false);
                tvFragRegGetCode.setText(StringUtils.getString(R.string.get_ver_code_f, countDown));
                countDown--;
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
            // Returning false lets the Handler dispatch the message further, but this Handler has
            // no handleMessage override, so nothing else runs.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        // Removes every pending tick before the handler is set to null, so no countdown message
        // reaches views after the fragment is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
        super.onDestroy();
    }

    /**
     * Requests an SMS code for the number currently in the field. A successful response needs no
     * action, because the countdown has already started.
     */
    private void getSMSCode() {
        OkGo.<BaseResponse>post(Api.registerBySMSApi())
                .tag(this)
                .upJson(JsonParamsHelper.registerBySMSCodeJson(etFragRegPhoneNum.getText().toString()))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                    }

                    @Override
                    public void onError(Response<BaseResponse> response) {
                        super.onError(response);
                        // On a network or parse error the countdown stops and the label becomes
                        // usable again at once.
                        setTvFragRegGetCodeEnable();
                    }

                    @Override
                    public void notOkCode(int code) {
                        super.notOkCode(code);
                        // Only these three codes get a specific toast. Other not-OK codes get only
                        // what the base callback does, and the countdown keeps running.
                        if (code == HttpConstance.CODE_FAILED_TO_SEND_SMS_CODE) {
                            ToastUtils.showShort(R.string.user_management_sms_code_send_fail);
                        } else if (code == HttpConstance.CODE_ACCOUNT_ALREADY_EXIST) {
                            ToastUtils.showShort(R.string.user_management_account_exist);
                        } else if (code == HttpConstance.CODE_SMS_CODE_SEND_TOO_FREQUENTLY) {
                            ToastUtils.showShort(R.string.user_management_sms_code_too_frequent);
                        }
                    }
                });
    }

    private void register(String phoneNum, String verCode, String password) {
        //显示彩色环形动画，注册
        ProgressManager.instance.showLoading(getActivity());
        // The localized user_management_is_not_set string is sent as the fourth field with the
        // number, code and password.
        OkGo.<RegisterResponse>post(Api.registerApi())
                .tag(this)
                .upJson(JsonParamsHelper.registerJson(phoneNum, verCode, password,
                        ResourceUtils.getString(R.string.user_management_is_not_set)))
                .execute(new JsonCallback<RegisterResponse>(RegisterResponse.class) {
                    @Override
                    public void onSuccess(Response<RegisterResponse> response) {
                        // Nothing else runs here; moving on to login happens only where
                        // EventRegisterSuccess is received.
                        EventBus.getDefault().post(new Events.EventRegisterSuccess(phoneNum, password));
                    }

                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                    }

                    @Override
                    public void notOkCode(int code) {
                        super.notOkCode(code);
                        // A timed-out code and a wrong code get their own messages. Every other
                        // not-OK code gets the generic register-failed toast.
                        if (code == HttpConstance.CODE_TIMEOUT) {
                            ToastUtils.showShort(R.string.user_management_sms_code_time_out);
                        } else if (code == HttpConstance.CODE_WRONG_VERIFICATION_CODE) {
                            ToastUtils.showShort(R.string.user_management_sms_code_fail);
                        } else {
                            ToastUtils.showShort(R.string.user_management_register_fail);
                        }
                    }
                });
    }

    /**
     * Ends the countdown by restoring the idle label and removing queued what-0 ticks. countDown
     * is left as it is, and the next get-code tap resets it to 60.
     */
    private void setTvFragRegGetCodeEnable() {
        tvFragRegGetCode.setEnabled(true);
        tvFragRegGetCode.setText(StringUtils.getString(R.string.get_ver_code_f, ""));
        timerHandler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
        // Back posts the same EventSwitchVp event that LoginFragment posts from its register link.
        EventBus.getDefault().post(new Events.EventSwitchVp());
    }
}
