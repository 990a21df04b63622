/*
 * Form screen that creates or edits one record holding a time, a name and a description for the
 * current member. Saving requires both the time and the name to be non-empty. It then posts
 * through the inherited modifyOrAdd, adding when rowBean is empty and modifying rowBean's record
 * otherwise. For an existing record, receiveModifyRowBean fills the fields from rowBean, and a
 * successful modify writes the submitted values back into it.
 */
package com.torvolin.smartfeeder.home;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

public class AddModifySideDishActivity extends AddModifyRecordBaseActivity implements View.OnClickListener {

    private NormalFormItem nfiStartTime;
    private EditText etSideDishName;

    @Override
    public int getContentView() {
        return R.layout.activity_add_modify_side_dish;
    }

    @Override
    public void initView() {
        super.initView();

        setToolbarTitle(ResourceUtils.getString(R.string.home_side_dish));
        setTvToolbarRight(R.string.save, this);
        nfiStartTime = findViewById(R.id.nfiStartTime);
        etSideDishName = findViewById(R.id.etSideDishName);
        nfiStartTime.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Default time is now at minute precision; an existing record's time replaces it in
        // receiveModifyRowBean.
        nfiStartTime.setValue(TimeUtils.getNowString(MyTimeUtils.ymdhm));
    }

    @Override
    public void onClick(View v) {
        if(v==tvToolbarRight){
            if(ObjectUtils.isEmpty(nfiStartTime.getValue())){
                ToastUtils.showShort(R.string.home_side_dish_time_hint);
                return;
            }
            String name = etSideDishName.getText().toString();
            // The name is checked for emptiness only; whitespace-only text passes.
            if(ObjectUtils.isEmpty(name)){
                ToastUtils.showShort(R.string.home_side_dish_name_hint);
                return;
            }
            // No rowBean means add; otherwise the save modifies rowBean's record.
            postSideDish(ObjectUtils.isEmpty(rowBean));
        }else if(v==nfiStartTime){
            showStartTimePickDialog();
        }
    }

    private void showStartTimePickDialog(){
        final ChooseTimeDialog chooseTimeDialog = new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
            @Override
            public void onChoose(long timeMills) {
                String result = TimeUtils.getString(timeMills, MyTimeUtils.ymdhm, 0, 1);
                nfiStartTime.setValue(result);
            }
        });
        // The picker starts at the field's current value and allows now minus 5*365 days (leap
        // days not counted) up to now.
        chooseTimeDialog.show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiStartTime.getValue(), MyTimeUtils.ymdhm),
                //允许选择5年前至当前时间
                TimeUtils.getNowMills()-5*365*24*3600*1000L,
                TimeUtils.getNowMills());
    }

    private void postSideDish(final boolean add){
        // Epoch seconds as an int, taken from the minute-precision field, so seconds are always 0.
        int stamp = (int)(TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1)/1000);
        final String name = etSideDishName.getText().toString();
        final String describe = etDescribe.getText().toString();

        String api;
        JSONObject json;
        if(add){
            api = Api.addSideDishApi(UserAllData.instance.getCurMemberId());
            json = JsonParamsHelper.addSideDishJson(stamp, name, describe);
        }else{
            api = Api.modifySideDishApi(UserAllData.instance.getCurMemberId(), rowBean.getId());
            json = JsonParamsHelper.modifySideDishJson(stamp, name, describe);
        }
        modifyOrAdd(api, json, new ResultCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort(add ? R.string.home_side_dish_add_success : R.string.home_side_dish_modify_success);
                // The name is stored in rowBean's diet field, the same one receiveModifyRowBean
                // reads.
                finish();

                // Only modify mode updates rowBean, since add mode has none.
                if(!add){
                    rowBean.setStartEpoch(stamp);
                    rowBean.setDiet(name);
                    rowBean.setComment(describe);
                }
            }

            @Override
            public void onError() {
                ToastUtils.showShort(add ? R.string.home_side_dish_add_fail : R.string.home_side_dish_modify_fail);
            }
        }, add);
    }

    @Override
    public void receiveModifyRowBean() {
        // Stored seconds times 1000L gives milliseconds as a long, formatted back to the minute
        // pattern.
        String startTime = TimeUtils.getString(rowBean.getStartEpoch()*1000L, MyTimeUtils.ymdhm, 0, 1);
        String name = rowBean.getDiet();
        String describe = rowBean.getComment();
        nfiStartTime.setValue(startTime);
        etSideDishName.setText(name);
        etDescribe.setText(describe);
    }
}
