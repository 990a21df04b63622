/*
 * First reset page. It takes the phone number, prefilled from UserData when one is stored. It
 * checks that the number is non-empty and accepted by PhoneNumberValidateHelper, then asks the
 * activity to send the code and move to the code page. The activity's countdown drives
 * setBtnSendSMSCode, which disables the button and shows the seconds left.
 */
package com.torvolin.smartfeeder.usermanagement;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.usermanagement.data.UserData;
import com.torvolin.smartfeeder.usermanagement.helper.PhoneNumberValidateHelper;

/**
 * 输入手机号
 */
public class FindPasswordFragment1 extends BaseFragment implements View.OnClickListener {

    /**
     * Set by casting the context in onAttach, so this page only works inside FindPasswordActivity;
     * any other host throws ClassCastException.
     */
    private FindPasswordActivity activity;

    private EditText etInputPhoneNum;
    private Button btnSendSMSCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FindPasswordActivity) context;
    }

    @Override
    public void initView() {
        showToolbar(false);

        etInputPhoneNum = findViewById(R.id.etInputPhoneNum);
        btnSendSMSCode = findViewById(R.id.btnSendSMSCode);

        btnSendSMSCode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String phoneNum = UserData.instance.getPhoneNum();
        if (ObjectUtils.isNotEmpty(phoneNum)) {
            etInputPhoneNum.setText(phoneNum);
        }
        // 初始不显示倒计时秒数
        btnSendSMSCode.setText(StringUtils.getString(R.string.get_ver_code_f, ""));
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_find_password1;
    }

    @Override
    public void onClick(View view) {
        if (view == btnSendSMSCode) {
            // The empty check comes first so an empty field gets its own message rather than the
            // invalid-phone one.
            if (ObjectUtils.isEmpty(etInputPhoneNum.getText().toString())) {
                ToastUtils.showShort(R.string.user_management_please_input_phone_number);
                return;
            }

            if (!PhoneNumberValidateHelper.isValid(etInputPhoneNum.getText().toString())) {
                ToastUtils.showShort(R.string.user_management_invalid_phone);
                return;
            }
            // Index 1 is the code entry page the pager moves to on a successful send.
            activity.getSMSCode(etInputPhoneNum.getText().toString(), 1);
        }
    }

    /**
     * @param second 0 则重新恢复自然状态
     */
    public void setBtnSendSMSCode(int second) {
        // 0 restores the enabled background and the label with an empty argument. Any other value
        // disables the button and formats that number into the same string, so 42 shows the label
        // with 42.
        if (second == 0) {
            btnSendSMSCode.setEnabled(true);
            btnSendSMSCode.setBackground(ResourceUtils.getDrawable(R.drawable.ripple_gradient_primary_max_radius));
            btnSendSMSCode.setText(StringUtils.getString(R.string.get_ver_code_f, ""));
        } else {
            btnSendSMSCode.setEnabled(false);
            btnSendSMSCode.setBackground(ResourceUtils.getDrawable(R.drawable.shape_bg_disable_max_radius));
            btnSendSMSCode.setText(StringUtils.getString(R.string.get_ver_code_f, second));
        }
    }
}
