/*
 * Lets the user create or edit one growth record: a record time, height, weight and head
 * circumference, plus the inherited description. Each measurement is entered on a separate
 * single-input screen opened for a result. The returned number is shown with its unit text, and
 * that unit is stripped again before the number is reused or sent. On save, every field is checked
 * for emptiness. The numbers are then parsed with fixed precision: 1 decimal for height and head,
 * 2 for weight. The record is posted as an add when rowBean is empty and as a modify otherwise.
 * After a successful modify, rowBean is updated in place.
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
import com.torvolin.smartfeeder.common.dialog.ChooseTimeDialog;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.json.JSONObject;

/**
 * 添加、修改 生长发育
 */
public class AddModifyGrowUpActivity extends AddModifyRecordBaseActivity implements View.OnClickListener {

    /**
     * Each value is held as display text with its unit appended, not as a number.
     */
    private NormalFormItem nfiStartTime, nfiBodyHeight, nfiBodyWeight, nfiHeadCircle;

    /**
     * These request codes tell onActivityResult which field a returned value belongs to.
     */
    private final int REQUEST_CODE_HEIGHT = 503;
    private final int REQUEST_CODE_WEIGHT = 504;
    private final int REQUEST_CODE_HEAD_CIRCLE = 505;

    @Override
    public void initView() {
        super.initView();
        setToolbarTitle(ResourceUtils.getString(R.string.home_grow_up));
        setTvToolbarRight(R.string.save, this);

        nfiStartTime = findViewById(R.id.nfiStartTime);

        nfiBodyHeight = findViewById(R.id.nfiBodyHeight);
        nfiBodyWeight = findViewById(R.id.nfiBodyWeight);
        nfiHeadCircle = findViewById(R.id.nfiHeadCircle);

        nfiStartTime.setOnClickListener(this);
        nfiBodyHeight.setOnClickListener(this);
        nfiBodyWeight.setOnClickListener(this);
        nfiHeadCircle.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        nfiStartTime.setValue(TimeUtils.getNowString(MyTimeUtils.ymdhm));    // 默认记录时间 - 当前时间
    }

    @Override
    public void onClick(View v) {
        if (v == tvToolbarRight) {
            //如果时间为空

            if (ObjectUtils.isEmpty(nfiStartTime.getValue())) {
                ToastUtils.showShort(R.string.home_record_time_hint);
                return;
            }
            //如果身高未填写
            if (ObjectUtils.isEmpty(nfiBodyHeight.getValue())) {
                ToastUtils.showShort(R.string.body_height_hint2);
                return;
            }
            //如果体重未填写
            if (ObjectUtils.isEmpty(nfiBodyWeight.getValue())) {
                ToastUtils.showShort(R.string.body_weight_hint);
                return;
            }
            //如果头围未填写
            if (ObjectUtils.isEmpty(nfiHeadCircle.getValue())) {
                ToastUtils.showShort(R.string.head_circumference_hint2);
                return;
            }
            postGrowUp(ObjectUtils.isEmpty(rowBean));
        } else if (v == nfiStartTime) {
            showStartTimePickDialog();
        } else if (v == nfiBodyHeight) {
            // The unit text is removed so the input screen starts from the bare number; for
            // example, "50.5" followed by the cm unit becomes "50.5".
            startToSingleActivity(R.string.set_body_height, R.string.body_height_hint2,
                    nfiBodyHeight.getValue().replace(ResourceUtils.getString(R.string.unitCM), ""),
                    REQUEST_CODE_HEIGHT, FuncConstance.MAX_BODY_HEIGHT_CM, 1);
        } else if (v == nfiBodyWeight) {
            // Weight allows 2 decimals, which matches the precision that postGrowUp uses when
            // parsing weight.
            startToSingleActivity(R.string.set_body_weight, R.string.body_weight_hint,
                    nfiBodyWeight.getValue().replace(ResourceUtils.getString(R.string.unitKG), ""),
                    REQUEST_CODE_WEIGHT, FuncConstance.MAX_BODY_WEIGHT_KG, 2);
        } else if (v == nfiHeadCircle) {
            startToSingleActivity(R.string.set_head_circumference, R.string.head_circumference_hint2,
                    nfiHeadCircle.getValue().replace(ResourceUtils.getString(R.string.unitCM), ""),
                    REQUEST_CODE_HEAD_CIRCLE, FuncConstance.MAX_HEAD_CIRCLE_CM, 1);
        }
    }

