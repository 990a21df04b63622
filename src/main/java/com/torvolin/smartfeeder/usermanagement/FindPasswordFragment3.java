/*
 * Final reset page. It reads the new password twice and checks, in order, that the first is
 * non-empty, at least six characters long, that the second is non-empty, and that both match. The
 * first failed check shows its toast and stops. When all pass, it sends the activity's stored
 * phone number and code together with the password to resetPassword.
 */
package com.torvolin.smartfeeder.usermanagement;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.utils.ViewUtils;

public class FindPasswordFragment3 extends BaseFragment implements View.OnClickListener {

    /**
     * Cast in onAttach; also the source of phoneNum and smsCode at submit time.
     */
    private FindPasswordActivity activity;

    private EditText etInputPassword;
    private EditText etInputPasswordAgain;
    private Button btnConfirmModify;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FindPasswordActivity) context;
    }

    @Override
    public void initView() {
        showToolbar(false);
        etInputPassword = findViewById(R.id.etInputPassword);
        etInputPasswordAgain = findViewById(R.id.etInputPasswordAgain);
        btnConfirmModify = findViewById(R.id.btnConfirmModify);

        // Both fields get the same extra spacing of 0.3f.
        ViewUtils.addLetterSpacing(etInputPassword, 0.3f);
        ViewUtils.addLetterSpacing(etInputPasswordAgain, 0.3f);

        btnConfirmModify.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnConfirmModify) {
            if (ObjectUtils.isEmpty(etInputPassword.getText().toString())) {
                ToastUtils.showShort(R.string.user_management_please_input_password);
                return;
            }
            // Counts characters: "12345" (5) is rejected, "123456" (6) passes.
            if (etInputPassword.getText().toString().length() < 6) {
                ToastUtils.showShort(R.string.user_management_invalid_password);
                return;
            }
            if (ObjectUtils.isEmpty(etInputPasswordAgain.getText().toString())) {
                ToastUtils.showShort(R.string.user_management_please_input_password_again);
                return;
            }
            // Compares the text content, so two equal strings typed separately match.
            if (!TextUtils.equals(etInputPassword.getText().toString(), etInputPasswordAgain.getText().toString())) {
                ToastUtils.showShort(R.string.user_management_password_not_same);
                return;
            }
            activity.resetPassword(activity.phoneNum, activity.smsCode, etInputPassword.getText().toString());
        }
    }

    /**
     * Nothing to load; this page keeps no state beyond its input fields.
     */
    @Override
    public void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.fragment_find_password3;
    }
}
