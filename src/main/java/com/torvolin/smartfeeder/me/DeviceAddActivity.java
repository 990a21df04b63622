/*
 * Lists bindable Bluetooth devices found by scanning and binds the one the user taps to a family
 * member on the server. A tap stores targetDevice and starts a connection; the connect-success
 * event triggers writeSign, whose write callback calls readBindResult, which on a matching reply
 * calls readDeviceInfo, which uploads the device through postAddBindDevice and then shows a
 * success dialog that finishes the screen. targetDevice, nonce and secret are the state these
 * asynchronous steps share, so nonce and secret must be set before the reply is checked and
 * targetDevice must stay set until the upload ends. Background data receiving is stopped on entry,
 * and finish posts an event that lets MainActivity decide it again.
 */
package com.torvolin.smartfeeder.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ficat.easyble.BleDevice;
import com.ficat.easyble.gatt.callback.BleReadCallback;
import com.ficat.easyble.gatt.callback.BleWriteCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.ble.BLEConstant;
import com.torvolin.smartfeeder.common.ble.BleDeviceController;
import com.torvolin.smartfeeder.common.ble.BleScanHelper;
import com.torvolin.smartfeeder.common.ble.bean.MyBleDevice;
import com.torvolin.smartfeeder.common.ble.utils.BleDeviceUtils;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.progress.AlertDialogProgressWindow;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.me.adapter.RvDeviceAddAdapter;
import com.torvolin.smartfeeder.me.bean.AddDeviceBean;
import com.torvolin.smartfeeder.record.helper.RecordHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加新设备Activity
 */
public class DeviceAddActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener {

    private RecyclerView rvContent;
    private RvDeviceAddAdapter rvContentAdapter;
    private ProgressBar pbScanning;
    /**
     * Device being bound; set on tap, cleared when its connection fails or drops, and used to
     * ignore connection events for any other address.
     */
    private MyBleDevice targetDevice;
    /**
     * Random challenge sent in the bind packet; the device must echo it back unchanged.
     */
    private int nonce;
    /**
     * Random value sent with the challenge, used for the local signature and later uploaded to the
     * server.
     */
    private int secret;
    /**
     * Member id from the launching intent, null if the extra is absent; it goes into the bind
     * request path.
     */
    private String intentMemberId;

