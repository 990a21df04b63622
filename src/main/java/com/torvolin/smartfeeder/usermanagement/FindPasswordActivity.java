/*
 * Hosts a three-page password reset flow (phone number, SMS code, new password) in a pager that
 * cannot be swiped. The pages call back into this activity, which keeps the phone number and code
 * in public fields, sends the requests and switches pages. A Handler runs a once-per-second
 * countdown that disables the send button on page one and the resend link on page two until it
 * reaches zero. resetPassword depends on phoneNum stored by getSMSCode and on smsCode stored by
 * startToEndPage.
 */
package com.torvolin.smartfeeder.usermanagement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NoScrollViewPager;
import com.torvolin.smartfeeder.usermanagement.utils.LogoutUtils;

import java.util.ArrayList;
import java.util.List;

public class FindPasswordActivity extends BaseActivity {
    private NoScrollViewPager nvpFindPassword;
    private List<BaseFragment> fragments;
    /**
     * Stored before the request is sent, so it holds the number even if the send fails; pages two
     * and three read it.
     */
    public String phoneNum;
    /**
     * Stored by startToEndPage once code input ends; page three passes it to resetPassword.
     */
    public String smsCode;

    /**
     * Seconds left before another code may be requested; set to 60 on a successful send and
     * decremented on each tick.
     */
    private int countDown;
    /**
     * Message 0 is one countdown tick, and message 1 resets both controls at once. Built in a
     * field initializer, so it uses the looper of the thread that creates the activity.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The casts at indexes 0 and 1 depend on the order in which initData adds the
            // fragments.
            FindPasswordFragment1 fpf1 = (FindPasswordFragment1) fragments.get(0);
            FindPasswordFragment2 fpf2 = (FindPasswordFragment2) fragments.get(1);

            int what = msg.what;
            if (what == 0) {
                // Trace: success sets 60 and posts a tick one second later. Ticks show 60 down to
                // 1, each decrementing and reposting. The tick that finds 0 restores both controls
                // about 61 seconds after success.
                if (countDown == 0) {
                    fpf1.setBtnSendSMSCode(0);
                    fpf2.setTvReGetSMSCode(0);
                    // Also drops any other queued tick, so a second chain started before the first
                    // tick cannot keep counting.
                    timerHandler.removeMessages(0);
                } else {
                    fpf1.setBtnSendSMSCode(countDown);
                    fpf2.setTvReGetSMSCode(countDown);
                    countDown--;
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else if (what == 1) {
                fpf1.setBtnSendSMSCode(0);
                fpf2.setTvReGetSMSCode(0);
                timerHandler.removeMessages(0);
            }
            // Returning false lets Handler.handleMessage run as well; this plain Handler does
            // nothing there.
            return false;
        }
    });

    @Override
    public void initView() {
        setToolbarBg(R.color.colorTransparent);
        nvpFindPassword = findViewById(R.id.nvpFindPassword);
        // With swiping off, pages change only through the setCurrentItem calls in this class.
        nvpFindPassword.setNoScroll(true);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        fragments = new ArrayList<>();
        fragments.add(new FindPasswordFragment1());
        fragments.add(new FindPasswordFragment2());
        fragments.add(new FindPasswordFragment3());

        // A limit equal to the page count keeps all three fragments alive. The timer needs this,
        // because it updates views on pages one and two while another page is shown.
        nvpFindPassword.setOffscreenPageLimit(fragments.size());
        nvpFindPassword.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_find_password;
    }

    /**
     * 获取验证码
     */
    public void getSMSCode(String phoneNum, int switchPagerIndex) {
        // The indicator is dismissed in onFinish, which covers both success and error.
        ProgressManager.instance.showLoading(this);

        this.phoneNum = phoneNum;
        String url = Api.resetPasswordGetSMSCodeApi();
        OkGo.<BaseResponse>post(url).tag(this)
                .upJson(JsonParamsHelper.resetPasswordGetSMSCodeJson(phoneNum))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {

                        // Both callers pass 1, the code entry page. After moving there, the page
                        // shows the number and the countdown starts.
                        nvpFindPassword.setCurrentItem(switchPagerIndex);
                        FindPasswordFragment2 fpf2 = (FindPasswordFragment2) fragments.get(1);
                        fpf2.setTvInputSMSCodeSent();
                        countDown = 60;
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }

                    @Override
                    public void onError(Response<BaseResponse> response) {
                        super.onError(response);
                        // A failed send only resets the controls; the pager stays on its current
                        // page.
                        timerHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                    }

                    // After the base handling, two known result codes get their own toasts; other
                    // codes get only what super does.
                    @Override
                    public void notOkCode(int resultCode) {
                        super.notOkCode(resultCode);
                        if (resultCode == HttpConstance.CODE_FAILED_TO_SEND_SMS_CODE) {
                            ToastUtils.showShort(R.string.user_management_sms_code_send_fail);
                        } else if (resultCode == HttpConstance.CODE_SMS_CODE_SEND_TOO_FREQUENTLY) {
                            ToastUtils.showShort(R.string.user_management_sms_code_too_frequent);
                        }
                    }
                });
    }

    /**
     * 发起找回密码请求
     */
    public void resetPassword(String phoneNum, String smsCode, String password) {
        ProgressManager.instance.showLoading(this);

        String url = Api.resetpasswordVerifcicationApi();
        OkGo.<BaseResponse>post(url).tag(this)
                .upJson(JsonParamsHelper.resetpasswordVerifcicationJson(phoneNum, smsCode, password))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    // A successful reset logs the user out through LogoutUtils; no page change is
                    // made here.
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // 登出
                        LogoutUtils.logout();
                    }

                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                    }

                    // A timed-out code and a wrong code each get their own toast; other codes fall
                    // through to the base handling.
                    @Override
                    public void notOkCode(int resultCode) {
                        super.notOkCode(resultCode);
                        if (resultCode == HttpConstance.CODE_TIMEOUT) {
                            ToastUtils.showShort(R.string.user_management_sms_code_time_out);
                        } else if (resultCode == HttpConstance.CODE_WRONG_VERIFICATION_CODE) {
                            ToastUtils.showShort(R.string.user_management_sms_code_fail);
                        }
                    }
                });
    }

    /**
     * 保存输入的验证码, 跳转到设置新密码的页面
     */
    public void startToEndPage(String smsCode) {
        // Keeps the code for resetPassword and jumps to the new-password page at index 2.
        this.smsCode = smsCode;
        nvpFindPassword.setCurrentItem(2);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity from the first page. On later pages it asks for confirmation
        // and then steps back one page, keeping the values already stored.
        if (nvpFindPassword.getCurrentItem() == 0) {
            finish();
        } else {
            DialogUtils.instance.showTipsAndCommandDialog(this,
                    ResourceUtils.getString(R.string.are_you_sure_go_pre_step), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            nvpFindPassword.setCurrentItem(nvpFindPassword.getCurrentItem() - 1);
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the handler does not touch fragment views after the activity is
        // destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
