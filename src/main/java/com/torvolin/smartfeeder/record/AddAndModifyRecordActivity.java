/*
 * Form for adding or editing a bottle-feeding record: milk or water, start and end time, amount in
 * mL and a note, saved through the base class's modifyOrAdd. New records are opened through add
 * with a device id. Edits are filled in by receiveModifyRowBean from the shared rowBean, which
 * also supplies the device id. Saving is validated in onClick, then addOrModifyFeedRecord builds
 * the request, with an empty rowBean meaning add. The amount is typed on a separate input screen
 * and comes back through onActivityResult.
 */
package com.torvolin.smartfeeder.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.base.AddModifyRecordBaseActivity;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.dialog.ChooseTimeDialog;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;

import org.greenrobot.eventbus.EventBus;

public class AddAndModifyRecordActivity extends AddModifyRecordBaseActivity implements View.OnClickListener {
    private TabLayout tlDrinkType;
    private NormalFormItem nfiStartTime, nfiEndTime, nfiCapacity;
    private String devId;

    @Override
    public int getContentView() {
        return R.layout.activity_add_and_modify_record;
    }

    @Override
    public void initView() {
        super.initView();
        setToolbarTitle(ResourceUtils.getString(R.string.record_bottle_feeding));
        setTvToolbarRight(R.string.save, this);
        tlDrinkType = findViewById(R.id.tlDrinkType);
        nfiStartTime = findViewById(R.id.nfiStartTime);
        nfiEndTime = findViewById(R.id.nfiEndTime);
        nfiCapacity = findViewById(R.id.nfiCapacity);
        nfiStartTime.setOnClickListener(this);
        nfiEndTime.setOnClickListener(this);
        nfiCapacity.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // With no device id the default times stay blank; on the edit path the fields are filled
        // by receiveModifyRowBean instead.
        devId = getIntent().getStringExtra("extra_string_data");
        if (ObjectUtils.isEmpty(devId)) {
            return;
        }

        // Defaults span exactly one minute ending now. For example, 10:05:30 gives a start of
        // 10:04 and an end of 10:05, so a fresh form passes the start-before-end check.
        long cur = TimeUtils.getNowMills();
        nfiStartTime.setValue(TimeUtils.getString(cur - 60 * 1000, MyTimeUtils.ymdhm, 0, 1));
        nfiEndTime.setValue(TimeUtils.getString(cur, MyTimeUtils.ymdhm, 0, 1));
    }

    @Override
    public void onClick(View v) {
        if (v == nfiStartTime) {
            showDialogChooseTime(true);
        } else if (v == nfiEndTime) {
            showDialogChooseTime(false);
        } else if (v == nfiCapacity) {
            Intent intent = new Intent(this, SingleInputActivity.class);
            intent.putExtra("title", ResourceUtils.getString(R.string.record_set_capacity));
            intent.putExtra("hint", ResourceUtils.getString(R.string.record_capacity_hint));
            // Decimal numbers are allowed. The current value goes without its mL unit so only the
            // number is shown, and MAX_FEED_AMOUNT_ML is passed as the maximum.
            intent.putExtra("extra_input_type", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            intent.putExtra("extra_single_input_cur_text", nfiCapacity.getValue().replace(ResourceUtils.getString(R.string.unit_ML), ""));
            intent.putExtra("extra_single_input_max_value", FuncConstance.MAX_FEED_AMOUNT_ML);
            ActivityUtils.startActivityForResult(this, intent, RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT);
        } else if (v == tvToolbarRight) {
            if (ObjectUtils.isEmpty(nfiStartTime.getValue())) {
                ToastUtils.showShort(R.string.start_time_hint);
                return;
            }
            if (ObjectUtils.isEmpty(nfiEndTime.getValue())) {
                ToastUtils.showShort(R.string.end_time_hint);
                return;
            }

            long startTime = TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1);
            long endTime = TimeUtils.getMillis(nfiEndTime.getValue(), MyTimeUtils.ymdhm, 0, 1);
            // Disabled time fields mark a non-manual record under edit. Its stored epoch seconds
            // are used instead of the minute-rounded text, multiplied to milliseconds in long.
            if (!nfiStartTime.isEnabled()) {
                startTime = (long) rowBean.getStartEpoch() * 1000;
                endTime = (long) (rowBean.getStartEpoch() + rowBean.getDuration()) * 1000;
            }

            // Equal times are rejected as well, so a saved record has a positive duration; start
            // and end both at 10:04 fail here.
            if (startTime >= endTime) {
                ToastUtils.showShort(R.string.start_time_can_not_bigger_or_equals_end_time);
                return;
            }
            if (ObjectUtils.isEmpty(nfiCapacity.getValue())) {
                ToastUtils.showShort(R.string.record_capacity_hint);
                return;
            }

            // An empty rowBean means no record was handed over for editing, so the save is an add.
            addOrModifyFeedRecord(ObjectUtils.isEmpty(rowBean));
        }
    }

