/*
 * Creates or edits one medicine record, made of an intake time, a medicine name, a dosage and the
 * base class's free-text note. Name and dosage are typed on a separate SingleInputActivity opened
 * for a result, and onActivityResult sends the returned text by request code into the matching
 * field. Save checks the three fields, then postMedicine sends an add or modify request through
 * the base modifyOrAdd. It modifies only when the inherited rowBean is set. receiveModifyRowBean
 * prefills the form from that rowBean, and a successful modify writes the sent values back into
 * it.
 */
package com.torvolin.smartfeeder.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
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
public class AddModifyMedicineActivity extends AddModifyRecordBaseActivity implements View.OnClickListener {
    private NormalFormItem nfiStartTime;
    private NormalFormItem nfiMedicineName;
    private NormalFormItem nfiDosage;

    /**
     * The two request codes must differ so onActivityResult can tell which field a returned text
     * belongs to.
     */
    private final int REQUEST_CODE_MEDICINE_NAME = 503;
    private final int REQUEST_CODE_DOSAGE = 504;


    @Override
    public void initView() {
        super.initView();
        setToolbarTitle(ResourceUtils.getString(R.string.home_eat_medicine));
        setTvToolbarRight(R.string.save, this);

        nfiStartTime = findViewById(R.id.nfiStartTime);
        nfiMedicineName = findViewById(R.id.nfiMedicineName);
        nfiDosage = findViewById(R.id.nfiDosage);

        nfiStartTime.setOnClickListener(this);
        nfiMedicineName.setOnClickListener(this);
        nfiDosage.setOnClickListener(this);
    }


    @Override
    public void initData(Bundle bundle) {
        // Prefills the intake time with now in the ymdhm format that postMedicine later parses.
        // Name and dosage start empty and must be filled before saving.
        nfiStartTime.setValue(TimeUtils.getNowString(MyTimeUtils.ymdhm));
    }


    @Override
    public void onClick(View view) {
        // Save checks time, name and dosage in that order; the first empty one shows its hint as a
        // toast and stops the save.
        if (view == tvToolbarRight) {
            if (ObjectUtils.isEmpty(nfiStartTime.getValue())) {
                ToastUtils.showShort(R.string.home_take_medicine_time_hint);
                return;
            }
            if (ObjectUtils.isEmpty(nfiMedicineName.getValue())) {
                ToastUtils.showShort(R.string.home_medicine_name_hint);
                return;
            }
            if (ObjectUtils.isEmpty(nfiDosage.getValue())) {
                ToastUtils.showShort(R.string.home_medicine_dosage_hint);
                return;
            }

            // An empty rowBean means this screen got no existing record, so the save creates a new
            // one.
            boolean isAdd = ObjectUtils.isEmpty(rowBean);
            postMedicine(isAdd);
        } else if (view == nfiStartTime) {
            showStartTimePickDialog();
        } else if (view == nfiMedicineName) {
            // Passes the field's current text along so the input screen opens with it and the user
            // can edit rather than retype.
            startToSingleActivity(R.string.home_set_medicine_name, R.string.home_medicine_name_hint,
                    nfiMedicineName.getValue(), REQUEST_CODE_MEDICINE_NAME);
        } else if (view == nfiDosage) {
            startToSingleActivity(R.string.home_set_dosage, R.string.home_medicine_dosage_hint,
                    nfiDosage.getValue(), REQUEST_CODE_DOSAGE);
        }
    }


    /**
     * Sends title, hint, current text and an 80-character limit as extras; the typed text comes
     * back under extra_single_input_result.
     */
    private void startToSingleActivity(int title, int hint, String curText, int requestCode){
        Intent intent = new Intent(this, SingleInputActivity.class);
        intent.putExtra("title", ResourceUtils.getString(title));
        intent.putExtra("hint", ResourceUtils.getString(hint));
        intent.putExtra("extra_single_input_cur_text", curText);
        intent.putExtra("extra_single_input_max_length", 80);
        ActivityUtils.startActivityForResult(this, intent, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled results and null data are ignored; a result with any other request code
        // changes no field.
        if(resultCode == RESULT_OK && ObjectUtils.isNotEmpty(data)){
            String result = data.getStringExtra("extra_single_input_result");
            if(requestCode == REQUEST_CODE_MEDICINE_NAME){
                nfiMedicineName.setValue(result);
            }else if(requestCode == REQUEST_CODE_DOSAGE){
                nfiDosage.setValue(result);
            }
        }
    }

    private void postMedicine(boolean isAdd){
        // The intake time is parsed from the shown text and sent as whole epoch seconds. Name and
        // dosage are sent exactly as displayed.
        final int startEpoch = (int)(TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1)/1000L);
        final String medicineName = nfiMedicineName.getValue();
        final String dosage = nfiDosage.getValue();
        final String comment = etDescribe.getText().toString();

        String taskUrl;
        JSONObject params;
        // Add posts under the current member only; modify also targets the existing record's id.
        if(isAdd){
            taskUrl = Api.addMedicineApi(UserAllData.instance.getCurMemberId());
            params = JsonParamsHelper.addMedicineJson(startEpoch, medicineName, dosage, comment);
        }else{
            taskUrl = Api.modifyMedicineApi(UserAllData.instance.getCurMemberId(), rowBean.getId());
            params = JsonParamsHelper.modifyMedicineJson(startEpoch, medicineName, dosage, comment);
        }
        modifyOrAdd(taskUrl, params,  new ResultCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort(isAdd ? R.string.home_medicine_add_success : R.string.home_medicine_modify_success);
                finish();
                // After a successful modify, rowBean holds the values just sent.
                if(!isAdd){
                    rowBean.setStartEpoch(startEpoch);
                    rowBean.setName(medicineName);
                    rowBean.setDosage(dosage);
                    rowBean.setComment(comment);
                }
            }

            @Override
            public void onError() {
                ToastUtils.showShort( isAdd ? R.string.home_medicine_add_fail : R.string.home_medicine_modify_fail);
            }
        }, isAdd);
    }


    /**
     * Opens at the field's current value and allows times from five years back, 157,680,000,000 ms
     * before now, up to now. The picked millis are written back in ymdhm.
     */
    private void showStartTimePickDialog() {
        new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
            @Override
            public void onChoose(long timeMillis) {
                nfiStartTime.setValue(TimeUtils.getString(timeMillis, MyTimeUtils.ymdhm, 0, 1));
            }
        }).show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiStartTime.getValue(), MyTimeUtils.ymdhm),
                TimeUtils.getNowMills() - 365 * 24 * 60 * 60 * 5 * 1000L,
                TimeUtils.getNowMills());
    }


    @Override
    public void receiveModifyRowBean() {
        // Stored epoch seconds are multiplied by 1000L, which makes the product long, then
        // formatted to match the field's display format.
        String time = TimeUtils.getString(rowBean.getStartEpoch()*1000L, MyTimeUtils.ymdhm, 0, 1);
        String medicineName = rowBean.getName();
        String dosage = rowBean.getDosage();
        String comment = rowBean.getComment();

        nfiStartTime.setValue(time);
        nfiMedicineName.setValue(medicineName);
        nfiDosage.setValue(dosage);
        etDescribe.setText(comment);
    }


    @Override
    public int getContentView() {
        return R.layout.activity_add_modify_medicine;
    }
}
