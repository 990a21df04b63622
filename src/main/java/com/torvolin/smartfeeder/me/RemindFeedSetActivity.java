/*
 * Lets the user switch a member's feeding reminder on or off and pick its interval, then saves it
 * to the server. initData copies the member's stored reminder into a new working RemindBean. The
 * switch listener and the interval picker then edit only that copy. The toolbar save button posts
 * the copy, and only after the server accepts it is the copy attached to the member. Until then,
 * edits leave the member's stored reminder unchanged.
 */
package com.torvolin.smartfeeder.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.bean.DataPickChooseBean;
import com.torvolin.smartfeeder.common.dialog.DataPickDialog;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;
import com.torvolin.smartfeeder.usermanagement.bean.RemindBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.List;

/**
 喂食提醒设置
 */
public class RemindFeedSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch stEnableRemind;
    private NormalFormItem nfiTimeInterval;


    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.me_baby_feed_remind_setting));
        setTvToolbarRight(R.string.save,this);
        stEnableRemind= findViewById(R.id.stEnableRemind);
        nfiTimeInterval= findViewById(R.id.nfiTimeInterval);

        // This listener also keeps the interval row's enabled state in step with the switch.
        stEnableRemind.setOnCheckedChangeListener(this);
        nfiTimeInterval.setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_remind_feed_set;
    }

    /**
     * Resolved in initData from UserAllData by the index passed in the intent.
     */
    private MembersBean membersBean;
    /**
     * Working copy that all edits on this screen go to; it replaces the member's reminder only
     * after a successful save.
     */
    private RemindBean reminder;
    /**
     * Built on the first tap of the interval row and reused afterwards, so the picker keeps its
     * last position.
     */
    private DataPickDialog dialogPickInterval;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Falls back to -1 when the intent carries no index.
        int index = getIntent().getIntExtra("extra_long_data", -1);
        membersBean = UserAllData.instance.getMemberByIndex(index);
        // The time range is created up front so postRemindSetting can read start and end even when
        // the stored reminder has none.
        reminder=new RemindBean();
        reminder.setTimerange(new RemindBean.TimerangeBean());
        RemindBean storedReminder=membersBean.getReminder();
        // With no stored reminder, the working copy keeps whatever a new RemindBean holds.
        if(ObjectUtils.isNotEmpty(storedReminder)){
            this.reminder.setInterval(storedReminder.getInterval());
            this.reminder.setOnOff(storedReminder.isOnOff());
            if(ObjectUtils.isNotEmpty(storedReminder.getTimerange())){
                this.reminder.getTimerange().setStart(storedReminder.getTimerange().getStart());
                this.reminder.getTimerange().setEnd(storedReminder.getTimerange().getEnd());
            }
        }

        // setChecked only notifies the listener when the state actually changes, so the next line
        // calls it directly to sync the row and the bean in every case.
        stEnableRemind.setChecked(this.reminder.isOnOff());
        onCheckedChanged(stEnableRemind,this.reminder.isOnOff());

        // The interval is held in seconds and shown as hours and minutes.
        nfiTimeInterval.setValue(FormatUtils.getHourAndMinute(this.reminder.getInterval()));
    }

    @Override
    public void onClick(View v) {
        if (v == tvToolbarRight) {
            // An interval is required only while reminders are on; when they are off, the request
            // is sent as is.
            if (reminder.isOnOff()) {
                // The check looks at the text shown in the row, not at the interval number in the
                // bean.
                if (ObjectUtils.isEmpty(nfiTimeInterval.getValue())) {
                    ToastUtils.showShort(R.string.time_interval_hint);
                    return;
                }
                postRemindSetting();
            } else {
                postRemindSetting();
            }
        } else if (v == nfiTimeInterval) {
            showPickIntervalDialog();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        nfiTimeInterval.setNfiEnable(isChecked);
        // Only the flag changes here; the interval chosen earlier is kept and sent even when
        // turned off.
        reminder.setOnOff(isChecked);
    }

    private void postRemindSetting(){
        // Dismissed in onFinish, which runs whether or not the request succeeds.
        ProgressManager.instance.showLoading(this);
        // Values are read once here, so a pick made while the request is running is not part of
        // it.
        int interval=reminder.getInterval();
        int start=reminder.getTimerange().getStart();
        int end=reminder.getTimerange().getEnd();
        boolean onOff=reminder.isOnOff();

        OkGo.<BaseResponse>post(Api.postReminderFeedApi(membersBean.getId()))
                .upJson(JsonParamsHelper.postReminderFeedJson(interval,start,end,onOff))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        ToastUtils.showShort(R.string.me_baby_feed_remind_setting_success);
                        finish();
                        // The member's reminder is replaced only after the server accepts it.
                        membersBean.setReminder(reminder);
                    }

                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                    }
                });
    }

    private void showPickIntervalDialog() {
        if (ObjectUtils.isEmpty(dialogPickInterval)) {
            // Column 0 holds hour labels and column 1 holds minute labels; each label is parsed
            // back to an int below.
            List<DataPickChooseBean> hour60MinuteData = DataPickDialog.get24Hour60MinuteData(false);
            dialogPickInterval = new DataPickDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] itemPositions = dialogPickInterval.getSelectedItemPositions();
                    int hourValue = Integer.parseInt(hour60MinuteData.get(0).getItemText().get(itemPositions[0]));
                    int minuteValue = Integer.parseInt(hour60MinuteData.get(1).getItemText().get(itemPositions[1]));
                    // For example, picking 1 hour and 30 minutes gives 3600 + 1800 = 5400 seconds.
                    int totalSeconds = hourValue * 60 * 60 + minuteValue * 60;
                    nfiTimeInterval.setValue(FormatUtils.getHourAndMinute(totalSeconds));
                    // Nothing is sent yet; the value waits in the working copy until save.
                    reminder.setInterval(totalSeconds);
                }
            });
            dialogPickInterval.setData(hour60MinuteData);
        }
        dialogPickInterval.show();
    }
}
