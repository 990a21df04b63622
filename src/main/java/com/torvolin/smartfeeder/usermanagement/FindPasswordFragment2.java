/*
 * Second reset page. It shows the number the code was sent to, takes the code in a CodeEditView,
 * and offers a resend link. When input ends, the content goes to the activity, which stores it and
 * opens the password page. The resend link is disabled and counts down in step with the page-one
 * button, both driven by the activity's timer.
 */
package com.torvolin.smartfeeder.usermanagement;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.CodeEditView;

/**
 * 输入验证码
 */
public class FindPasswordFragment2 extends BaseFragment implements View.OnClickListener, CodeEditView.inputEndListener {

    /**
     * Cast in onAttach, so this page only works inside FindPasswordActivity.
     */
    private FindPasswordActivity activity;

    private TextView tvInputSMSCodeSent;
    private CodeEditView cevSMSCode;
    private TextView tvReGetSMSCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FindPasswordActivity) context;
    }

    @Override
    public void initView() {
        showToolbar(false);

        tvInputSMSCodeSent = findViewById(R.id.tvInputSMSCodeSent);
        cevSMSCode = findViewById(R.id.cevSMSCode);
        tvReGetSMSCode = findViewById(R.id.tvReGetSMSCode);

        tvReGetSMSCode.setOnClickListener(this);
        cevSMSCode.setOnInputEndCallBack(this);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // The same text can also be set directly through setTvInputSMSCodeSent; both paths use the
        // same format string.
        if (event instanceof Events.EventFindPasswordPhoneNum) {
            tvInputSMSCodeSent.setText(StringUtils.getString(R.string.user_management_sms_code_sent_f,
                    ((Events.EventFindPasswordPhoneNum) event).phoneNum));
        }
    }

    /**
     * Called by the activity after a successful send, reading the number the activity stored just
     * before the request.
     */
    public void setTvInputSMSCodeSent() {
        tvInputSMSCodeSent.setText(StringUtils.getString(R.string.user_management_sms_code_sent_f,
                activity.phoneNum));
    }

    @Override
    public void initData() {
        // Starts enabled with no seconds shown, until the activity's timer changes it.
        setTvReGetSMSCode(0);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_find_password2;
    }

    /**
     * @param second 0 则重新恢复自然状态
     */
    public void setTvReGetSMSCode(int second) {
        if (second == 0) {
            tvReGetSMSCode.setEnabled(true);
            tvReGetSMSCode.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
            tvReGetSMSCode.setText(StringUtils.getString(R.string.get_ver_code_f, ""));
        } else {
            tvReGetSMSCode.setEnabled(false);
            tvReGetSMSCode.setTextColor(ResourceUtils.getColor(R.color.colorTextMain2));
            tvReGetSMSCode.setText(StringUtils.getString(R.string.get_ver_code_f, second));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the resend link registers this listener. It reuses the stored number, and target
        // index 1 keeps the pager on this page.
        activity.getSMSCode(activity.phoneNum, 1);
    }

    @Override
    public void input(String content) {
        // Called by CodeEditView when input ends; no length or format check happens before the
        // code is stored.
        activity.startToEndPage(content);
    }

    @Override
    public void afterTextChanged(String input) {

    }
}