    public static void add(Activity activity, String devId) {
        Intent intent = new Intent(activity, AddAndModifyRecordActivity.class);
        intent.putExtra("extra_string_data", devId);
        ActivityUtils.startActivity(intent);
    }

    private void addOrModifyFeedRecord(boolean isAdd) {
        int startEpoch;
        int duration;
        if (nfiStartTime.isEnabled()) {
            // Times are parsed at minute precision and turned into epoch seconds, so 10:04 to
            // 10:34 gives a duration of 1800.
            startEpoch = (int) (TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1000) / 1000);
            int endEpoch = (int) (TimeUtils.getMillis(nfiEndTime.getValue(), MyTimeUtils.ymdhm, 0, 1000) / 1000);
            duration = endEpoch - startEpoch;
        } else {
            // Non-manual records keep their stored start and duration unchanged.
            startEpoch = rowBean.getStartEpoch();
            duration = rowBean.getDuration();
        }

        int amount;
        try {
            // The stored text carries the mL unit, so it is stripped first. A decimal value is
            // rounded to whole millilitres; one that doesn't parse ends the save with no message.
            amount = Math.round(Float.parseFloat(nfiCapacity.getValue().replace(ResourceUtils.getString(R.string.unit_ML), "")));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        int recordType;
        // Tab 0 is milk and any other tab is saved as water, the same mapping receiveModifyRowBean
        // uses in reverse.
        if (tlDrinkType.getSelectedTabPosition() == 0) {
            recordType = FuncConstance.FEED_TYPE_MILK;
        } else {
            recordType = FuncConstance.FEED_TYPE_WATER;
        }

        String comment = etDescribe.getText().toString();
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort(isAdd ? R.string.record_add_record_success : R.string.record_modify_record_success);
                AddAndModifyRecordActivity.this.finish();

                // An add asks for record lists to reload through EventBus. A modify instead writes
                // the saved values back into rowBean, so other code holding that same object sees
                // them without a reload.
                if (isAdd) {
                    EventBus.getDefault().post(new Events.EventRefreshRecord());
                } else {
                    rowBean.setStartEpoch(startEpoch);
                    rowBean.setDuration(duration);
                    rowBean.setAmount(amount);
                    rowBean.setComment(comment);
                    rowBean.setRecordType(recordType);
                }
            }

