/*
 * Shows the user's avatar, nickname and read-only phone number, and lets the user change the
 * nickname or avatar. The nickname is edited in SingleInputActivity and comes back through
 * onActivityResult, which shows it and PUTs it to the server. On success it updates UserData and
 * posts EventRefreshAllData. An avatar change moves through events: a picked picture is cropped,
 * the crop is previewed and compressed into portraitFile, then uploaded. The server's avatar URL
 * is stored in UserData and EventRefreshUserPortrait is posted so other screens, such as
 * MeFragment, reload it.
 */
package com.torvolin.smartfeeder.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.Events.EventCropPictureSuccess;
import com.torvolin.smartfeeder.common.Events.EventRefreshAllData;
import com.torvolin.smartfeeder.common.Events.EventSinglePictureChoosed;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.CacheFileUtils;
import com.torvolin.smartfeeder.common.utils.GlideUtils;
import com.torvolin.smartfeeder.common.utils.PictureUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.usermanagement.Events.EventRefreshUserPortrait;
import com.torvolin.smartfeeder.usermanagement.data.UserData;
import com.torvolin.smartfeeder.usermanagement.response.PortraitModifyResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe: 我的信息界面
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the nickname input screen, matched in onActivityResult to pick out its
     * result.
     */
    private static final int REQUEST_CODE_SINGLE_INPUT_NICKNAME = 618;

    private RelativeLayout rlMyInfoPortrait;
    private CircleImageView civMyInfoPortrait;
    private NormalFormItem nfiNickName;
    private NormalFormItem nfiMyInfoPhoneNumber;
    private NormalFormItem nfiSetting;

    /**
     * Holds the latest compressed avatar until it is uploaded; a newer compression replaces it and
     * deletes the old file.
     */
    private File portraitFile;// 用户头像,可能为空

    @Override
    public int getContentView() {
        return R.layout.activity_me_my_info;
    }

    @Override
    public void initView() {
        rlMyInfoPortrait = findViewById(R.id.rlMyInfoPortrait);
        nfiNickName = findViewById(R.id.nfiNickName);
        civMyInfoPortrait = findViewById(R.id.civMyInfoPortrait);
        nfiMyInfoPhoneNumber = findViewById(R.id.nfiMyInfoPhoneNumber);
        nfiSetting = findViewById(R.id.nfiSetting);
        rlMyInfoPortrait.setOnClickListener(this);
        nfiNickName.setOnClickListener(this);
        nfiSetting.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToolbarTitle(ResourceUtils.getString(R.string.me_my_info_user_info));
        GlideUtils.loadIntoImageView(MyInfoActivity.this, UserData.instance.getAvatar(), civMyInfoPortrait, R.drawable.me_default_user_portrait);
        nfiNickName.setValue(UserData.instance.getNickName());
        nfiMyInfoPhoneNumber.setValue(UserData.instance.getPhoneNum());
        // The phone number is shown but cannot be edited here.
        nfiMyInfoPhoneNumber.setNfiEnable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the nickname request is handled. A null intent or an empty nickname is ignored, so
        // a blank name is never sent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SINGLE_INPUT_NICKNAME) {
            if (ObjectUtils.isNotEmpty(data)) {
                String nickName = data.getStringExtra("extra_single_input_result");
                if (ObjectUtils.isNotEmpty(nickName)) {
                    // 设置单项输入的值
                    nfiNickName.setValue(nickName);
                    updateNickName(nickName);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rlMyInfoPortrait) {
            PictureUtils.choosePortraitForActivity(MyInfoActivity.this);
        } else if (v == nfiNickName) {// 跳转输入界面，设置单项输入的值
            Intent intent = new Intent(MyInfoActivity.this, SingleInputActivity.class);
            intent.putExtra("title", ResourceUtils.getString(R.string.setting_nick_name));
            intent.putExtra("hint", ResourceUtils.getString(R.string.hint_input_nick_name));
            // Passes the current nickname so the input screen opens pre-filled, plus the length
            // limit it should enforce.
            intent.putExtra("extra_single_input_cur_text", nfiNickName.getValue());
            intent.putExtra("extra_single_input_max_length", FuncConstance.MAX_NICK_NAME_LENGTH);// 最大限制12个字符
            ActivityUtils.startActivityForResult(MyInfoActivity.this, intent, REQUEST_CODE_SINGLE_INPUT_NICKNAME);
        } else if (v == nfiSetting) {
            ActivityUtils.startActivity(SettingActivity.class);
        }
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event instanceof EventSinglePictureChoosed) {// 选取头像
            // Cropping starts from the chosen file's path; the result is read from
            // CacheFileUtils.getPortraitCropPath() when EventCropPictureSuccess arrives.
            PictureUtils.cropPortrait(((EventSinglePictureChoosed) event).path, ActivityUtils.getTopActivity());
        }
        if (event instanceof EventCropPictureSuccess) {// 裁剪头像成功
            // The cropped image is previewed locally before compression and upload.
            GlideUtils.loadLocalImgIntoImageView(MyInfoActivity.this, CacheFileUtils.getPortraitCropPath(), civMyInfoPortrait);
            PictureUtils.compressImage(this, CacheFileUtils.getPortraitCropPath(), new PictureUtils.OnCompressCompleteListener() {
                @Override
                public void onSuccess(File file) {
                    // The previous compressed file is deleted before the reference is replaced, so
                    // only the newest one is kept on disk.
                    if (ObjectUtils.isNotEmpty(portraitFile) && portraitFile.exists()) {
                        portraitFile.delete();
                    }
                    portraitFile = file;
                    updatePortrait();
                }
            });
        }
    }

    /**
     * 修改用户昵称
     */
    private void updateNickName(final String nickname) {
        ProgressManager.instance.showLoading(MyInfoActivity.this);
        // Logs the nickname and its length at verbose level before sending.
        Log.v("updateNickName", nickname + "  " + nickname.length());
        // PUT with the new nickname as JSON; the loading indicator is dismissed in onFinish on
        // success or failure.
        OkGo.<BaseResponse>put(Api.modifyUserNickNameApi()).tag(this)
                .upJson(JsonParamsHelper.modifyUserNicknameJson(nickname))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // 更新用户数据
                        UserData.instance.setNickName(nickname);

                        // 发送事件通知其他界面修改
                        EventBus.getDefault().post(new EventRefreshAllData());
                    }

                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                    }
                });
    }

    /**
     * 修改用户头像 file
     */
    private void updatePortrait() {
        // Nothing is sent, and no loading indicator is shown, unless portraitFile is set, still
        // exists and is recognised as an image.
        if (ObjectUtils.isNotEmpty(portraitFile) && portraitFile.exists() && ImageUtils.isImage(portraitFile)) {
            ProgressManager.instance.showLoading(MyInfoActivity.this);
            // The file goes up as the "file" parameter to an endpoint built from the current user
            // id.
            OkGo.<PortraitModifyResponse>post(Api.modifyPortraitApi(UserData.instance.getUserId())).tag(this)
                    .params("file", portraitFile)
                    .execute(new JsonCallback<PortraitModifyResponse>(PortraitModifyResponse.class) {
                        @Override
                        public void onSuccess(Response<PortraitModifyResponse> response) {
                            // The local compressed file is deleted once uploaded; portraitFile
                            // still points to it, so the exists() check at the next replacement
                            // skips deleting it again.
                            portraitFile.delete();
                            // 更新用户数据
                            UserData.instance.setAvatar(response.body().data.getAvatar());
                            // 发送事件通知其他界面修改
                            EventBus.getDefault().post(new EventRefreshUserPortrait());
                        }

                        @Override
                        public void onFinish() {
                            ProgressManager.instance.dismiss();
                        }
                    });
        }
    }
}
