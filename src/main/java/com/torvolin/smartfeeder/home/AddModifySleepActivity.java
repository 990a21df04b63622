/*
 * Form screen that creates or edits one record with a start time, an end time and a description
 * for the current member. New forms default to a one-minute span ending now. Saving requires both
 * times and a start strictly before the end, then posts epoch seconds through the inherited
 * modifyOrAdd. It adds when rowBean is empty and modifies otherwise. A successful modify writes
 * the start, end, derived duration and comment back into rowBean, while receiveModifyRowBean fills
 * both time fields from it.
 */
package com.torvolin.smartfeeder.home;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.AddModifyRecordBaseActivity;
import com.torvolin.smartfeeder.common.dialog.ChooseTimeDialog;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.json.JSONObject;

public class AddModifySleepActivity extends AddModifyRecordBaseActivity implements View.OnClickListener {

    private NormalFormItem nfiStartTime, nfiEndTime;

    @Override
    public int getContentView() {
        return R.layout.activity_add_modify_sleep;
    }

    @Override
    public void initView() {
        super.initView();

        setToolbarTitle(ResourceUtils.getString(R.string.home_sleep));
        setTvToolbarRight(R.string.save, this);
        nfiStartTime = findViewById(R.id.nfiStartTime);
        nfiEndTime = findViewById(R.id.nfiEndTime);
        nfiStartTime.setOnClickListener(this);
        nfiEndTime.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //默认为一分钟睡眠时间
        long now = TimeUtils.getNowMills();
        // Start is now minus 60000 ms. Because the pattern drops seconds, the two fields always
        // differ by exactly one minute (for example, now 10:30:45 gives 10:29 and 10:30), so a
        // default form passes the start-before-end check.
        nfiStartTime.setValue(TimeUtils.getString(now-1*60*1000, MyTimeUtils.ymdhm, 0, 1));
        nfiEndTime.setValue(TimeUtils.getString(now, MyTimeUtils.ymdhm, 0, 1));
    }

    @Override
    public void onClick(View v) {
        if(v==tvToolbarRight){
            if(ObjectUtils.isEmpty(nfiStartTime.getValue())){
                ToastUtils.showShort(R.string.home_sleep_in_time_hint);
                return;
            }
            if(ObjectUtils.isEmpty(nfiEndTime.getValue())){
                ToastUtils.showShort(R.string.home_sleep_out_time_hint);
                return;
            }
            // Compares parsed milliseconds, and equal times are rejected too. For example, start
            // 22:00 with end 22:00 shows the error.
            if(TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1) >= TimeUtils.getMillis(nfiEndTime.getValue(), MyTimeUtils.ymdhm, 0, 1)){
                ToastUtils.showShort(R.string.sleep_in_time_can_not_bigger_than_sleep_out_time);
                return;
            }
            // No rowBean means add; otherwise the save modifies rowBean's record.
            postSleep(ObjectUtils.isEmpty(rowBean));
        }else if(v==nfiStartTime){
            showTimePickDialog(true);
        }else if(v==nfiEndTime){
            showTimePickDialog(false);
        }
    }

    private void postSleep(final boolean add){
        // Both stamps are int epoch seconds from minute-precision text, so their difference is a
        // whole number of minutes in seconds.
        int startStamp = (int)(TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1)/1000);
        int endStamp = (int)(TimeUtils.getMillis(nfiEndTime.getValue(), MyTimeUtils.ymdhm, 0, 1)/1000);
        final String describe = etDescribe.getText().toString();

        String api;
        JSONObject json;
        if(add){
            api = Api.addSleepApi(UserAllData.instance.getCurMemberId());
            json = JsonParamsHelper.addSleepJson(startStamp, endStamp, describe);
        }else{
            api = Api.modifySleepApi(UserAllData.instance.getCurMemberId(), rowBean.getId());
            json = JsonParamsHelper.modifySleepJson(startStamp, endStamp, describe);
        }

        modifyOrAdd(api, json, new ResultCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort(add? R.string.home_sleep_add_success : R.string.home_sleep_modify_success);
                finish();

                if(!add){
                    rowBean.setStartEpoch(startStamp);
                    rowBean.setEndEpoch(endStamp);
                    // Duration is end minus start in seconds. For example, 22:00 to 06:30 the next
                    // day gives 30600.
                    rowBean.setDuration(endStamp-startStamp);
                    rowBean.setComment(describe);
                }
            }

            @Override
            public void onError() {
                ToastUtils.showShort(add? R.string.home_sleep_add_fail : R.string.home_sleep_modify_fail);
            }
        }, add);
    }

    /**
     * Each picker only updates its own field and allows now minus 5*365 days up to now. The end is
     * not limited by the start here, because ordering is checked on save.
     */
    private void showTimePickDialog(boolean start){
        if(start){
            final ChooseTimeDialog chooseTimeDialog = new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
                @Override
                public void onChoose(long timeMills) {
                    String result = TimeUtils.getString(timeMills, MyTimeUtils.ymdhm, 0, 1);
                    nfiStartTime.setValue(result);
                }
            });
            // Opens at the start field's current value.
            chooseTimeDialog.show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiStartTime.getValue(), MyTimeUtils.ymdhm),
                    //允许选择5年前至当前时间
                    TimeUtils.getNowMills()-5*365*24*3600*1000L,
                    TimeUtils.getNowMills());
        }else{
            final ChooseTimeDialog chooseTimeDialog = new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
                @Override
                public void onChoose(long timeMills) {
                    String result = TimeUtils.getString(timeMills, MyTimeUtils.ymdhm, 0, 1);
                    nfiEndTime.setValue(result);
                }
            });
            // Opens at the end field's current value.
            chooseTimeDialog.show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiEndTime.getValue(), MyTimeUtils.ymdhm),
                    //允许选择5年前至当前时间
                    TimeUtils.getNowMills()-5*365*24*3600*1000L,
                    TimeUtils.getNowMills());
        }
    }

    @Override
    public void receiveModifyRowBean() {
        // Stored seconds are widened with 1000L before formatting so the milliseconds do not
        // overflow int.
        long startMills = rowBean.getStartEpoch()*1000L;
        long endMills = rowBean.getEndEpoch()*1000L;
        String startTime = TimeUtils.getString(startMills, MyTimeUtils.ymdhm, 0, 1);
        String endTime = TimeUtils.getString(endMills, MyTimeUtils.ymdhm, 0, 1);
        String describe = rowBean.getComment();
        nfiStartTime.setValue(startTime);
        nfiEndTime.setValue(endTime);
        etDescribe.setText(describe);
    }
}
