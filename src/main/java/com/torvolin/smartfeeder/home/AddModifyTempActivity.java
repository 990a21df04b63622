/*
 * Lets the user enter or edit one body-temperature record: a start time picked from a dialog, a
 * Celsius value typed on a separate single-input screen, and a free-text note. initView wires the
 * toolbar save action and both form rows to onClick, which validates the form and then calls
 * postTemp. The temperature row round-trips through startToSingleActivity and onActivityResult.
 * postTemp adds a record when the inherited rowBean is empty and otherwise modifies that record,
 * and receiveModifyRowBean fills the form from rowBean for editing. The form rows hold display
 * strings, so the Celsius suffix is stripped before the value is used as a number.
 */
package com.torvolin.smartfeeder.home;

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
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.base.AddModifyRecordBaseActivity;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.dialog.ChooseTimeDialog;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.json.JSONObject;

public class AddModifyTempActivity extends AddModifyRecordBaseActivity implements View.OnClickListener {

    private NormalFormItem nfiStartTime;
    private NormalFormItem nfiCurrentTemp;

    @Override
    public void initView() {
        super.initView();
        setToolbarTitle(ResourceUtils.getString(R.string.home_body_temp));
        setTvToolbarRight(R.string.save, this);
        nfiStartTime = findViewById(R.id.nfiStartTime);
        nfiCurrentTemp = findViewById(R.id.nfiCurrentTemp);

        nfiStartTime.setOnClickListener(this);
        nfiCurrentTemp.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Defaults the start time to the current minute in the ymdhm pattern, so a new record can
        // be saved without opening the picker.
        nfiStartTime.setValue(TimeUtils.getNowString(MyTimeUtils.ymdhm));
    }

    @Override
    public void onClick(View v) {
        // Checks run in form order, start time before temperature, so only the first empty field
        // is reported. A save with both fields filled chooses add or modify by whether rowBean is
        // empty.
        if (v == tvToolbarRight) {
            if (isEmptyStartTime()) {
                ToastUtils.showShort(R.string.start_time_hint);
            } else if (isEmptyTemp()) {
                ToastUtils.showShort(R.string.home_measure_temp_hint);
            } else {
                postTemp(ObjectUtils.isEmpty(rowBean));
            }
        } else if (v == nfiStartTime) {
            showStartTimePickDialog();
        } else if (v == nfiCurrentTemp) {
            startToSingleActivity();
        }
    }

