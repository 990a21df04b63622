/*
 * Shows the screen for a signed-in user who has no baby yet; it offers three ways out. Scanning a
 * QR code asks for camera and storage permission, opens the scanner and sends the scanned text to
 * the shared-baby API. Tapping the add button opens AddModifyBabyActivity. Tapping the portrait
 * opens a dialog to switch account. The back button does nothing, and the activity closes itself
 * only after a QR lookup succeeds or an EventAddBabySuccess event arrives.
 */
package com.torvolin.smartfeeder.usermanagement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ObjectUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.GlideUtils;
import com.torvolin.smartfeeder.common.utils.QrCodeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.me.AddModifyBabyActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserData;
import com.torvolin.smartfeeder.usermanagement.utils.LogoutUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoBabyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivScanQrCode;
    private CircleImageView civPortrait;
    private TextView tvNickName;
    private ImageView ivAddBaby;

    @Override
    public int getContentView() {
        return R.layout.activity_no_baby;
    }

    @Override
    public void initView() {
        civPortrait = findViewById(R.id.civPortrait);
        tvNickName = findViewById(R.id.tvNickName);
        ivScanQrCode = findViewById(R.id.ivScanQrCode);
        ivAddBaby = findViewById(R.id.ivAddBaby);

        ivScanQrCode.setOnClickListener(this);
        ivAddBaby.setOnClickListener(this);
        civPortrait.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Avatar and nickname are read from the UserData singleton, which the login flow fills in.
        GlideUtils.loadIntoImageView(this, UserData.instance.getAvatar(), civPortrait, R.drawable.me_default_user_portrait);
        tvNickName.setText(UserData.instance.getNickName());
    }

    /**
     * Left empty so the back key cannot leave this screen; the user has to add a baby, scan a code
     * or switch account.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v == ivScanQrCode) {
            // Both permission groups are requested together. The scanner opens only in onGranted;
            // a denial shows a dialog that asks the user to enable the permissions.
            AndPermission.with(this).runtime().permission(Permission.Group.CAMERA, Permission.Group.STORAGE).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    QrCodeUtils.startScan(NoBabyActivity.this);
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    DialogUtils.instance.showNoPermissionDialog(NoBabyActivity.this, ResourceUtils.getString(R.string.please_open_camera_sdcard_permission));
                }
            }).start();

        } else if (v == ivAddBaby) {
            AddModifyBabyActivity.add(this);
        } else if (v == civPortrait) {
            // Logout runs only when the user confirms with the button labelled by
            // user_management_switch.
            DialogUtils.instance.showTipsAndCommandDialog(this, ResourceUtils.getString(R.string.user_management_switch_account),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogoutUtils.logout();
                        }
                    }, ResourceUtils.getString(R.string.user_management_switch));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before the request code is checked.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            // result of the QR code scan
            case RequestCodeConstance.REQUEST_CODE_QR_SCAN:
                // The scanned text is read from "extra_string_data"; a missing intent is ignored,
                // and no request is sent.
                if (ObjectUtils.isNotEmpty(data))
                    getBabyByQr(data.getStringExtra("extra_string_data"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // This event type comes from the me package's Events, not the usermanagement one. It
        // finishes the screen after a baby is added through AddModifyBabyActivity.
        if (event instanceof com.torvolin.smartfeeder.me.Events.EventAddBabySuccess) {
            NoBabyActivity.this.finish();
        }
    }

    /**
     * Sends the scanned code to the shared-baby API with a spinner, which onFinish closes.
     */
    private void getBabyByQr(String qrCode) {
        ProgressManager.instance.showLoading(this);
        OkGo.<BaseResponse>post(Api.getSharedBabyByQrApi())
                .tag(this)
                .upJson(JsonParamsHelper.getSharedBabyByQrJson(qrCode))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // The screen closes first; the EventRefreshAllData post then asks other
                        // listeners to reload their data now that a baby is linked.
                        NoBabyActivity.this.finish();
                        EventBus.getDefault().post(new com.torvolin.smartfeeder.common.Events.EventRefreshAllData());
                    }

                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                    }
                });
    }
}
