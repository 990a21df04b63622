/*
 * Creates or edits one lactation record from a screen with start and end time pickers, a side
 * choice in a radio group, and the base class's free-text note. On save, onClick checks that both
 * times are set and that start comes before end. postLactation then turns the times into epoch
 * seconds plus a duration and sends them through the base modifyOrAdd. It adds when the inherited
 * rowBean is empty and modifies otherwise. receiveModifyRowBean fills the form from rowBean, and a
 * successful modify writes the sent values back into it.
 */
package com.torvolin.smartfeeder.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

// add 和 modify
public class AddModifyLactationActivity extends AddModifyRecordBaseActivity implements View.OnClickListener {
    private NormalFormItem nfiStartTime;
    private NormalFormItem nfiEndTime;
    /**
     * Holds one radio button per side; the checked button's label text is what gets sent as the
     * side value, and receiveModifyRowBean matches that text back to a button.
     */
    private RadioGroup rgLactationBehavior;


    @Override
    public void initView() {
        // Runs the base setup before setting the toolbar and looking up this layout's form items.
        super.initView();
        setToolbarTitle(ResourceUtils.getString(R.string.home_lactate));
        setTvToolbarRight(R.string.save, this);
        nfiStartTime = findViewById(R.id.nfiStartTime);
        nfiEndTime = findViewById(R.id.nfiEndTime);
        rgLactationBehavior = findViewById(R.id.rgLactationBehavior);

        nfiStartTime.setOnClickListener(this);
        nfiEndTime.setOnClickListener(this);
    }


    @Override
    public void initData(Bundle bundle) {
        // Only the start time is prefilled with now, in the ymdhm format that the save path parses
        // back. The end time stays empty, so saving is refused until one is picked.
        nfiStartTime.setValue(TimeUtils.getNowString(MyTimeUtils.ymdhm));
    }