    /**
     * Opens the numeric input screen seeded with the current value minus the Celsius suffix, so it
     * edits a bare number, and capped at MAX_BODY_TEMP_C. The reply comes back through
     * onActivityResult under REQUEST_CODE_SINGLE_INPUT.
     */
    private void startToSingleActivity() {
        Intent startIntent = new Intent(this, SingleInputActivity.class);
        startIntent.putExtra("title", ResourceUtils.getString(R.string.set_body_temp));
        startIntent.putExtra("hint", ResourceUtils.getString(R.string.home_measure_temp_hint));
        startIntent.putExtra("extra_input_type",
                InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        startIntent.putExtra("extra_single_input_cur_text",
                nfiCurrentTemp.getValue().replace(ResourceUtils.getString(R.string.temperature_c_symbol), ""));
        startIntent.putExtra("extra_single_input_max_value", FuncConstance.MAX_BODY_TEMP_C);
        ActivityUtils.startActivityForResult(this, startIntent, RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK && ObjectUtils.isNotEmpty(data)) {
            String result = data.getStringExtra("extra_single_input_result");
            try {
                // Only a positive parsed value under the matching request code replaces the field,
                // and zero or a negative value leaves it as it was. A null or non-numeric result
                // throws into the catch and clears the field.
                if (Float.parseFloat(result) > 0 && requestCode == RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT) {
                    nfiCurrentTemp.setValue(StringUtils.getString(R.string.temperature_c_symbol_f, result));
                }
            } catch (Exception e) {
                e.printStackTrace();
                nfiCurrentTemp.setValue("");
            }
        }
    }

    private void postTemp(boolean isAdd) {
        // Parses the displayed start time with a zero offset and converts milliseconds to whole
        // seconds before narrowing to int. For example, 1,700,000,000,123 ms gives 1,700,000,000
        // s, which stays below the int limit of about 2.147 billion.
        int startSec = (int) (TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0L, 1) / 1000);
        String temp = nfiCurrentTemp.getValue().replaceAll(ResourceUtils.getString(R.string.temperature_c_symbol), "");
        String describe = etDescribe.getText().toString();

        // Any exception inside this block ends in the format-specification toast and sends
        // nothing, including a temperature string that getPointerFloat rejects.
        try {
            float tempNum = FormatUtils.getPointerFloat(temp, 1);
            String url;
            JSONObject jsonObject;
            // Add posts against the current member only, while modify also needs the id of the
            // record being edited, taken from rowBean.
            if (isAdd) {
                url = Api.addTempApi(UserAllData.instance.getCurMemberId());
                jsonObject = JsonParamsHelper.addTempJson(startSec, tempNum, describe);
            } else {
                url = Api.modifyTempApi(UserAllData.instance.getCurMemberId(), rowBean.getId());
                jsonObject = JsonParamsHelper.modifyTempJson(startSec, tempNum, describe);
            }

            modifyOrAdd(url, jsonObject, new ResultCallback() {
                @Override
                public void onSuccess() {
                    ToastUtils.showShort(isAdd ? R.string.home_temp_add_success : R.string.home_temp_modify_success);
                    finish();
                    // On a successful modify the edited values are copied back into rowBean, so
                    // any other holder of that same object sees the new start time, temperature
                    // and note.
                    if (!isAdd) {
                        rowBean.setStartEpoch(startSec);
                        rowBean.setTemperature(tempNum);
                        rowBean.setComment(describe);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showShort(isAdd ? R.string.home_temp_add_fail : R.string.home_temp_modify_fail);
                }
            }, isAdd);
        } catch (Exception e) {
            ToastUtils.showShort(R.string.home_please_fill_in_the_temp_data_specification);
        }
    }

    private void showStartTimePickDialog() {
        // The picker opens at the current field value and allows times from now minus 5 × 365 ×
        // 86,400,000 ms = 157,680,000,000 ms up to now. A chosen time is written back in the same
        // ymdhm pattern that postTemp parses.
        ChooseTimeDialog chooseTimeDialog = new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
            @Override
            public void onChoose(long mills) {
                String yymmddhhmm = TimeUtils.getString(mills, MyTimeUtils.ymdhm, 0L, 1);
                nfiStartTime.setValue(yymmddhhmm);
            }
        });

        // 可选范围：最近 5 年（按 365 天计）
        chooseTimeDialog.show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiStartTime.getValue(), MyTimeUtils.ymdhm),
                TimeUtils.getNowMills() - 157680000000L,
                TimeUtils.getNowMills());

    }

    @Override
    public void receiveModifyRowBean() {
        // Record times are kept as epoch seconds, so they are multiplied by 1000L before
        // formatting back into the form's pattern. The long multiply avoids overflowing int.
        String startTimeStr = TimeUtils.getString(rowBean.getStartEpoch() * 1000L, MyTimeUtils.ymdhm, 0L, 1);
        String remark = rowBean.getComment();
        // The stored temperature is wrapped in the Celsius format string, so it reads the same as
        // a value returned from the input screen.
        String temp = StringUtils.getString(R.string.temperature_c_symbol_f, rowBean.getTemperature());

        nfiStartTime.setValue(startTimeStr);
        nfiCurrentTemp.setValue(temp);
        etDescribe.setText(remark);
    }

    private boolean isEmptyTemp() {
        return ObjectUtils.isEmpty(nfiCurrentTemp.getValue());
    }

    private boolean isEmptyStartTime() {
        return ObjectUtils.isEmpty(nfiStartTime.getValue());
    }

    @Override
    public int getContentView() {
        return R.layout.activity_add_modify_temp;
    }
}
