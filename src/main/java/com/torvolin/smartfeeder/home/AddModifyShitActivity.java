/*
 * Form screen that creates or edits one record for the current member, holding a time, a shape, a
 * color and a free-text description. The save button checks that a time is set, then postShit
 * builds an add or a modify URL and JSON body and submits them through the inherited modifyOrAdd.
 * Add mode is chosen when rowBean is empty. Otherwise receiveModifyRowBean fills the form from
 * rowBean, and a successful save writes the values back into it. Color changes go through
 * onCheckedChanged, which tracks the enlarged button in rbShitColorPreCheck so that only it
 * shrinks when another is picked.
 */
package com.torvolin.smartfeeder.home;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RadioButton;

import com.blankj.utilcode.util.ConvertUtils;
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
import com.torvolin.smartfeeder.common.widget.XRadioGroup;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.json.JSONObject;

public class AddModifyShitActivity extends AddModifyRecordBaseActivity implements View.OnClickListener, XRadioGroup.OnCheckedChangeListener {

    private NormalFormItem nfiStartTime;
    private XRadioGroup rgShitShape, rgShitColor;
    /**
     * The color button currently drawn enlarged; it is null until the first onCheckedChanged call,
     * which sets it without shrinking anything.
     */
    private RadioButton rbShitColorPreCheck;

    //动画参数
    private float COLOR_RB_MAX_SCALE = 1.3f;
    /**
     * The buttons animate between a resting scale of 1.0 and MAX_SCALE 1.3 (1.0 + 0.3), so
     * MAX_SCALE and SCALE_DELTA must be changed together.
     */
    private float COLOR_RB_SCALE_DELTA = 0.3f;
    /**
     * Elevation runs between 0 and 6dp, converted to pixels once when the activity is constructed.
     */
    private float COLOR_RB_MAX_ELEVATION = ConvertUtils.dp2px(6);
    /**
     * Alpha runs between 0.5 (resting) and 1.0 (selected).
     */
    private float COLOR_RB_ALPHA = 0.5f;

    @Override
    public int getContentView() {
        return R.layout.activity_add_modify_shit;
    }

    @Override
    public void initView() {
        super.initView();

        setToolbarTitle(ResourceUtils.getString(R.string.home_shit));
        setTvToolbarRight(R.string.save, this);
        nfiStartTime = findViewById(R.id.nfiStartTime);
        rgShitShape = findViewById(R.id.rgShitShape);
        rgShitColor = findViewById(R.id.rgShitColor);

        rgShitShape.check(R.id.rbShitShape1);

        nfiStartTime.setOnClickListener(this);
        rgShitColor.setOnCheckedChangeListener(this);

        // Calls the listener by hand so color 1 starts enlarged and rbShitColorPreCheck is set. A
        // later check of the same id then returns early instead of animating again.
        onCheckedChanged(rgShitColor, R.id.rbShitColor1);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Default time is now at minute precision; editing an existing record replaces it in
        // receiveModifyRowBean.
        nfiStartTime.setValue(TimeUtils.getNowString(MyTimeUtils.ymdhm));

        rgShitShape.check(R.id.rbShitShape1);
        rgShitColor.check(R.id.rbShitColor1);
    }

    @Override
    public void onClick(View v) {
        if(v==tvToolbarRight){
            if(ObjectUtils.isEmpty(nfiStartTime.getValue())){
                ToastUtils.showShort(R.string.start_time_hint);
                return;
            }
            // An empty rowBean means no record was passed in, so the save is an add; otherwise it
            // modifies rowBean's record.
            postShit(ObjectUtils.isEmpty(rowBean));
        }else if(v==nfiStartTime){
            showStartTimePickDialog();
        }
    }

