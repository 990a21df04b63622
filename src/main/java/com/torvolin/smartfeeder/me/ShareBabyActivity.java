/*
 * Shows a member's avatar and name, plus a QR code for sharing that member. initData finds the
 * member by the intent index, fills in the header, and posts a share code to the server. Only when
 * the server accepts it is that same string drawn as a QR bitmap. The toolbar button opens the
 * share list with this member. When all data reloads, the member is looked up again and posted as
 * EventUpdateMember so an open share list can refresh.
 */
package com.torvolin.smartfeeder.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bertsir.zbar.utils.QRUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.Events.EventUpdateMember;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.GlideUtils;
import com.torvolin.smartfeeder.common.utils.QrCodeFuncUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.usermanagement.Events.EventGetAllDataSuccess;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

/**
 我的-分享
 */
public class ShareBabyActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView civMeSharePortrait;
    private TextView tvMeShareBabyName;
    private ImageView ivMeShareQrCode;

    /**
     * Set in initData and replaced in onEvent after a full data reload.
     */
    private MembersBean shareBaby;

    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.share));
        setTvToolbarRight(R.string.shareList, this);
        civMeSharePortrait = findViewById(R.id.civMeSharePortrait);
        tvMeShareBabyName = findViewById(R.id.tvMeShareBabyName);
        ivMeShareQrCode= findViewById(R.id.ivMeShareQrCode);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Uses the same index extra as the other member screens, with -1 when it is missing.
        shareBaby = UserAllData.instance.getMemberByIndex(getIntent().getIntExtra("extra_long_data", -1));
        GlideUtils.loadIntoImageView(this, shareBaby.getAvatar(), civMeSharePortrait, R.drawable.home_baby_default);
        tvMeShareBabyName.setText(shareBaby.getName());
        // A fresh code is made each time the screen's data is set up, and it is shown only after
        // the server has it.
        postShareCode(QrCodeFuncUtils.getShareBabyCode());
    }

    @Override
    public void onEvent(Event event) {
        // The base class handles its own events first.
        super.onEvent(event);
        if (event instanceof EventGetAllDataSuccess) {
            // refresh the shared baby after all data reloads and notify the share list
            shareBaby = UserAllData.instance.getMemberByIndex(getIntent().getIntExtra("extra_long_data", -1));
            // No update is posted if the lookup returns nothing.
            if (ObjectUtils.isNotEmpty(shareBaby)) {
                EventBus.getDefault().post(new EventUpdateMember(shareBaby));
            }
        }
    }

    private void postShareCode(final String qrString) {
        // Without a member, no request is made and the QR view stays empty.
        if (ObjectUtils.isNotEmpty(shareBaby)) {
            // The request is tagged with this activity so it can be cancelled by tag.
            OkGo.<BaseResponse>post(Api.shareBabyQrCodeApi(shareBaby.getId()))
                    .tag(this)
                    .upJson(JsonParamsHelper.shareBabyQrCodeJson(qrString))
                    .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                        @Override
                        public void onSuccess(Response<BaseResponse> response) {
                            // The bitmap is sized to the view's width and height at the moment the
                            // response arrives.
                            ivMeShareQrCode.setImageBitmap(QRUtils.getInstance().createQRCode(qrString,
                                    ivMeShareQrCode.getWidth(), ivMeShareQrCode.getHeight()));
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvToolbarRight) {
            Intent intent = new Intent(this, ShareBabyListActivity.class);
            // The member travels as a Serializable extra, which ShareBabyListActivity reads back.
            intent.putExtra("extra_serializable_data", shareBaby);
            ActivityUtils.startActivity(intent);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_me_share_baby;
    }

}
