/*
 * Shows one device's details and lets the user rename or delete it. initData reads a DevsBean from
 * the intent and fills the name, battery, version and serial rows. Tapping the name opens
 * SingleInputActivity for a result, and onActivityResult passes a non-empty name to modifyDevName.
 * Tapping delete asks for confirmation before deleteDevice runs. Both requests show a loading
 * indicator that onFinish dismisses, and on success they post EventRefreshAllData so subscribed
 * screens reload.
 */
package com.torvolin.smartfeeder.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.Events.EventRefreshAllData;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.me.bean.DevsBean;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    private NormalFormItem nfiDeviceName;
    private TextView tvDeleteDevice;

    /**
     * Set once in initData and read by onClick and both requests for the device id and name.
     * modifyDevName updates only the displayed row, so this bean keeps the name the screen opened
     * with.
     */
    private DevsBean devsBean;

    @Override
    public int getContentView() {
        return R.layout.activity_device_info;
    }

    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.me_device_info));
        nfiDeviceName = findViewById(R.id.nfiDeviceName);
        tvDeleteDevice = findViewById(R.id.tvDeleteDevice);

        nfiDeviceName.setOnClickListener(this);
        tvDeleteDevice.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The caller must put the bean under this key. The next line dereferences it directly, so
        // a missing extra ends in a NullPointerException.
        devsBean = (DevsBean) getIntent().getSerializableExtra("extra_serializable_data");
        nfiDeviceName.setValue(devsBean.getName());
        NormalFormItem nfiBattery = findViewById(R.id.nfiDeviceBattery);
        NormalFormItem nfiVersion = findViewById(R.id.nfiDeviceVersion);
        NormalFormItem nfiMac = findViewById(R.id.nfiDeviceMAC);

        DevsBean.SystemInfo systemInfo = devsBean.getSystemInfo();
        // When systemInfo is empty, the battery and version rows are left unset. The serial row
        // below is filled either way.
        if (ObjectUtils.isNotEmpty(systemInfo)) {
            // The raw battery reading is scaled by BATTERY_UNIT before the comparison. A scaled
            // value exactly equal to BATTERY_LOW_MIN_VALUE still counts as normal.
            if (systemInfo.getBattery() * FuncConstance.BATTERY_UNIT >= FuncConstance.BATTERY_LOW_MIN_VALUE) {
                nfiBattery.setValue(ResourceUtils.getString(R.string.battery_normal));
            } else {
                nfiBattery.setValue(ResourceUtils.getString(R.string.battery_low));
            }
            // Hardware and software versions are joined with a dot, so values 2 and 5 display as
            // "2.5".
            nfiVersion.setValue(systemInfo.getHardwareVer() + "." + systemInfo.getSoftwareVer());
        }
        nfiMac.setValue(devsBean.getSn());
    }

    @Override
    public void onClick(View v) {
        if (v == nfiDeviceName) {
            Intent intent = new Intent(ActivityUtils.getTopActivity(), SingleInputActivity.class);
            intent.putExtra("title", ResourceUtils.getString(R.string.me_device_setting_device_name));
            intent.putExtra("hint", ResourceUtils.getString(R.string.me_device_name_hint));
            // SingleInputActivity gets the length limit, the current name to prefill and the
            // device id. The typed name comes back under "extra_single_input_result".
            intent.putExtra("extra_single_input_max_length", FuncConstance.MAX_DEVICE_NAME_LENGTH);
            intent.putExtra("extra_single_input_cur_text", devsBean.getName());
            intent.putExtra("extra_single_input_other_data", devsBean.getId());
            startActivityForResult(intent, RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT);
        } else if (v == tvDeleteDevice) {
            DialogUtils.instance.showTipsAndCommandDialog(ActivityUtils.getTopActivity(),
                    ResourceUtils.getString(R.string.me_device_are_you_sure_delete_this_device),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDevice();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result for the single-input request with a non-null intent is used. A cancel
        // or an empty name sends no request and leaves the row as it was.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == RequestCodeConstance.REQUEST_CODE_SINGLE_INPUT && ObjectUtils.isNotEmpty(data)) {
                String deviceName = data.getStringExtra("extra_single_input_result");
                if (ObjectUtils.isNotEmpty(deviceName)) {
                    modifyDevName(deviceName);
                }
            }
        }
    }

    public void modifyDevName(final String newName) {
        ProgressManager.instance.showLoading(DeviceInfoActivity.this);
        // POSTs to the device's rename endpoint, with a JSON body built from the new name.
        OkGo.<BaseResponse>post(Api.modifyDeviceNameApi(devsBean.getId()))
                .upJson(JsonParamsHelper.modifyDeviceNameJson(newName))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // The row changes only after the server reports success, so a failed
                        // request leaves the old name showing.
                        nfiDeviceName.setValue(newName);
                        EventBus.getDefault().post(new EventRefreshAllData());
                    }

                    @Override
                    public void onFinish() {
                        // OkGo runs onFinish after success and after failure alike, so the loading
                        // indicator is always dismissed.
                        ProgressManager.instance.dismiss();
                    }
                });
    }

    public void deleteDevice() {
        ProgressManager.instance.showLoading(ActivityUtils.getTopActivity());
        OkGo.<BaseResponse>delete(Api.deleteDeviceApi(devsBean.getId()))
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        ToastUtils.showShort(R.string.delete_success);
                        // The screen closes first, then the refresh event goes out so other
                        // screens drop the deleted device on reload.
                        finish();
                        EventBus.getDefault().post(new EventRefreshAllData());
                    }

                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                    }
                });
    }
}