    private void showStartTimePickDialog(){
        final ChooseTimeDialog chooseTimeDialog = new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
            @Override
            public void onChoose(long timeMills) {
                // A zero time span formats the chosen instant unchanged with the minute-precision
                // pattern.
                String result = TimeUtils.getString(timeMills, MyTimeUtils.ymdhm, 0, 1);
                nfiStartTime.setValue(result);
            }
        });
        // The picker opens at the field's current time and allows now minus 5*365 days (leap days
        // not counted) up to now.
        chooseTimeDialog.show("yyyy-MM-dd HH:mm", MyTimeUtils.getMills(nfiStartTime.getValue(), MyTimeUtils.ymdhm),
                //允许选择5年前至当前时间
                TimeUtils.getNowMills()-5*365*24*3600*1000L,
                TimeUtils.getNowMills());
    }

    private void postShit(final boolean add){
        // Parses the field back to epoch milliseconds and divides to whole seconds in an int.
        // Seconds are always 0 because the pattern stops at minutes.
        int stamp = (int)(TimeUtils.getMillis(nfiStartTime.getValue(), MyTimeUtils.ymdhm, 0, 1)/1000);
        // Sends the checked button's label text, not its id. receiveModifyRowBean maps that text
        // back to a button.
        final String shape = ((RadioButton)(findViewById(rgShitShape.getCheckedRadioButtonId()))).getText().toString();
        final String color = ((RadioButton)(findViewById(rgShitColor.getCheckedRadioButtonId()))).getText().toString();
        final String describe = etDescribe.getText().toString();

        String api;
        JSONObject jsonObject;
        if(add){
            api = Api.addShitApi(UserAllData.instance.getCurMemberId());
            jsonObject = JsonParamsHelper.addShitJson(stamp, shape, color, describe);
        }else{
            api = Api.modifyShitApi(UserAllData.instance.getCurMemberId(), rowBean.getId());
            jsonObject = JsonParamsHelper.modifyShitJson(stamp, shape, color, describe);
        }

        modifyOrAdd(api, jsonObject, new ResultCallback() {
            @Override
            public void onSuccess() {
                // Both the toast and the rowBean update branch on the same add flag captured at
                // call time.
                ToastUtils.showShort(add? R.string.home_shit_add_success : R.string.home_shit_modify_success);

                finish();

                // When editing, copies the submitted values into rowBean, including the seconds
                // stamp, so it matches what was sent.
                if(!add){
                    rowBean.setStartEpoch(stamp);
                    rowBean.setShape(shape);
                    rowBean.setColor(color);
                    rowBean.setComment(describe);
                }
            }

            @Override
            public void onError() {
                ToastUtils.showShort(add? R.string.home_shit_add_fail : R.string.home_shit_modify_fail);
            }
        }, add);
    }

    /**
     * 缩小
     */
    private void animateDown(View view){
        // Over 100 ms with acceleration, value runs 0 to 1, taking elevation 6dp to 0, scale 1.3
        // to 1.0 and alpha 1.0 to 0.5. For example, at value 0.5 the scale is 1.15 and the alpha
        // is 0.75.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(100);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                view.getElevation();
                view.setElevation(COLOR_RB_MAX_ELEVATION-COLOR_RB_MAX_ELEVATION*value);
                view.setScaleX(COLOR_RB_MAX_SCALE-COLOR_RB_SCALE_DELTA*value);
                view.setScaleY(COLOR_RB_MAX_SCALE-COLOR_RB_SCALE_DELTA*value);
                view.setAlpha(1-COLOR_RB_ALPHA*value);
            }
        });
        valueAnimator.start();
    }

    /**
     * 放大
     */
    private void animateUp(View view){
        // The reverse of animateDown: elevation 0 to 6dp, scale 1.0 to 1.3 and alpha 0.5 to 1.0,
        // also over 100 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(100);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                view.setElevation(COLOR_RB_MAX_ELEVATION*value);
                view.setScaleX(1+COLOR_RB_SCALE_DELTA*value);
                view.setScaleY(1+COLOR_RB_SCALE_DELTA*value);
                view.setAlpha(COLOR_RB_ALPHA+COLOR_RB_ALPHA*value);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onCheckedChanged(XRadioGroup group, int checkedId) {
        // The group argument is not read; this listener is only registered on rgShitColor, so
        // checkedId is always a color button.
        RadioButton rbNow = findViewById(checkedId);
        if(ObjectUtils.isEmpty(rbShitColorPreCheck)){
            rbShitColorPreCheck = rbNow;
            animateUp(findViewById(checkedId));
        }else{
            // Re-selecting the enlarged button does nothing, so it is not grown past its current
            // scale again.
            if(rbShitColorPreCheck.getId() == checkedId) return;
            // Shrinks the old selection before recording and growing the new one, so exactly one
            // button stays enlarged.
            animateDown(rbShitColorPreCheck);
            rbShitColorPreCheck = rbNow;
            animateUp(findViewById(checkedId));
        }
    }

    @Override
    public void receiveModifyRowBean() {
        // Stored seconds are multiplied by 1000L so the product is computed as a long and does not
        // overflow int.
        String startTime = TimeUtils.getString(rowBean.getStartEpoch()*1000L, MyTimeUtils.ymdhm, 0, 1);
        // Matches the stored label against each shape string in turn. A value matching none of
        // them, such as text saved in another language, falls back to shape 1.
        int shapeRes = R.id.rbShitShape1;
        if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_shape1), rowBean.getShape()))
            shapeRes = R.id.rbShitShape1;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_shape2), rowBean.getShape()))
            shapeRes = R.id.rbShitShape2;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_shape3), rowBean.getShape()))
            shapeRes = R.id.rbShitShape3;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_shape4), rowBean.getShape()))
            shapeRes = R.id.rbShitShape4;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_shape5), rowBean.getShape()))
            shapeRes = R.id.rbShitShape5;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_shape6), rowBean.getShape()))
            shapeRes = R.id.rbShitShape6;

        // Color uses the same text-to-button mapping, with the same fallback to color 1.
        int colorRes = R.id.rbShitColor1;
        if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_color1), rowBean.getColor()))
            colorRes = R.id.rbShitColor1;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_color2), rowBean.getColor()))
            colorRes = R.id.rbShitColor2;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_color3), rowBean.getColor()))
            colorRes = R.id.rbShitColor3;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_color4), rowBean.getColor()))
            colorRes = R.id.rbShitColor4;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_color5), rowBean.getColor()))
            colorRes = R.id.rbShitColor5;
        else if (TextUtils.equals(ResourceUtils.getString(R.string.home_shit_color6), rowBean.getColor()))
            colorRes = R.id.rbShitColor6;

        String describe = rowBean.getComment();
        nfiStartTime.setValue(startTime);
        rgShitShape.check(shapeRes);
        // Checking the color here goes through onCheckedChanged when the group reports the change,
        // shrinking the default color 1 and growing the stored one.
        rgShitColor.check(colorRes);
        etDescribe.setText(describe);
    }
}
