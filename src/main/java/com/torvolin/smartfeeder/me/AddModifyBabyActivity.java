/*
 * Creates a new baby profile or edits and deletes an existing one, choosing the mode in initData
 * by whether the index passed in the intent resolves to a member in UserAllData. Form values live
 * only as display strings in the NormalFormItem rows, which are filled by SingleInputActivity
 * results, picker dialogs and, in edit mode, initUpdateData. getUpdateOrAddJson strips the units
 * from those strings and converts them back into request fields. Adding or saving sends the JSON
 * first and only on success moves on to updatePortrait, whose every branch ends in
 * finishAndNotifyRefresh. That method hides the loading indicator, broadcasts a refresh event over
 * EventBus, and either closes the screen or, after an add, reveals the panel offering to add a
 * device for the new baby.
 */
package com.torvolin.smartfeeder.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.bean.DataPickChooseBean;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.dialog.ChooseTimeDialog;
import com.torvolin.smartfeeder.common.dialog.DataPickDialog;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.CacheFileUtils;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.GlideUtils;
import com.torvolin.smartfeeder.common.utils.MatcherUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.PictureUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.me.bean.AddbabyBean;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;
import com.torvolin.smartfeeder.usermanagement.data.UserData;
import com.torvolin.smartfeeder.usermanagement.response.PortraitModifyResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 添加修改宝宝
 */
public class AddModifyBabyActivity extends BaseActivity implements View.OnClickListener {

    //宝宝出生周数中天数最小值：0天
    private static final int BIRTH_DAY_MIN = 0;
    //宝宝出生周数中天数最大值：6天
    private static final int BIRTH_DAY_MAX = 6;
    //宝宝出生周数最小岁数:20周
    private static final int BIRTH_WEEK_MIN = 20;
    //宝宝出生周数最大岁数：43周
    private static final int BIRTH_WEEK_MAX = 43;
    //宝宝身高最小值：20CM
    private static final int BODY_HEIGHT_MIN = 20;
    //宝宝身高最大值：90CM
    private static final int BODY_HEIGHT_MAX = 90;
    //头圈选择范围，最小：20CM
    private static final int HEAD_CIRCLE_MIN = 20;
    //头圈选择范围，最大：70CM
    private static final int HEAD_CIRCLE_MAX = 70;

    /**
     * Request codes onActivityResult uses to tell which SingleInputActivity reply came back; both
     * replies carry their text under the same extra key, so only the code tells them apart.
     */
    private static final int REQUEST_CODE_SINGLE_INPUT_NICKNAME = 503;
    private static final int REQUEST_CODE_SINGLE_INPUT_WEIGHT = 504;

    /**
     * Operation kinds passed through updatePortrait to finishAndNotifyRefresh; only TYPE_ADD keeps
     * the screen open, and every other value closes it.
     */
    final int TYPE_ADD = 1;
    final int TYPE_MODIFY = 2;
    final int TYPE_DELETE = 3;

    /**
     * Views bound in initView; each clickable one is routed to this activity's onClick, which
     * matches the clicked view by identity.
     */
    private RelativeLayout rlPortrait;
    private CircleImageView civPortrait;
    private NormalFormItem nfiNickName;
    private NormalFormItem nfiBabyBirth;
    private NormalFormItem nfiBabyGender;
    private NormalFormItem nfiBabyWeight;
    private NormalFormItem nfiBabyHeight;
    private NormalFormItem nfiBabyBirthWeeks;
    private NormalFormItem nfiBabyHeadCircle;

    //添加或删除宝宝
    private TextView tvAddOrDelBaby;
    //添加成功后才显示
    private ConstraintLayout clAfterAdd;
    /**
     * Buttons inside clAfterAdd: tvAddOnce opens device setup for the newly added baby, tvIgnore
     * just closes the screen.
     */
    private TextView tvAddOnce;
    private TextView tvIgnore;
    //当前编辑的头像文件
    private File portraitFile;
    //新添加宝宝完成，返回的数据
    private AddbabyBean.DataBean addBabyDataBean;
    //选择器数据
    private List<DataPickChooseBean> babyBirthWeeksChooseData = new ArrayList<>();
    /**
     * Each list holds one DataPickChooseBean per picker column, built by initChooseData; the
     * birth-weeks list has two columns (weeks, then days), the others have one.
     */
    private List<DataPickChooseBean> genderChooseData = new ArrayList<>();
    private List<DataPickChooseBean> bodyHeightChooseData = new ArrayList<>();
    private List<DataPickChooseBean> headCircleChooseData = new ArrayList<>();

