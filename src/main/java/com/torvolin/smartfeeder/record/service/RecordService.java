/*
 * Runs the same record collection as the helper, but inside an Android foreground service.
 * onCreate registers with EventBus, starts scanning and posts the foreground notification, and
 * onDestroy reverses each step. The static startService and stopService use isServiceRunning to
 * avoid duplicate starts. Known devices are connected on discovery. Record packets are read until
 * bit 0 of the first byte is clear, the info characteristic is read, and everything is uploaded.
 * On success the server's reply is written back to the device before it is disconnected.
 */
package com.torvolin.smartfeeder.record.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.ficat.easyble.BleDevice;
import com.ficat.easyble.gatt.callback.BleReadCallback;
import com.ficat.easyble.gatt.callback.BleWriteCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.core.utils.ErrorReportUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.ble.BLEConstant;
import com.torvolin.smartfeeder.common.ble.BleDeviceController;
import com.torvolin.smartfeeder.common.ble.BleScanHelper;
import com.torvolin.smartfeeder.common.ble.Events;
import com.torvolin.smartfeeder.common.ble.bean.MyBleDevice;
import com.torvolin.smartfeeder.common.ble.utils.BleDeviceUtils;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.utils.NotificationUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.record.bean.UploadRecordBean;
import com.torvolin.smartfeeder.record.bean.UploadRecordResultBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;
import com.torvolin.smartfeeder.usermanagement.response.UserAllDataResponse;
import com.torvolin.smartfeeder.usermanagement.utils.LogoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordService extends Service {

    /**
     * Set at the end of onCreate and cleared in onDestroy. stopService also clears it when
     * Context.stopService reports that the service was stopped.
     */
    public static boolean isServiceRunning = false;
    /**
     * Per-address record packets awaiting upload; an entry is removed after its upload succeeds or
     * fails.
     */
    private HashMap<String, List<UploadRecordBean>> uploadRecords;

    /**
     * The map is created before register(), because register() can deliver sticky events at once
     * and those handlers use the map.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("RecordService", "startService  onCreate");
        uploadRecords = new HashMap<>();
        EventBus.getDefault().register(this);
        BleScanHelper.instance.startScan(false);
        // On Android O and later, a service started with startForegroundService must call
        // startForeground soon after, which this call does during creation.
        sendNotification();
        isServiceRunning = true;
    }

    /**
     * The PendingIntent targets this service with extra_long_data 0. When it fires, onStartCommand
     * sees the 0 and stops the service. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
     * with request code 1.
     */
    private void sendNotification() {
        Intent intent = new Intent(Utils.getApp(), RecordService.class);
        intent.putExtra("extra_long_data", 0);
        PendingIntent pending = PendingIntent.getService(Utils.getApp(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The id passed here names the notification that stopForeground(true) removes in
        // onDestroy.
        startForeground(618, NotificationUtils.instanc.getSystemNotification(ResourceUtils.getString(R.string.recording), pending));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        Log.v("RecordService", flags + "  " + (intent == null ? -2 : intent.getIntExtra("extra_long_data", -2)));
        // A missing extra defaults to -1, so an ordinary start (no extra, giving -1) returns
        // START_STICKY. Only the notification's intent, carrying 0, stops the service. The -2
        // default appears only in the log line.
        if (intent != null && intent.getIntExtra("extra_long_data", -1) == 0) {
            stopService();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // null-intent case logged above.
        return START_STICKY;
    }

    /**
     * Start-only service: returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Mirrors onCreate: stops scanning, destroys BLE connections and unregisters so no more events
     * arrive. stopForeground(true) also removes the notification.
     */
    @Override
    public void onDestroy() {
        Log.v("RecordService", "startService  onDestroy");
        BleScanHelper.instance.stopScan();
        BleDeviceController.instance.destroy();
        EventBus.getDefault().unregister(this);
        stopForeground(true);
        isServiceRunning = false;
    }

    /**
     * Sticky subscription: the latest sticky Event is delivered when onCreate registers. POSTING
     * runs each handler on the poster's thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1, sticky = true)
    public void onEvent(Event event) {

        if (event instanceof Events.EventFoundDeviceEx) {
            MyBleDevice device = ((Events.EventFoundDeviceEx) event).device;
            if (UserAllData.instance.hasThisDevice(device.getDevice().address) &&
                    !BleDeviceUtils.canBind(device.getScanResult().getScanRecord().getBytes())) {
                BleDeviceController.instance.startConnect(device.getDevice().address);
            }
            // Found-device events are removed once handled, so a later register() does not replay
            // them.
            EventBus.getDefault().removeStickyEvent(event);
        }
        if (event instanceof Events.EventConnectDeviceSuccessEx) {
            MyBleDevice device = ((Events.EventConnectDeviceSuccessEx) event).device;
            // Only devices known to UserAllData start the read chain after connecting.
            if (UserAllData.instance.hasThisDevice(device.getDevice().address)) {
                //立刻读取数据
                readRecordData(device);
            }
        }
        if (event instanceof Events.EventToggleBluetooth) {
            commandRecordServiceAndScan();
        }

        // Refreshes the user's data, and the result then decides whether the service keeps
        // running.
        if (event instanceof com.torvolin.smartfeeder.common.Events.EventRefreshAllDataAppDead) {
            getAllData();
        }
    }

    /**
     * On success the new data is stored before deciding, so the check sees the latest device and
     * member lists. Errors are ignored.
     */
    private void getAllData() {
        OkGo.<UserAllDataResponse>get(Api.userAllDataApi())
                .tag(this)
                .execute(new JsonCallback<UserAllDataResponse>(UserAllDataResponse.class) {
                    @Override
                    public void onSuccess(Response<UserAllDataResponse> response) {
                        UserAllData.instance.setAllData(response.body().data);
                        commandRecordServiceAndScan();
                    }

                    @Override
                    public void onError(Response<UserAllDataResponse> response) {
                    }
                });
    }


    /**
     * With no device or no members, the service stops and the app exits. With Bluetooth OK, it
     * starts or rescans. For any other Bluetooth status it stops and exits.
     */
    private void commandRecordServiceAndScan() {
        if (!UserAllData.instance.hasDevice() || ObjectUtils.isEmpty(UserAllData.instance.getAllMembers())) {
            stopService();
            AppUtils.exitApp();
        } else if (SystemUtil.checkBle() == SystemUtil.OK) {
            Log.v("RecordService", "startService  RecordService");
            startService();
        } else {
            stopService();
            AppUtils.exitApp();
        }
    }

    /**
     * If already running, only restarts the scan. Otherwise Android O and later require
     * startForegroundService, which onCreate satisfies through sendNotification.
     */
    public static void startService() {
        if (isServiceRunning) {
            BleScanHelper.instance.startScan(false);
            return;
        }
        Intent intent = new Intent(Utils.getApp(), RecordService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utils.getApp().startForegroundService(intent);
        } else {
            Utils.getApp().startService(intent);
        }
    }

    /**
     * Context.stopService returns true when a running service was stopped, so the flag becomes
     * false. A false return leaves the flag true.
     */
    public static void stopService() {
        if (!isServiceRunning) {
            return;
        }
        Intent intent = new Intent(Utils.getApp(), RecordService.class);
        isServiceRunning = !Utils.getApp().stopService(intent);
    }

    /**
     * Each read is issued only from the previous read's callback. Example: a first byte of 0x01
     * buffers the packet and reads again. A first byte of 0x00 buffers it and moves on to the info
     * read.
     */
    private void readRecordData(MyBleDevice findDevice) {
        BleDeviceController.instance.read(findDevice, BLEConstant.DataServiceUUID.toString(), BLEConstant.DataServiceRecordReadCharacteristicUUID.toString(), new BleReadCallback() {
            @Override
            public void onRead(byte[] reads, BleDevice bleDevice) {
                boolean hasNext = false;
                if ((reads[0] & 0x01) == 1) {
                    hasNext = true;
                }
                List<UploadRecordBean> uploadRecord = uploadRecords.get(findDevice.getDevice().address);
                if (uploadRecord == null) {
                    uploadRecord = new ArrayList<>();
                    uploadRecords.put(findDevice.getDevice().address, uploadRecord);
                }
                // Phone time in seconds (12,345 ms becomes 12) plus single-line Base64 of the raw
                // packet.
                uploadRecord.add(new UploadRecordBean(TimeUtils.getNowMills() / 1000, Base64.encodeToString(reads, Base64.NO_WRAP)));

                if (hasNext) {
                    readRecordData(findDevice);
                } else {
                    readSystemData(findDevice);
                }
            }

            // Disconnects but keeps this address's buffered packets, so the next session's upload
            // includes them.
            @Override
            public void onFail(int i, String s, BleDevice bleDevice) {
                Log.v("RecordService", "readRecordData onFail " + findDevice.getDevice().address);
                ErrorReportUtils.uploadErrorToBugly("readRecordData onFail " + findDevice.getDevice().address);
                BleDeviceController.instance.disconnect(findDevice.getDevice().address);
            }
        });
    }

    /**
     * One read of the info characteristic, whose Base64 is uploaded together with the buffered
     * records.
     */
    private void readSystemData(MyBleDevice findDevice) {

        BleDeviceController.instance.read(findDevice, BLEConstant.ManageServiceUUID.toString(), BLEConstant.ManageServiceInfoCharacteristicUUID.toString(), new BleReadCallback() {
            @Override
            public void onRead(byte[] reads, BleDevice bleDevice) {
                String data = Base64.encodeToString(reads, Base64.NO_WRAP);
                uploadRecord(data, findDevice);
            }

            @Override
            public void onFail(int i, String s, BleDevice bleDevice) {
                Log.v("RecordService", "readSystemData onFail " + findDevice.getDevice().address);
                ErrorReportUtils.uploadErrorToBugly("readSystemData onFail " + findDevice.getDevice().address);
                BleDeviceController.instance.disconnect(findDevice.getDevice().address);
            }
        });
    }

    /**
     * Writes the decoded server reply to the confirm characteristic, then disconnects whether the
     * write succeeds or fails.
     */
    private void writeUploadSuccess(String data, MyBleDevice findDevice) {
        //上传成功,需要告知硬件
        BleDeviceController.instance.write(findDevice, BLEConstant.DataServiceUUID.toString(), BLEConstant.DataServiceRecordConfirmWriteCharacteristicUUID.toString(), Base64.decode(data, Base64.DEFAULT), new BleWriteCallback() {
            @Override
            public void onWrite(byte[] writes, BleDevice bleDevice) {
                BleDeviceController.instance.disconnect(findDevice.getDevice().address);
            }

            @Override
            public void onFail(int i, String s, BleDevice bleDevice) {
                Log.v("RecordService", "writeUploadSuccess onFail " + findDevice.getDevice().address);
                ErrorReportUtils.uploadErrorToBugly("writeUploadSuccess onFail " + findDevice.getDevice().address);
                BleDeviceController.instance.disconnect(findDevice.getDevice().address);
            }
        });
    }

    /**
     * Any earlier upload for the same address is cancelled by tag before posting, so only the
     * latest one's callbacks run for that device.
     */
    private void uploadRecord(String systemDataBase64, MyBleDevice findDevice) {

        List<UploadRecordBean> toUploadRecord = uploadRecords.get(findDevice.getDevice().address);
        OkGo.getInstance().cancelTag(findDevice.getDevice().address);
        OkGo.<UploadRecordResultBean>post(Api.uploadRecordApi(UserAllData.instance.getDeviceId(findDevice.getDevice().address)))
                .tag(findDevice.getDevice().address)
                .upJson(JsonParamsHelper.uploadRecordJson(toUploadRecord, systemDataBase64))
                .execute(new JsonCallback<UploadRecordResultBean>(UploadRecordResultBean.class) {
                    @Override
                    public void onSuccess(Response<UploadRecordResultBean> response) {
                        Log.v("RecordService", "upload onSuccess " + findDevice.getDevice().address);
                        writeUploadSuccess(response.body().data.getDeviceData(), findDevice);
                        // The buffer is removed right after the confirm write is issued, and
                        // EventRefreshRecord tells subscribers that new records exist.
                        uploadRecords.remove(findDevice.getDevice().address);
                        EventBus.getDefault().post(new com.torvolin.smartfeeder.record.Events.EventRefreshRecord());
                    }

                    @Override
                    public void onError(Response<UploadRecordResultBean> response) {
                        Log.v("RecordService", "upload onError " + findDevice.getDevice().address + " " + response.code());
                        ErrorReportUtils.uploadErrorToBugly("upload onError " + findDevice.getDevice().address + " " + response.code());
                        BleDeviceController.instance.disconnect(findDevice.getDevice().address);
                        // The packets are discarded on error; the response code decides whether
                        // login handling is triggered.
                        uploadRecords.remove(findDevice.getDevice().address);
                        if (response.code() == HttpConstance.HTTP_CODE_LOGIN_USELESS) {
                            LogoutUtils.loginUseless();
                        }
                    }
                });
    }

}
