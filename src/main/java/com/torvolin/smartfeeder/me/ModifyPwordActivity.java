/*
 * Provides a password-change screen with old, new and confirm fields. The toolbar's complete
 * action checks the fields in order and stops at the first failure with a toast. Only when all
 * checks pass does it send the old and new passwords to the server. On success,
 * LogoutUtils.logout() runs before the success toast. The forget link opens FindPasswordActivity.
 */
package com.torvolin.smartfeeder.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.usermanagement.FindPasswordActivity;
import com.torvolin.smartfeeder.usermanagement.utils.LogoutUtils;

/**
 * Describe: 修改密码界面
 */
public class ModifyPwordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etModifyPwordOld;
    private EditText etModifyPwordNew;
    private EditText etModifyPwordSureNew;
    private TextView tvModifyPwordForget;

    @Override
    public int getContentView() {
        return R.layout.activity_modify_pword;
    }

    @Override
    public void initView() {
        // The right toolbar text uses this activity as its listener; onClick recognises it through
        // tvToolbarRight.
        setTvToolbarRight(R.string.complete, this);
        setToolbarTitle(ResourceUtils.getString(R.string.modifyPassword));
        etModifyPwordOld = findViewById(R.id.etModifyPwordOld);
        etModifyPwordNew = findViewById(R.id.etModifyPwordNew);
        etModifyPwordSureNew = findViewById(R.id.etModifyPwordSureNew);
        tvModifyPwordForget = findViewById(R.id.tvModifyPwordForget);
        tvModifyPwordForget.setOnClickListener(this);
    }

    /**
     * No data to load; the three fields start empty.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    // 修改密码
    private void modifyPassword() {
        // Only the old and new passwords are sent; the confirm field is checked locally and never
        // leaves the device.
        OkGo.<BaseResponse>post(Api.modifyPassword()).tag(this)
                .upJson(JsonParamsHelper.modifyPasswordJson(etModifyPwordOld.getText().toString(), etModifyPwordNew.getText().toString()))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // The session is closed through LogoutUtils as soon as the server accepts
                        // the change.
                        LogoutUtils.logout();
                        ToastUtils.showLong(R.string.me_my_info_modify_password_success);
                    }

                    @Override
                    public void notOkCode(int responseCode) {
                        // After the base handling, each known SMS or verification code gets its
                        // own message. Any other code falls back to the generic "modify password
                        // failed" toast.
                        super.notOkCode(responseCode);
                        if (responseCode == HttpConstance.CODE_FAILED_TO_SEND_SMS_CODE) {
                            ToastUtils.showShort(R.string.user_management_sms_code_send_fail);
                        } else if (responseCode == HttpConstance.CODE_SMS_CODE_SEND_TOO_FREQUENTLY) {
                            ToastUtils.showShort(R.string.user_management_sms_code_too_frequent);
                        } else if (responseCode == HttpConstance.CODE_TIMEOUT) {
                            ToastUtils.showShort(R.string.user_management_sms_code_time_out);
                        } else if (responseCode == HttpConstance.CODE_WRONG_VERIFICATION_CODE) {
                            ToastUtils.showShort(R.string.user_management_sms_code_fail);
                        } else {
                            ToastUtils.showShort(R.string.me_my_info_modify_password_fail);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == tvToolbarRight) {
            // Each check returns early, so the user sees at most one message per tap, for the
            // first problem in field order.
            if (ObjectUtils.isEmpty(etModifyPwordOld.getText().toString())) {
                ToastUtils.showShort(R.string.me_my_info_hint_input_old_password);
                return;
            }
            if (ObjectUtils.isEmpty(etModifyPwordNew.getText().toString())) {
                ToastUtils.showShort(R.string.me_my_info_hint_input_new_password);
                return;
            }
            // Only the new password has a minimum length. For example, "abc12" (5 characters) is
            // rejected and "abc123" (6) passes; the old password is only checked for emptiness.
            if (etModifyPwordNew.getText().toString().length() < 6) {
                ToastUtils.showShort(R.string.user_management_invalid_password);
                return;
            }
            if (ObjectUtils.isEmpty(etModifyPwordSureNew.getText().toString())) {
                ToastUtils.showShort(R.string.me_my_info_hint_input_sure_new_password);
                return;
            }
            // The new and confirm fields must match character for character; otherwise nothing is
            // sent.
            if (!TextUtils.equals(etModifyPwordNew.getText().toString(), etModifyPwordSureNew.getText().toString())) {
                ToastUtils.showShort(R.string.me_my_info_new_password_not_same);
                return;
            }
            modifyPassword();
        } else if (v == tvModifyPwordForget) {
            ActivityUtils.startActivity(FindPasswordActivity.class);
        }
    }
}