    /**
     * Picker dialogs are created on first use and then reused, so reopening one does not rebuild
     * it.
     */
    private DataPickDialog dialogChooseWeekDays;
    private DataPickDialog dialogChooseGender;
    private DataPickDialog dialogChooseBodyHeight;
    private DataPickDialog dialogChooseBodyHeadCircle;
    //当前选择修改的宝宝，没有则表示新增
    private MembersBean updateMembersBean;


    @Override
    public int getContentView() {
        return R.layout.activity_me_add_baby;
    }

    @Override
    public void initView() {

        rlPortrait = findViewById(R.id.rlBabyPortrait);
        civPortrait = findViewById(R.id.civBabyPortrait);
        nfiNickName = findViewById(R.id.nfiNickName);
        nfiBabyBirth = findViewById(R.id.nfiBabyBirth);
        nfiBabyGender = findViewById(R.id.nfiBabyGender);
        nfiBabyWeight = findViewById(R.id.nfiBabyWeight);
        nfiBabyHeight = findViewById(R.id.nfiBabyHeight);
        nfiBabyBirthWeeks = findViewById(R.id.nfiBabyBirthWeeks);
        nfiBabyHeadCircle = findViewById(R.id.nfiBabyHeadCircle);
        tvAddOrDelBaby = findViewById(R.id.tvBabyAddOrDel);

        clAfterAdd = findViewById(R.id.clAfterAdd);
        tvAddOnce = findViewById(R.id.tvAddOnce);
        tvIgnore = findViewById(R.id.tvIgnore);

        // tvToolbarRight is not registered here; it gets this listener only in initData through
        // setTvToolbarRight, and only in edit mode.
        rlPortrait.setOnClickListener(this);
        nfiNickName.setOnClickListener(this);
        nfiBabyBirth.setOnClickListener(this);
        nfiBabyGender.setOnClickListener(this);
        nfiBabyWeight.setOnClickListener(this);
        nfiBabyHeight.setOnClickListener(this);
        nfiBabyBirthWeeks.setOnClickListener(this);
        nfiBabyHeadCircle.setOnClickListener(this);

        tvAddOrDelBaby.setOnClickListener(this);

        tvAddOnce.setOnClickListener(this);
        tvIgnore.setOnClickListener(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Picker data is built before the mode is decided, so both modes open the same dialogs.
        initChooseData();

        // -1 is both the default for a missing extra and the value add() passes; whatever
        // getMemberByIndex returns for it, an empty result selects add mode below.
        int index = getIntent().getIntExtra("extra_long_data", -1);
        updateMembersBean = UserAllData.instance.getMemberByIndex(index);
        // In add mode the bottom button creates the baby; in edit mode it deletes, and saving
        // moves to the toolbar's right-hand button, so the two actions never share a control.
        if (ObjectUtils.isEmpty(updateMembersBean)) {
            //add
            tvAddOrDelBaby.setText(R.string.me_baby_add_baby);
            setToolbarTitle(ResourceUtils.getString(R.string.me_baby_add_baby));
        } else {
            //modify
            tvAddOrDelBaby.setText(R.string.me_baby_delete);
            setToolbarTitle(ResourceUtils.getString(R.string.me_baby_info));
            setTvToolbarRight(R.string.save, this);
            initUpdateData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled input leaves the rows unchanged; the request code picks which row receives
        // the returned text.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SINGLE_INPUT_NICKNAME && ObjectUtils.isNotEmpty(data)) {
                 String inputStr = data.getStringExtra("extra_single_input_result");
                nfiNickName.setValue(inputStr);
            } else if (requestCode == REQUEST_CODE_SINGLE_INPUT_WEIGHT && ObjectUtils.isNotEmpty(data)) {
                String weightStr = data.getStringExtra("extra_single_input_result");
                // The weight row stores the value with its kilogram unit through unitKG_f, and an
                // empty reply clears the row instead of showing a bare unit; onClick and
                // getUpdateOrAddJson strip the unit again.
                weightStr = ObjectUtils.isNotEmpty(weightStr) ? StringUtils.getString(R.string.unitKG_f, weightStr) : "";
                nfiBabyWeight.setValue(weightStr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rlPortrait) {
            PictureUtils.choosePortraitForActivity(this);
        } else if (v == nfiNickName) {
            //参数：最大12个字符
            Intent intent = new Intent(this, SingleInputActivity.class);
            intent.putExtra("title"
                    , ResourceUtils.getString(R.string.setting_nick_name));
            intent.putExtra("hint"
                    , ResourceUtils.getString(R.string.hint_input_nick_name));
            intent.putExtra("extra_single_input_cur_text"
                    , nfiNickName.getValue());
            intent.putExtra("extra_single_input_max_length"
                    , FuncConstance.MAX_NICK_NAME_LENGTH);
            ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_SINGLE_INPUT_NICKNAME);
        } else if (v == nfiBabyBirth) {
            showDialogChooseBirth();
        } else if (v == nfiBabyGender) {
            showDialogChooseGender();
        } else if (v == nfiBabyWeight) {
            //参数：输入类型：小数，最大100KG，两个小数
            Intent intent = new Intent(this, SingleInputActivity.class);
            intent.putExtra("title"
                    , ResourceUtils.getString(R.string.set_body_weight));
            intent.putExtra("hint"
                    , ResourceUtils.getString(R.string.body_weight_hint));
            intent.putExtra("extra_input_type"
                    , InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The row shows the weight with its unit text, so the unit is removed before the bare
            // number is handed back to the input screen for editing; the max value and two-decimal
            // extras limit what that screen may return.
            String weightStr = nfiBabyWeight.getValue().replace(ResourceUtils.getString(R.string.unitKG), "");
            intent.putExtra("extra_single_input_cur_text"
                    , weightStr);
            intent.putExtra("extra_single_input_max_value"
                    , FuncConstance.MAX_BODY_WEIGHT_KG);
            intent.putExtra("extra_single_input_max_pointer"
                    , 2);
            ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_SINGLE_INPUT_WEIGHT);
        } else if (v == nfiBabyHeight) {
            showDialogChooseBodyHeight();
        } else if (v == nfiBabyHeadCircle) {
            showDialogChooseHeadCircle();
        } else if (v == nfiBabyBirthWeeks) {
            showDialogChooseWeekDays();
        } else if (v == tvAddOrDelBaby) {
            //添加或 删除 宝宝
            if (ObjectUtils.isEmpty(updateMembersBean)) {
                if (checkBlankEmptyData()) {
                    addBaby();
                }
            } else {
                deleteBaby();
            }
        } else if (v == tvToolbarRight) {
            //修改宝宝信息
            if (checkBlankEmptyData()) {
                modifyBaby();
            }
        } else if (v == tvAddOnce) {
            //添加设备
            addDevice();
        } else if (v == tvIgnore) {
            //不添加
            finish();
        }
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // A chosen picture is sent to cropping first; a successful crop is shown at once from the
        // crop cache path and then compressed, and the compressed file is what updatePortrait
        // later uploads.
        if (event instanceof com.torvolin.smartfeeder.common.Events.EventSinglePictureChoosed) {
            PictureUtils.cropPortrait(((com.torvolin.smartfeeder.common.Events.EventSinglePictureChoosed) event).path
                    , ActivityUtils.getTopActivity());
        }
        if (event instanceof com.torvolin.smartfeeder.common.Events.EventCropPictureSuccess) {
            GlideUtils.loadLocalImgIntoImageView(this, CacheFileUtils.getPortraitCropPath(), civPortrait);
            PictureUtils.compressImage(this, CacheFileUtils.getPortraitCropPath()
                    , new PictureUtils.OnCompressCompleteListener() {
                        @Override
                        public void onSuccess(File file) {
                            //保存一个头像文件
                            if (ObjectUtils.isNotEmpty(portraitFile) && portraitFile.exists()) {
                                portraitFile.delete();
                            }
                            portraitFile = file;
                        }
                    });
        }
    }

    /**
     * 添加新设备活动
     */
    private void addDevice() {
        // addBabyDataBean is set only after a successful add, so without it no device screen
        // opens; this screen closes either way.
        if (ObjectUtils.isNotEmpty(addBabyDataBean)) {
            Intent addDeviceIntent = new Intent(ActivityUtils.getTopActivity(), DeviceAddActivity.class);
            // The new baby's id is passed to the device screen under "extra_string_data".
            addDeviceIntent.putExtra("extra_string_data", addBabyDataBean.getId());
            ActivityUtils.startActivity(addDeviceIntent);
        }
        finish();
    }


    /**
     * Starts the screen in add mode by passing index -1.
     */
    public static void add(Activity activity) {
        Intent intent = new Intent(activity, AddModifyBabyActivity.class);
        intent.putExtra("extra_long_data", -1);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Starts the screen in edit mode for the member at index in UserAllData.
     */
    public static void modify(Activity activity, int index) {
        Intent intent = new Intent(activity, AddModifyBabyActivity.class);
        intent.putExtra("extra_long_data", index);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Fills the form from the member being edited, writing each stored value in the unit-suffixed
     * text form that getUpdateOrAddJson expects to strip when saving.
     */
    private void initUpdateData() {
        GlideUtils.loadIntoImageView(this, updateMembersBean.getAvatar(), civPortrait,
                R.drawable.home_baby_default, R.drawable.home_baby_default);
        nfiNickName.setValue(updateMembersBean.getName());
        if (ObjectUtils.isNotEmpty(updateMembersBean.getExtraInfos())) {
            //宝宝出生日期
            try {
                // The birth date is stored in seconds, so it is multiplied by 1000 before being
                // formatted with a zero offset; a missing or non-numeric value throws here and
                // just leaves the row empty.
                String birthDateStr = TimeUtils.getString(Long.parseLong(updateMembersBean.getExtraInfos().getBirth()) * 1000
                        , MyTimeUtils.ymd, 0, 1);
                nfiBabyBirth.setValue(birthDateStr);
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
            //性别
            nfiBabyGender.setValue(FormatUtils.fromGender(updateMembersBean.getExtraInfos().getGender()));
            //重量
            String bodyWeight = updateMembersBean.getExtraInfos().getWeightOnBirth();
            if (ObjectUtils.isNotEmpty(bodyWeight))
                nfiBabyWeight.setValue(StringUtils.getString(R.string.unitKG_f, bodyWeight));
            //身高
            String bodyHeight = updateMembersBean.getExtraInfos().getHeightOnBirth();
            if (ObjectUtils.isNotEmpty(bodyHeight))
                nfiBabyHeight.setValue(StringUtils.getString(R.string.unitCM_f, bodyHeight));
            //头围
            String bodyHeadCircle = updateMembersBean.getExtraInfos().getHeadCircumferenceOnBirth();
            if (ObjectUtils.isNotEmpty(bodyHeadCircle))
                nfiBabyHeadCircle.setValue(StringUtils.getString(R.string.unitCM_f, bodyHeadCircle));
            //出生周数
            String babyBirthWeekStr = updateMembersBean.getExtraInfos().getGestationalDays();
            if (ObjectUtils.isNotEmpty(babyBirthWeekStr)) {
                try {
                    // Gestational age is stored as a total number of days and shown as weeks plus
                    // remaining days: 269 gives 269 / 7 = 38 weeks and 269 % 7 = 3 days; an
                    // unparsable value leaves the row empty.
                    long days = Long.parseLong(babyBirthWeekStr);
                    long weeks = days / 7;
                    days = days % 7;
                    nfiBabyBirthWeeks.setValue(StringUtils.getString(R.string.weekDay_f, weeks, days));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查姓名和出生日期是否为空
     */
    private boolean checkBlankEmptyData() {
        // Only the nickname and birth date are required; every other field may stay empty and is
        // then sent as null.
        if (ObjectUtils.isEmpty(nfiNickName.getValue()) || ObjectUtils.isEmpty(nfiBabyBirth.getValue())) {
            ToastUtils.showShort(R.string.me_baby_please_complete_baby_info);
            return false;
        }
        return true;
    }


    private void modifyBaby() {
        if (ObjectUtils.isNotEmpty(updateMembersBean)) {
            // The loading indicator shown here is dismissed by onError below, or on success later
            // in finishAndNotifyRefresh.
            ProgressManager.instance.showLoading(this);
            JSONObject json = getUpdateOrAddJson();
            // PUT to the member's own id; on success the portrait step runs with TYPE_MODIFY,
            // which ends by closing the screen.
            PutRequest<BaseResponse> putRequest = OkGo.<BaseResponse>put(Api.modifyBabyApi(updateMembersBean.getId()))
                    .tag(this)
                    .upJson(json);
            putRequest.execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                @Override
                public void onSuccess(Response<BaseResponse> response) {
                    //修改成功，再上传头像
                    updatePortrait(updateMembersBean.getId(), TYPE_MODIFY);
                }

                @Override
                public void onError(Response<BaseResponse> response) {
                    super.onError(response);
                    ProgressManager.instance.dismiss();
                }
            });
        }
    }

    /**
     * Builds the add or modify request body from the displayed row texts, removing units and
     * converting each value back into its stored form; an empty row becomes a null field.
     */
    private JSONObject getUpdateOrAddJson() {
        String name = nfiNickName.getValue();
        String birth = ObjectUtils.isEmpty(nfiBabyBirth.getValue()) ? null
                : String.valueOf(TimeUtils.string2Millis(nfiBabyBirth.getValue(), MyTimeUtils.ymd) / 1000);
        String gender = ObjectUtils.isEmpty(nfiBabyGender.getValue()) ? null
                : FormatUtils.toGender(nfiBabyGender.getValue());
        String birthWeightStr = ObjectUtils.isEmpty(nfiBabyWeight.getValue()) ? null
                : FormatUtils.getPointerFloatString(nfiBabyWeight.getValue().replaceAll(ResourceUtils.getString(R.string.unitKG), ""), 2);
        String bodyHeight = ObjectUtils.isEmpty(nfiBabyHeight.getValue()) ? null
                : FormatUtils.getPointerFloatString(nfiBabyHeight.getValue().replaceAll(ResourceUtils.getString(R.string.unitCM), ""), 1);
        String bodyHeadCircle = ObjectUtils.isEmpty(nfiBabyHeadCircle.getValue()) ? null
                : FormatUtils.getPointerFloatString(nfiBabyHeadCircle.getValue().replaceAll(ResourceUtils.getString(R.string.unitCM), ""), 1);
        //分出周和天，换算成总天数
        String babyBirthWeekStr = null;
        // The weeks row is sent only when it yields exactly two numbers, weeks and days: 38 and 3
        // become 38 * 7 + 3 = 269 days; any other count leaves the field null.
        ArrayList<Long> days = MatcherUtils.getNumbersInString(nfiBabyBirthWeeks.getValue());
        if (days.size() == 2) {
            // Starting from "" makes += append the computed long as its decimal text.
            babyBirthWeekStr = "";
            babyBirthWeekStr += days.get(0) * 7 + days.get(1);
        }

        JSONObject json;
        // The same fields go to different JSON builders depending on whether a member is being
        // edited.
        if (ObjectUtils.isEmpty(updateMembersBean)) {
            json = JsonParamsHelper.addBabyJson(name, gender
                    , babyBirthWeekStr, birth, birthWeightStr
                    , bodyHeight, bodyHeadCircle);
        } else {
            json = JsonParamsHelper.modifyBabyJson(name, gender
                    , babyBirthWeekStr, birth, birthWeightStr
                    , bodyHeight, bodyHeadCircle);
        }
        return json;
    }

    /**
     * 添加一个宝宝
     */
    private void addBaby() {
        // The loading indicator stays until finishAndNotifyRefresh runs or the request fails.
        ProgressManager.instance.showLoading(this);
        JSONObject json = getUpdateOrAddJson();
        // Creates the baby under the current user; the response data holds the new id, kept for
        // both the portrait upload and addDevice.
        PostRequest<AddbabyBean> postRequest = OkGo.<AddbabyBean>post(Api.createNewBabyApi(UserData.instance.getUserId()))
                .tag(this)
                .upJson(json);
        postRequest.execute(new JsonCallback<AddbabyBean>(AddbabyBean.class) {
            @Override
            public void onSuccess(Response<AddbabyBean> response) {
                addBabyDataBean = response.body().data;
                //发送请求用户添加一个头像
                updatePortrait(response.body().data.getId(), TYPE_ADD);
                //已添加成功，则通知其他界面更新
                EventBus.getDefault().post(new Events.EventAddBabySuccess());
            }

            @Override
            public void onError(Response<AddbabyBean> response) {
                super.onError(response);
                ProgressManager.instance.dismiss();
            }
        });
    }

    private void deleteBaby() {
        // Does nothing in add mode; the DELETE is sent only after the user confirms in the dialog,
        // and on success the screen closes through finishAndNotifyRefresh with TYPE_DELETE.
        if (ObjectUtils.isEmpty(updateMembersBean)) return;
        DialogUtils.instance.showTipsAndCommandDialog(this
                , ResourceUtils.getString(R.string.me_baby_are_you_sure_delete_this_baby)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OkGo.<BaseResponse>delete(Api.deleteBabyApi(updateMembersBean.getId()))
                                .tag(AddModifyBabyActivity.this)
                                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                                    @Override
                                    public void onSuccess(Response<BaseResponse> response) {
                                        finishAndNotifyRefresh(TYPE_DELETE);
                                    }
                                });
                    }
                });
    }

    /**
     * 更新宝宝头像
     */
    private void updatePortrait(String babyId, final int type) {
        // Uploads only a compressed file that still exists and is an image; otherwise the member
        // keeps its current or default avatar and the flow finishes at once.
        if (ObjectUtils.isNotEmpty(portraitFile) && portraitFile.exists() && ImageUtils.isImage(portraitFile)) {
            PostRequest<PortraitModifyResponse> postRequest = OkGo.<PortraitModifyResponse>post(Api.modifyPortraitApi(babyId))
                    .tag(this)
                    .params("file", portraitFile);
            postRequest.execute(new JsonCallback<PortraitModifyResponse>(PortraitModifyResponse.class) {
                @Override
                public void onSuccess(Response<PortraitModifyResponse> response) {
                    //头像已上传，删除本地文件
                    portraitFile.delete();
                }

                @Override
                public void onFinish() {
                    finishAndNotifyRefresh(type);
                }
            });
        } else {
            //使用默认头像，通知更新界面
            finishAndNotifyRefresh(type);
        }
    }

    /**
     * 更新完毕
     */
    private void finishAndNotifyRefresh(int type) {
        // Hides the loading indicator and tells other screens to reload all data; after an add the
        // screen stays open and shows clAfterAdd instead of closing.
        ProgressManager.instance.dismiss();
        EventBus.getDefault().post(new com.torvolin.smartfeeder.common.Events.EventRefreshAllData());
        if (type == TYPE_ADD) {
            clAfterAdd.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Builds picker columns from the range constants, inclusive at both ends: 24 week values (20
     * to 43), 7 day values (0 to 6), 71 heights (20 to 90) and 51 head circumferences (20 to 70);
     * each clear() keeps a second call from duplicating columns.
     */
    private void initChooseData() {
        babyBirthWeeksChooseData.clear();
        DataPickChooseBean babyWeeks = new DataPickChooseBean();
        babyWeeks.setUnit(ResourceUtils.getString(R.string.unitWeek));
        ArrayList<String> itemsWeek = new ArrayList<>();
        babyWeeks.setItemText(itemsWeek);
        for (int i = BIRTH_WEEK_MIN; i <= BIRTH_WEEK_MAX; i++) {
            itemsWeek.add(String.valueOf(i));
        }
        babyBirthWeeksChooseData.add(babyWeeks);

        DataPickChooseBean babyDays = new DataPickChooseBean();
        babyDays.setUnit(ResourceUtils.getString(R.string.unitDay));
        ArrayList<String> itemsDay = new ArrayList<>();
        babyDays.setItemText(itemsDay);
        for (int i = BIRTH_DAY_MIN; i <= BIRTH_DAY_MAX; i++) {
            itemsDay.add(String.valueOf(i));
        }
        babyBirthWeeksChooseData.add(babyDays);

        genderChooseData.clear();
        DataPickChooseBean babyGender = new DataPickChooseBean();
        // The gender picker has no unit and two entries; FormatUtils.toGender converts the chosen
        // text back for the request.
        babyGender.setUnit("");
        ArrayList<String> itemsGender = new ArrayList<>();
        itemsGender.add(ResourceUtils.getString(R.string.genderMan));
        itemsGender.add(ResourceUtils.getString(R.string.genderWoman));
        babyGender.setItemText(itemsGender);
        genderChooseData.add(babyGender);

        bodyHeightChooseData.clear();
        DataPickChooseBean bodyHeight = new DataPickChooseBean();
        bodyHeight.setUnit(ResourceUtils.getString(R.string.unitCM));
        ArrayList<String> itemsHeight = new ArrayList<>();
        for (int i = BODY_HEIGHT_MIN; i <= BODY_HEIGHT_MAX; i++) {
            itemsHeight.add(String.valueOf(i));
        }
        bodyHeight.setItemText(itemsHeight);
        bodyHeightChooseData.add(bodyHeight);

        headCircleChooseData.clear();
        DataPickChooseBean headCircle = new DataPickChooseBean();
        headCircle.setUnit(ResourceUtils.getString(R.string.unitCM));
        ArrayList<String> itemsHeadCircle = new ArrayList<>();
        for (int i = HEAD_CIRCLE_MIN; i <= HEAD_CIRCLE_MAX; i++) {
            itemsHeadCircle.add(String.valueOf(i));
        }
        headCircle.setItemText(itemsHeadCircle);
        headCircleChooseData.add(headCircle);
    }

    /**
     * 选择出生周数和天数
     */
    private void showDialogChooseWeekDays() {
        // Built once; the listener reads the dialog field, which is already assigned by the time
        // the user can confirm, and copies the selected text into the row.
        if (ObjectUtils.isEmpty(dialogChooseWeekDays)) {
            dialogChooseWeekDays = new DataPickDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nfiBabyBirthWeeks.setValue(dialogChooseWeekDays.getSelectedItemStrings());
                }
            });
            dialogChooseWeekDays.setData(babyBirthWeeksChooseData);
        }
        dialogChooseWeekDays.show();
    }

    /**
     * 选择性别
     */
    private void showDialogChooseGender() {
        // Built once like the weeks picker; the chosen gender text goes straight into the row.
        if (ObjectUtils.isEmpty(dialogChooseGender)) {
            dialogChooseGender = new DataPickDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nfiBabyGender.setValue(dialogChooseGender.getSelectedItemStrings());
                }
            });
            dialogChooseGender.setData(genderChooseData);
            dialogChooseGender.setSingleChoose(2);
        }
        dialogChooseGender.show();
    }

    /**
     * 选择身高
     */
    private void showDialogChooseBodyHeight() {
        // Built once; the chosen height text goes into the row and is later stripped of its unit
        // by getUpdateOrAddJson.
        if (ObjectUtils.isEmpty(dialogChooseBodyHeight)) {
            dialogChooseBodyHeight = new DataPickDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nfiBabyHeight.setValue(dialogChooseBodyHeight.getSelectedItemStrings());
                }
            });
            dialogChooseBodyHeight.setData(bodyHeightChooseData);
            dialogChooseBodyHeight.setSingleChoose();
        }
        dialogChooseBodyHeight.show();
    }

    /**
     * 选择头围
     */
    private void showDialogChooseHeadCircle() {
        // Built once; the chosen head circumference text goes into the row and is later stripped
        // of its unit by getUpdateOrAddJson.
        if (ObjectUtils.isEmpty(dialogChooseBodyHeadCircle)) {
            dialogChooseBodyHeadCircle = new DataPickDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nfiBabyHeadCircle.setValue(dialogChooseBodyHeadCircle.getSelectedItemStrings());
                }
            });
            dialogChooseBodyHeadCircle.setData(headCircleChooseData);
            dialogChooseBodyHeadCircle.setSingleChoose();
        }
        dialogChooseBodyHeadCircle.show();
    }

    /**
     * 只能选择今天（包括）以前的日期,最早只能最近5年
     */
    private void showDialogChooseBirth() {
        // The picker opens at the row's current date and allows dates from a fixed millisecond
        // span before now up to now, so a future birth date cannot be picked.
        String format = "yyyy-MM-dd";
        new ChooseTimeDialog(this, new ChooseTimeDialog.TimeChooseCallback() {
            @Override
            public void onChoose(long time) {
                // The chosen time is stored in the row as a date string; getUpdateOrAddJson later
                // converts it back to seconds.
                String dateStr = TimeUtils.getString(time, MyTimeUtils.ymd, 0, 1);
                nfiBabyBirth.setValue(dateStr);
            }
        }).show(format, MyTimeUtils.getMills(nfiBabyBirth.getValue(), MyTimeUtils.ymd)
                , TimeUtils.getNowMills() - 157680000000L, TimeUtils.getNowMills());
    }

}