    /**
     * 开始跳转到单输入框界面（小数输入，限制最大值与小数位数）
     */
    private void startToSingleActivity(int title, int strHint, String curContent, int requestCode, int maxValue, int maxPointer) {
        // maxValue and maxPointer are forwarded as extras along with the current text. The answer
        // comes back under extra_single_input_result in onActivityResult.
        Intent intent = new Intent(this, SingleInputActivity.class);
        intent.putExtra("title", ResourceUtils.getString(title));
        intent.putExtra("hint", ResourceUtils.getString(strHint));
        // Digits with a decimal point are allowed, and there is no signed flag.
        intent.putExtra("extra_input_type", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        intent.putExtra("extra_single_input_cur_text", curContent);
        intent.putExtra("extra_single_input_max_value",maxValue);
        intent.putExtra("extra_single_input_max_pointer",maxPointer);
        ActivityUtils.startActivityForResult(AddModifyGrowUpActivity.this, intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled result or a null Intent leaves every field unchanged.
        if (resultCode == RESULT_OK && ObjectUtils.isNotEmpty(data)) {
            String result = data.getStringExtra("extra_single_input_result");
            try {
                // parseFloat throws for null or non-numeric text. The catch below then clears
                // whichever field the request code names.
                float num = Float.parseFloat(result);
                // Zero or negative numbers are ignored, so the field keeps its previous value
                // instead of being cleared.
                if (num > 0) {
                    if (requestCode == REQUEST_CODE_HEIGHT) {
                        // The returned text, not num, is placed into the unit format, so the value
                        // shows exactly as typed, for example "52.50".
                        nfiBodyHeight.setValue(StringUtils.getString(R.string.unitCM_f, result));
                    } else if (requestCode == REQUEST_CODE_WEIGHT) {
                        nfiBodyWeight.setValue(StringUtils.getString(R.string.unitKG_f, result));
                    } else if (requestCode == REQUEST_CODE_HEAD_CIRCLE) {
                        nfiHeadCircle.setValue(StringUtils.getString(R.string.unitCM_f, result));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (requestCode == REQUEST_CODE_HEIGHT) {
                    nfiBodyHeight.setValue("");
                } else if (requestCode == REQUEST_CODE_WEIGHT) {
                    nfiBodyWeight.setValue("");
                } else if (requestCode == REQUEST_CODE_HEAD_CIRCLE) {
                    nfiHeadCircle.setValue("");
                }
            }
        }
    }


    /**
     * 提交或修改生长发育记录
     */
    private void postGrowUp(boolean isAdd) {

        int startSec = (int) (TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0L, 1) / 1000L);
        // replaceAll reads the unit text as a regular expression, while onClick strips it with
        // replace, which matches literally.
        String strHeight = nfiBodyHeight.getValue().replaceAll(ResourceUtils.getString(R.string.unitCM), "");
        String strWeight = nfiBodyWeight.getValue().replaceAll(ResourceUtils.getString(R.string.unitKG), "");
        String strHeadCircle = nfiHeadCircle.getValue().replaceAll(ResourceUtils.getString(R.string.unitCM), "");
        String comment = etDescribe.getText().toString();

        try {
            // getPointerFloat is given 1, 2 and 1, the same counts sent as maxPointer to the input
            // screens.
            float height = FormatUtils.getPointerFloat(strHeight, 1);
            float weight = FormatUtils.getPointerFloat(strWeight, 2);
            float headCircle = FormatUtils.getPointerFloat(strHeadCircle, 1);
            // Body mass has no field on this screen and is always sent as 0, in both add and
            // modify.
            float bodyMass = 0f;
            String api;
            JSONObject json;
            if (isAdd) {
                api = Api.addGrowUpApi(UserAllData.instance.getCurMemberId());
                json = JsonParamsHelper.addGrowUpJson(startSec, height, weight, headCircle, bodyMass, comment);
            } else {
                api = Api.modifyGrowUpApi(UserAllData.instance.getCurMemberId(), rowBean.getId());
                json = JsonParamsHelper.modifyGrowUpJson(startSec, height, weight, headCircle, bodyMass, comment);
            }
            modifyOrAdd(api, json, new ResultCallback() {
                @Override
                public void onSuccess() {
                    ToastUtils.showShort(isAdd ? R.string.home_grow_up_add_success : R.string.home_grow_up_modify_success);
                    finish();
                    // Only edit mode has a rowBean. The parsed values, not the display text, are
                    // copied into it after a successful modify.
                    if (!isAdd) {
                        rowBean.setStartEpoch(startSec);
                        rowBean.setHeight(height);
                        rowBean.setWeight(weight);
                        rowBean.setHeadCircumference(headCircle);
                        rowBean.setComment(comment);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.showShort(isAdd ? R.string.home_grow_up_add_fail : R.string.home_grow_up_modify_fail);
                }
            }, isAdd);
        } catch (Exception ex) {
            // Any exception thrown while converting the values or building the request lands here.
            // A toast is shown and nothing is sent.
            ToastUtils.showShort(R.string.home_please_fill_in_the_growth_data_specification);
        }
    }

    /**
     * 显示开始时间选择框（可选范围：最近五年）
     */
    private void showStartTimePickDialog() {
        // The picker allows the last 157680000000 ms, which is 5 × 365 days, up to now, and it
        // starts at the time currently shown.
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

        // Epoch seconds are multiplied by 1000 to get milliseconds before formatting.
        String startTime = TimeUtils.getString(rowBean.getStartEpoch() * 1000L, MyTimeUtils.ymdhm, 0L, 1);
        String desc = rowBean.getComment();

        // The unit formats match those used in onActivityResult, so the unit stripping in onClick
        // and postGrowUp also works on values loaded here.
        String height = StringUtils.getString(R.string.unitCM_f, rowBean.getHeight());
        String weight = StringUtils.getString(R.string.unitKG_f, rowBean.getWeight());
        String headCircle = StringUtils.getString(R.string.unitCM_f, rowBean.getHeadCircumference());

        nfiStartTime.setValue(startTime);
        nfiBodyHeight.setValue(height);
        nfiBodyWeight.setValue(weight);
        nfiHeadCircle.setValue(headCircle);
        etDescribe.setText(desc);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_add_modify_grow_up;
    }
}