    @Override
    public int getContentView() {
        return R.layout.activity_me_add_dev;
    }

    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.me_device_add_device));
        rvContent = findViewById(R.id.rvContent);
        rvContent.setPadding(0, ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.spacingNormal)), 0, 0);
        rvContent.setClipToPadding(false);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // No item animations, so the notifyDataSetChanged calls on every scan change redraw the
        // list directly.
        rvContent.setItemAnimator(null);

        //初始化进度条
        pbScanning = new ProgressBar(this);
        pbScanning.setIndeterminate(true);
        pbScanning.setIndeterminateTintList(ColorStateList.valueOf(ResourceUtils.getColor(R.color.colorTextMain)));
        int dp8 = ConvertUtils.dp2px(8F);
        pbScanning.setPadding(dp8, dp8, dp8, dp8);
        // Starts invisible and is shown only once checkBle succeeds and scanning begins; INVISIBLE
        // keeps its space in the toolbar.
        pbScanning.setVisibility(View.INVISIBLE);
        setViewToolbarRight(pbScanning);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //接受传来的MemberId
        intentMemberId = getIntent().getStringExtra("extra_string_data");

        //绑定ContentButton适配器
        rvContentAdapter = new RvDeviceAddAdapter(BleDeviceController.instance.getAllCanBindDevice());
        // The adapter keeps the list from getAllCanBindDevice, and the add and lost events below
        // only call notifyDataSetChanged without swapping data, so rows change only through
        // changes to that list object.
        rvContentAdapter.bindToRecyclerView(rvContent);
        rvContentAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        rvContentAdapter.setOnItemChildClickListener(this);

        //设置EmptyView
        setEmptyView();

        //停止生命周期service后台收集数据工作
        RecordHelper.instance.stopReceiveData();

        //请求开启蓝牙、定位权限及打开蓝牙、定位权限并开始扫描设备
        startScan();
    }

    private void setEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_add_device, rvContent, false);
        rvContentAdapter.setEmptyView(emptyView);
    }

    /**
     * Priority 10 runs before MainActivity's 9; POSTING is required for cancelEventDelivery, which
     * keeps events for the target device, Bluetooth toggles and front switches away from
     * lower-priority subscribers.
     */
    @Override
    @Subscribe(priority = 10, threadMode = ThreadMode.POSTING)
    public void onEvent(Event event) {

        //连接成功后,开始写入绑定指令
        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventConnectDeviceSuccessEx) {
            MyBleDevice connectDevice = ((com.torvolin.smartfeeder.common.ble.Events.EventConnectDeviceSuccessEx) event).device;
            // Only the device the user tapped continues the binding; connections for other
            // addresses pass through uncancelled.
            if (ObjectUtils.isNotEmpty(targetDevice) && TextUtils.equals(targetDevice.getDevice().address, connectDevice.getDevice().address)) {
                EventBus.getDefault().cancelEventDelivery(event);
                writeSign();
            }
        }

        //连接失败
        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventConnectDeviceFailEx) {
            MyBleDevice connectDevice = ((com.torvolin.smartfeeder.common.ble.Events.EventConnectDeviceFailEx) event).device;
            if (ObjectUtils.isNotEmpty(targetDevice) && TextUtils.equals(connectDevice.getDevice().address, targetDevice.getDevice().address)) {
                EventBus.getDefault().cancelEventDelivery(event);
                ProgressManager.instance.dismiss();
                ToastUtils.showShort(R.string.me_device_connect_fail);
                // Clearing targetDevice makes later events for this address pass through to other
                // subscribers.
                targetDevice = null;
            }
        }

        //断开连接
        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventDisconnectDeviceEx) {
            MyBleDevice disconnectDevice = ((com.torvolin.smartfeeder.common.ble.Events.EventDisconnectDeviceEx) event).device;
            if (ObjectUtils.isNotEmpty(targetDevice) && TextUtils.equals(disconnectDevice.getDevice().address, targetDevice.getDevice().address)) {
                // Any drop of the target, during or after binding, closes the progress window and
                // forgets the target.
                ProgressManager.instance.dismiss();
                EventBus.getDefault().cancelEventDelivery(event);
                targetDevice = null;
            }
        }

        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventToggleBluetooth) {
            EventBus.getDefault().cancelEventDelivery(event);
            startScan();
        }

        //有一个设备因信号差而掉线
        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventLostOneDevice) {
            rvContentAdapter.notifyDataSetChanged();
        }

        //有一个设备扫描到
        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventAddOneDevice) {
            rvContentAdapter.notifyDataSetChanged();
        }

        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventToggleLocation) {
            // Not cancelled, unlike the Bluetooth toggle, so lower-priority subscribers also
            // receive it.
            startScan();
        }

        //App后台切换到前台
        if (event instanceof com.torvolin.smartfeeder.common.Events.EventAppBackFrontSwitch) {
            // Cancelled unconditionally, so MainActivity does not restart data receiving when the
            // app returns to the front while this screen handles events.
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    /**
     * Shared by entry and both toggle events: success starts a scan and shows the spinner, any
     * failure stops scanning and hides it.
     */
    private void startScan() {
        //检查定位和蓝牙兼蓝牙扫描
        SystemUtil.checkBle(new SystemUtil.LocationBlueToothCallback() {
            @Override
            public void success() {
                BleScanHelper.instance.startScan(true);
                pbScanning.setVisibility(View.VISIBLE);
            }

            @Override
            public void fail(int reason) {
                BleScanHelper.instance.stopScan();
                pbScanning.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void finish() {
        // Scanning is left running when RecordHelper is still receiving.
        if (!RecordHelper.instance.isReceiving) {
            BleScanHelper.instance.stopScan();
        }
        //发出添加设备完成事件;告诉APP已完成添加设备功能
        EventBus.getDefault().post(new Events.EventFinishAddDevice());
        super.finish();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter's data list; targetDevice must be set before startConnect
        // so the connect events can be matched to it.
        if (view.getId() == R.id.btnAdd) {
            //记录目标设备
            targetDevice = rvContentAdapter.getData().get(position);

            //连接设备
            BleDeviceController.instance.startConnect(targetDevice.getDevice().address);

            //显示进度窗口
            ProgressManager.instance.show(this, R.string.me_device_adding_tip);
            // Applied after show, to the dialog the progress window holds, so neither back nor an
            // outside touch closes it while binding runs.
            AlertDialogProgressWindow.instance.mProgressDialog.setCancelable(false);
            AlertDialogProgressWindow.instance.mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }

    //写入绑定签名
    private void writeSign() {
        // A fresh nonce and secret for each attempt; both stay in fields because readBindResult
        // and postAddBindDevice read them later.
        nonce = new SecureRandom().nextInt();
        secret = new SecureRandom().nextInt();

        // 16 bytes, little-endian: nonce at 0, secret at 4, current Unix time in seconds at 8, and
        // the default time zone's offset in seconds at 12, daylight saving included; UTC+8 writes
        // 28800.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 * 4).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(nonce).putInt(secret).putInt((int) (TimeUtils.getNowMills() / 1000)).putInt(TimeZone.getDefault().getOffset(TimeUtils.getNowMills()) / 1000);
        byte[] bytes = byteBuffer.array();

        BleDeviceController.instance.write(targetDevice, BLEConstant.ManageServiceUUID.toString(), BLEConstant.ManageServiceBindCharacteristicUUID.toString(),
                bytes, new BleWriteCallback() {
                    @Override
                    public void onWrite(byte[] data, BleDevice device) {
                        // Only a completed write moves on to reading the reply from the same
                        // characteristic.
                        readBindResult();
                    }

                    @Override
                    public void onFail(int failCode, String info, BleDevice device) {
                        // A failed write ends the attempt by disconnecting the target.
                        BleDeviceController.instance.disconnect(targetDevice.getDevice().address);
                        ToastUtils.showShort(R.string.me_device_add_failed);
                    }
                });
    }

    /**
     * 绑定签名计算:nonce按2字节分组,每组依次与secret的低16位、高16位及上一结果异或,最终结果取反
     */
    private static short sign(int nonce, int secret) {
        //拆分nonce值
        byte[] nonceBytes = new byte[4];
        nonceBytes[0] = (byte) nonce;
        nonceBytes[1] = (byte) (nonce >> 8);
        nonceBytes[2] = (byte) (nonce >> 16);
        nonceBytes[3] = (byte) (nonce >> 24);

        ByteBuffer byteBuffer = ByteBuffer.wrap(nonceBytes).order(ByteOrder.LITTLE_ENDIAN);
        int[] nonceStates = new int[2];
        // getShort returns signed values and secret >> 16 sign-extends, but the short casts in the
        // loop keep only the low 16 bits, so the extra high bits never affect the result.
        nonceStates[0] = byteBuffer.getShort(0);
        nonceStates[1] = byteBuffer.getShort(2);

        //拆分secret值
        int[] secretStates = new int[2];
        secretStates[0] = secret & 0x0000FFFF;
        secretStates[1] = secret >> 16;

        //计算准备工作
        short result = 0x0000;
        byte index = 0;
        // Half 0 pairs with secretStates[0] and half 1 with secretStates[1]; nonce 0x00020001 and
        // secret 0x00040003 give halves 1, 2 and 3, 4, so result goes 1^3^0 = 2, then 2^4^2 = 4,
        // and the return is ~4 masked to 0xFFFB, read as short -5.
        for (int state : nonceStates) {
            result = (short) (state ^ secretStates[index % 2] ^ result);
            index++;
        }

        return (short) (~result & 0x0000FFFF);
    }

    /**
     * 读取写入绑定签名后的设备的返回数据,与app本地计算签名对比,签名相同则添加设备成功;签名不同则添加失败
     */
    private void readBindResult() {
        BleDeviceController.instance.read(targetDevice, BLEConstant.ManageServiceUUID.toString(), BLEConstant.ManageServiceBindCharacteristicUUID.toString(), new BleReadCallback() {
            @Override
            public void onRead(byte[] data, BleDevice device) {
                //校验机制
                ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                int replyNonce = byteBuffer.getInt(0);
                // The reply needs at least six bytes: the echoed nonce as a little-endian int at 0
                // and the device's 16-bit signature at 4.
                short replySign = byteBuffer.getShort(4);
                short localSign = DeviceAddActivity.sign(nonce, secret);

                //比对设备返回值
                if (nonce == replyNonce && localSign == replySign) {
                    readDeviceInfo();
                } else {
                    ToastUtils.showShort(R.string.me_device_add_failed);
                    BleDeviceController.instance.disconnect(targetDevice.getDevice().address);
                }
            }

            @Override
            public void onFail(int failCode, String info, BleDevice device) {
                BleDeviceController.instance.disconnect(targetDevice.getDevice().address);
                ToastUtils.showShort(R.string.me_device_add_failed);
            }
        });
    }

    /**
     * 读取设备信息
     */
    private void readDeviceInfo() {
        BleDeviceController.instance.read(targetDevice, BLEConstant.ManageServiceUUID.toString(), BLEConstant.ManageServiceInfoCharacteristicUUID.toString(), new BleReadCallback() {
            @Override
            public void onRead(byte[] data, BleDevice device) {
                // NO_WRAP keeps the Base64 identifier on one line for the JSON body.
                String cid = Base64.encodeToString(data, Base64.NO_WRAP);

                postAddBindDevice(cid);
            }

            @Override
            public void onFail(int failCode, String info, BleDevice device) {
                ToastUtils.showShort(R.string.me_device_add_failed);
                BleDeviceController.instance.disconnect(targetDevice.getDevice().address);
            }
        });
    }

    /**
     * 上传绑定设备资料
     */
    private void postAddBindDevice(String cid) {
        // Debug builds name the device by getDevice16BitMac of its address; release builds use the
        // name the device reports.
        String deviceName = AppUtils.isAppDebug() ?
                BleDeviceUtils.getDevice16BitMac(targetDevice.getDevice().address)
                :
                targetDevice.getDevice().name;

        // The member id and the formatted MAC go in the request path, while the body carries the
        // fixed "1", the name, the same secret used in the signature, and the Base64 cid.
        OkGo.<AddDeviceBean>put(Api.addBindDeviceApi(intentMemberId, FormatUtils.formatMac(targetDevice.getDevice().address)))
                .tag(this)
                .upJson(JsonParamsHelper.addBindDeviceJson("1", deviceName,
                        secret, cid))
                .execute(new JsonCallback<AddDeviceBean>(AddDeviceBean.class) {
                    @Override
                    public void onSuccess(Response<AddDeviceBean> response) {
                        //刷新全部数据
                        EventBus.getDefault().post(new com.torvolin.smartfeeder.common.Events.EventRefreshAllData());

                        //显示绑定成功对话框;待关闭后,结束当前页面
                        showSuccessDialog();
                    }

                    @Override
                    public void onError(Response<AddDeviceBean> response) {
                        ToastUtils.showShort(R.string.me_device_add_failed);
                    }

                    // onFinish runs after either outcome, so the progress window closes and the
                    // target is disconnected on success as well as on failure.
                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                        BleDeviceController.instance.disconnect(targetDevice.getDevice().address);
                    }
                });
    }

    //显示绑定成功对话框;待关闭后,结束当前页面
    private void showSuccessDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_device_success, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DeviceAddActivity.this.finish();
                    }
                })
                .create();
        // The button first opens HelpVideoPlayActivity, then dismisses the dialog, whose listener
        // finishes this screen behind the new one.
        view.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至帮助视频播放页面
                ActivityUtils.startActivity(HelpVideoPlayActivity.class);

                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