    /**
     * Opens a date-time picker on the chosen field, starting at that field's current value. The
     * range runs from five years back up to now: 365*24*60*60*5 = 157,680,000 seconds, times 1000L
     * gives 157,680,000,000 ms subtracted from the current time. The picked millis are formatted
     * to ymdhm and written back to the same field.
     */
    private void showTimePickDialog(boolean isStartTime) {
        if (isStartTime) {
            new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
                @Override
                public void onChoose(long timeMillis) {
                    nfiStartTime.setValue(TimeUtils.getString(timeMillis, MyTimeUtils.ymdhm, 0, 1));
                }
            }).show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiStartTime.getValue(), MyTimeUtils.ymdhm),
                    TimeUtils.getNowMills() - 365 * 24 * 60 * 60 * 5 * 1000L,
                    TimeUtils.getNowMills());
        } else {
            new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
                @Override
                public void onChoose(long timeMillis) {
                    nfiEndTime.setValue(TimeUtils.getString(timeMillis, MyTimeUtils.ymdhm, 0, 1));
                }
            }).show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiEndTime.getValue(), MyTimeUtils.ymdhm),
                    TimeUtils.getNowMills() - 365 * 24 * 60 * 60 * 5 * 1000L,
                    TimeUtils.getNowMills());
        }

    }


    @Override
    public void onClick(View view) {
        // Save stops at the first failed check with a toast: missing start, missing end, then
        // start not strictly before end, so 08:00 to 08:00 is rejected as equal.
        if (view == tvToolbarRight) {
            if (ObjectUtils.isEmpty(nfiStartTime.getValue())) {
                ToastUtils.showShort(R.string.start_time_hint);
                return;
            }
            if (ObjectUtils.isEmpty(nfiEndTime.getValue())) {
                ToastUtils.showShort(R.string.end_time_hint);
                return;
            }
            if (TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1) >=
                    TimeUtils.getMillis(nfiEndTime.getValue(), MyTimeUtils.ymdhm, 0, 1)) {
                ToastUtils.showShort(R.string.start_time_can_not_bigger_or_equals_end_time);
                return;
            }

            // An empty rowBean means no existing record was handed to this screen, so the save
            // creates a new one.
            boolean isAdd = ObjectUtils.isEmpty(rowBean);
            postLactation(isAdd);
        } else if (view == nfiStartTime) {
            showTimePickDialog(true);
        } else if (view == nfiEndTime) {
            showTimePickDialog(false);
        }
    }

    private void postLactation(boolean isAdd){
        // Both times are parsed from the shown text into millis and divided by 1000. Duration is
        // end seconds minus start seconds, so 08:00 to 08:25 gives 1500.
        final int startEpoch = (int)( TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1) / 1000);
        final int duration = (int)( (TimeUtils.getMillis(nfiEndTime.getValue(), MyTimeUtils.ymdhm, 0, 1) / 1000) - startEpoch);
        // Sends the checked button's visible text rather than an id, so stored values follow the
        // display strings.
        final String nipple = ((RadioButton) findViewById(rgLactationBehavior.getCheckedRadioButtonId()))
                .getText().toString();
        final String comment = etDescribe.getText().toString();
        String taskUrl;
        JSONObject params;

        // Add posts under the current member only; modify also needs the existing record's id.
        if(isAdd){
            taskUrl =  Api.addLactationApi(UserAllData.instance.getCurMemberId());
            params = (JsonParamsHelper.addLactationJson(startEpoch, duration, nipple, comment));
        }else{
            taskUrl = Api.modifyLactationApi(UserAllData.instance.getCurMemberId(), rowBean.getId());
            params = JsonParamsHelper.modifyLactationJson(startEpoch, duration, nipple, comment);
        }
        modifyOrAdd(taskUrl, params, new ResultCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort(isAdd ? R.string.home_lactation_add_success :
                        R.string.home_lactation_modify_success);
                finish();
                // After a successful modify, the shared rowBean is updated in place with exactly
                // the values that were sent.
                if(!isAdd){
                    rowBean.setStartEpoch(startEpoch);
                    rowBean.setDuration(duration);
                    rowBean.setNipple(nipple);
                    rowBean.setComment(comment);
                }
            }

            @Override
            public void onError() {
                ToastUtils.showShort(isAdd ? R.string.home_lactation_add_fail :
                        R.string.home_lactation_modify_fail);
            }
        }, isAdd);
    }


    @Override
    public void receiveModifyRowBean() {
        // Rebuilds the end as start plus duration, both converted from seconds to millis. For
        // example, start 1,700,000,000 and duration 1500 give end millis 1,700,001,500,000.
        final long start = rowBean.getStartEpoch() * 1000L;
        final long end = start + rowBean.getDuration() * 1000L;
        final String startStr = TimeUtils.getString(start, MyTimeUtils.ymdhm, 0, 1);
        final String endStr = TimeUtils.getString(end, MyTimeUtils.ymdhm, 0, 1);
        int nipple;
        // Compares the stored side text with the same string resources the radio labels use. A
        // null or unmatched value falls through every check and selects the left button.
        boolean isNippleLeft = TextUtils.equals(rowBean.getNipple(),
                ResourceUtils.getString(R.string.home_lactation_behavior_left));
        if (isNippleLeft) {
            nipple = R.id.rbLeft;
        } else {
            boolean isNippleRight = TextUtils.equals(rowBean.getNipple(),
                    ResourceUtils.getString(R.string.home_lactation_behavior_right));
            if (isNippleRight) {
                nipple = R.id.rbRight;
            } else {
                boolean isNippleBoth = TextUtils.equals(rowBean.getNipple(),
                        ResourceUtils.getString(R.string.home_lactation_behavior_both));
                if (isNippleBoth) {
                    nipple = R.id.rbBoth;
                } else {
                    nipple = R.id.rbLeft;
                }
            }
        }
        final String commentStr = rowBean.getComment();

        nfiStartTime.setValue(startStr);
        nfiEndTime.setValue(endStr);
        rgLactationBehavior.check(nipple);
        etDescribe.setText(commentStr);
    }


    @Override
    public int getContentView() {
        return R.layout.activity_add_modify_lactation;
    }
}
