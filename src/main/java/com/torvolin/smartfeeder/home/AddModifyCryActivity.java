/*
 * Lets the user create or edit one cry record, made of a start time chosen in a picker and a
 * required description, which is sent through the inherited modifyOrAdd. The mode is chosen at
 * save time: with no rowBean the add API and add JSON are used, otherwise the modify API with the
 * record's id. In edit mode, receiveModifyRowBean fills the form from rowBean. After a successful
 * modify, that same rowBean object takes the new time and comment. initView must run before
 * initData and onClick, because both use the views it looks up.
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

/*
 * 添加、修改哭啼
 */
public class AddModifyCryActivity extends AddModifyRecordBaseActivity implements View.OnClickListener {

    private NormalFormItem nfiStartTime;

    @Override
    public void initView() {
        super.initView();
        setToolbarTitle(ResourceUtils.getString(R.string.home_cry));
        setTvToolbarRight(R.string.save, this);

        nfiStartTime = findViewById(R.id.nfiStartTime);
        nfiStartTime.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The ymdhm pattern is also used when postCry parses this text and when the picker formats
        // its result, so the string round-trips between them.
        nfiStartTime.setValue(TimeUtils.getNowString(MyTimeUtils.ymdhm));    // 默认哭啼时间 - 当前时间
    }

    @Override
    public void onClick(View v) {
        // tvToolbarRight is the save button that initView wires to this listener through
        // setTvToolbarRight.
        if (v == tvToolbarRight) {
            //如果时间为空
            if (ObjectUtils.isEmpty(nfiStartTime.getValue())) {
                ToastUtils.showShort(R.string.start_time_hint);
                return;
            }
            if (ObjectUtils.isEmpty(etDescribe.getText())) {
                ToastUtils.showShort(R.string.home_please_add_describe);
                return;
            }
            // An empty rowBean means no record was passed in for editing, so the save is an add.
            postCry(ObjectUtils.isEmpty(rowBean));
        } else if (v == nfiStartTime) {
            showStartTimePickDialog();
        }
    }

    /**
     * 提交或修改哭啼
     */
    private void postCry(boolean isAdd) {

        // The text has minute precision, so the milliseconds are a whole number of minutes and
        // dividing by 1000 gives seconds; for example 120000 ms becomes 120.
        int startSec = (int) (TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0L, 1) / 1000L);
        String comment = etDescribe.getText().toString();

        String api;
        JSONObject json;
        if (isAdd) {
            api = Api.addCryApi(UserAllData.instance.getCurMemberId());
            json = JsonParamsHelper.addCryJson(startSec, comment);
        } else {
            api = Api.modifyCryApi(UserAllData.instance.getCurMemberId(), rowBean.getId());
            json = JsonParamsHelper.modifyCryJson(startSec, comment);
        }
        modifyOrAdd(api, json, new ResultCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort(isAdd ? R.string.home_cry_add_success : R.string.home_cry_modify_success);
                finish();
                // Only edit mode has a rowBean; updating it in place makes the record object match
                // what was just sent.
                if (!isAdd) {
                    rowBean.setStartEpoch(startSec);
                    rowBean.setComment(comment);
                }
            }

            @Override
            public void onError() {
                ToastUtils.showShort(isAdd ? R.string.home_cry_add_fail : R.string.home_cry_modify_fail);
            }
        }, isAdd);

    }

    /**
     * 显示开始时间选择框（可选范围：最近五年）
     */
    private void showStartTimePickDialog() {
        // The range is 157680000000 ms, which is 1825 days, or 5 × 365 days with no leap days,
        // ending now. The preselected time is the one currently shown.
        new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
            @Override
            public void onChoose(long timestamp) {
                String time = TimeUtils.getString(timestamp, MyTimeUtils.ymdhm, 0L, 1);
                nfiStartTime.setValue(time);
            }
        }).show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiStartTime.getValue(), MyTimeUtils.ymdhm),
                TimeUtils.getNowMills() - 157680000000L, TimeUtils.getNowMills());
    }

    @Override
    public void receiveModifyRowBean() {

        // Stored epoch seconds are turned into milliseconds before formatting; for example 60
        // becomes 60000.
        String startTime = TimeUtils.getString(rowBean.getStartEpoch() * 1000L, MyTimeUtils.ymdhm, 0L, 1);
        String desc = rowBean.getComment();

        nfiStartTime.setValue(startTime);
        etDescribe.setText(desc);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_add_modify_cry;
    }
}