            @Override
            public void onError() {
                // On failure the form stays open with its values, so the save can be tried again.
                ToastUtils.showShort(isAdd ? R.string.record_add_record_fail : R.string.record_modify_record_fail);
            }
        };
        // An add posts under the device, while a modify addresses the existing record by its id,
        // which only rowBean supplies.
        String url = isAdd ? Api.uploadRecordByUserApi(devId) : Api.modifyRecordApi(devId, rowBean.getId());
        org.json.JSONObject json = JsonParamsHelper.modifyRecordJson(startEpoch, recordType, duration, amount, comment);
        modifyOrAdd(url, json, resultCallback, isAdd);
    }

    /**
     * Each picker writes only its own field; whether start comes before end is checked only at
     * save.
     */
    private void showDialogChooseTime(boolean isStart) {
        if (isStart) {
            // Picking runs from about five years back (5 × 365 days, leap days ignored) up to now,
            // starting at the field's current value. The L suffix keeps the product in long, since
            // 157,680,000,000 ms exceeds int range.
            long minDate = TimeUtils.getNowMills() - 5 * 365 * 24 * 3600 * 1000L;
            long startDate = TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1);
            ChooseTimeDialog.TimeChooseCallback timeChooseCallback = new ChooseTimeDialog.TimeChooseCallback() {
                @Override
                public void onChoose(long millis) {
                    String timeStart = TimeUtils.getString(millis, MyTimeUtils.ymdhm, 0, 1);
                    nfiStartTime.setValue(timeStart);
                }
            };
            new ChooseTimeDialog(this, timeChooseCallback).show("yyyy-MM-dd HH:mm", startDate, minDate, TimeUtils.getNowMills());
        } else {
            long minDate = TimeUtils.getNowMills() - 5 * 365 * 24 * 3600 * 1000L;
            long endDate = TimeUtils.getMillis(nfiEndTime.getValue(), MyTimeUtils.ymdhm, 0, 1);
            ChooseTimeDialog.TimeChooseCallback timeChooseCallback = new ChooseTimeDialog.TimeChooseCallback() {
                @Override
                public void onChoose(long millis) {
                    String timeEnd = TimeUtils.getString(millis, MyTimeUtils.ymdhm, 0, 1);
                    nfiEndTime.setValue(timeEnd);
                }
            };
            new ChooseTimeDialog(this, timeChooseCallback).show("yyyy-MM-dd HH:mm", endDate, minDate, TimeUtils.getNowMills());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a confirmed result with data is handled; a cancelled input leaves the amount as it
        // was.
        if (resultCode == Activity.RESULT_OK && ObjectUtils.isNotEmpty(data)) {
            if (requestCode == RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT) {
                String text = data.getStringExtra("extra_single_input_result");
                // A non-empty result is stored in the unit format that addOrModifyFeedRecord
                // strips again before parsing. An empty result clears the field, which save then
                // rejects.
                if (ObjectUtils.isNotEmpty(text)) {
                    text = StringUtils.getString(R.string.unit_ML_f, text);
                } else {
                    text = "";
                }
                nfiCapacity.setValue(text);
            }
        }
    }

    /**
     * Fills the form from rowBean for editing and takes the device id from it, since the add
     * path's intent extra is absent here.
     */
    @Override
    public void receiveModifyRowBean() {
        devId = rowBean.getDeviceId();
        // Milk selects tab 0 and every other type tab 1.
        int position = rowBean.getRecordType() == FuncConstance.FEED_TYPE_MILK ? 0 : 1;
        tlDrinkType.getTabAt(position).select();
        nfiStartTime.setValue(TimeUtils.getString((long) rowBean.getStartEpoch() * 1000, MyTimeUtils.ymdhm, 0, 1));
        nfiEndTime.setValue(TimeUtils.getString((long) (rowBean.getStartEpoch() + rowBean.getDuration()) * 1000, MyTimeUtils.ymdhm, 0, 1));
        nfiCapacity.setValue(StringUtils.getString(R.string.unit_ML_f, rowBean.getAmount()));
        // Times stay editable only for manually entered records; otherwise save ignores the shown
        // text and uses the stored start and duration.
        nfiStartTime.setNfiEnable(rowBean.isManual());
        nfiEndTime.setNfiEnable(rowBean.isManual());
        etDescribe.setText(rowBean.getComment());
    }
}
