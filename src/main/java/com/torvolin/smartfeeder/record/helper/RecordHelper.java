/*
 * Reads stored records from known Bluetooth devices and uploads them to the server, with a single
 * shared instance driven by EventBus events. startReceiveData registers the instance and starts a
 * scan. A found device that the user has and that canBind rejects is connected. On connection,
 * record packets are read one after another and buffered per address in uploadRecords, then a
 * system-info read starts the upload. On success the server's reply is written back to the device,
 * and on any failure the device is disconnected.
 */
package com.torvolin.smartfeeder.record.helper;

import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.ficat.easyble.BleDevice;
import com.ficat.easyble.gatt.callback.BleReadCallback;
import com.ficat.easyble.gatt.callback.BleWriteCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.core.utils.ErrorReportUtils;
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

public class RecordHelper {

    /**
     * Guards startReceiveData and stopReceiveData, so the instance is registered with EventBus at
     * most once per start/stop cycle.
     */
    public boolean isReceiving = false;
    /**
     * Record packets waiting for upload, keyed by device address. A new map is created before
     * EventBus registration, so handlers never see it unset. An entry is removed only once its
     * upload succeeds or fails.
     */
    private HashMap<String, List<UploadRecordBean>> uploadRecords;

    /**
     * Eagerly created shared instance; every other method works through this object's fields.
     */
    public static RecordHelper instance = new RecordHelper();

    /**
     * Because the subscription is sticky, registering delivers the latest sticky Event at once.
     * POSTING runs the handler on whichever thread posted, so the BLE and network calls below
     * start from that thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1, sticky = true)
    public void onEvent(Event event) {

        // Found-device events are sticky, so each one is removed after handling; otherwise the
        // next register() would replay it and connect to a device that may be gone.
        if (event instanceof Events.EventFoundDeviceEx) {
            MyBleDevice device = ((Events.EventFoundDeviceEx) event).device;
            // Connects only when both checks pass: UserAllData knows the address, and canBind
            // returns false for the raw advertisement bytes.
            if (UserAllData.instance.hasThisDevice(device.getDevice().address) &&
                    !BleDeviceUtils.canBind(device.getScanResult().getScanRecord().getBytes())) {
                BleDeviceController.instance.startConnect(device.getDevice().address);
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
        // A connected known device is read at once; the read chain ends with the device
        // disconnected.
        if (event instanceof Events.EventConnectDeviceSuccessEx) {
            MyBleDevice device = ((Events.EventConnectDeviceSuccessEx) event).device;
            if (UserAllData.instance.hasThisDevice(device.getDevice().address)) {
                //立刻读取数据
                readRecordData(device);
            }
        }
        // Bluetooth state changed: decide again whether to keep receiving or exit.
        if (event instanceof Events.EventToggleBluetooth) {
            commandReceiveAndScan();
        }

        // Reloads the user's data from the server, and that reply then drives the same decision as
        // a Bluetooth toggle.
        if (event instanceof com.torvolin.smartfeeder.common.Events.EventRefreshAllDataAppDead) {
            getAllData();
        }
    }

    /**
     * Safe to call repeatedly. When already receiving it only restarts the scan, because EventBus
     * throws if the same subscriber registers twice.
     */
    public void startReceiveData() {
        if (isReceiving) {
            BleScanHelper.instance.startScan(false);
        } else {
            uploadRecords = new HashMap<>();
            EventBus.getDefault().register(this);
            BleScanHelper.instance.startScan(false);
            isReceiving = true;
        }
    }

    /**
     * No-op when not receiving. Otherwise it stops the scan, tears down BLE connections and
     * unregisters. The buffer map is left in place until the next start replaces it.
     */
    public void stopReceiveData() {
        if (!isReceiving) {
            return;
        }
        BleScanHelper.instance.stopScan();
        BleDeviceController.instance.destroy();
        EventBus.getDefault().unregister(this);
        isReceiving = false;
    }

    /**
     * Three outcomes. With no device or no members, receiving stops and the app exits. With
     * Bluetooth OK, receiving starts, or only rescans if already running. Any other Bluetooth
     * status also stops receiving and exits.
     */
    private void commandReceiveAndScan() {
        if (!UserAllData.instance.hasDevice() || ObjectUtils.isEmpty(UserAllData.instance.getAllMembers())) {
            stopReceiveData();
            AppUtils.exitApp();
        } else if (SystemUtil.checkBle() == SystemUtil.OK) {
            Log.v("RecordService", "startService  RecordService");
            startReceiveData();
        } else {
            stopReceiveData();
            AppUtils.exitApp();
        }
    }

    /**
     * Tagged with this instance so the request can be cancelled by tag. onError is empty, so a
     * failed refresh keeps the current data and state.
     */
    private void getAllData() {
        OkGo.<UserAllDataResponse>get(Api.userAllDataApi())
                .tag(this)
                .execute(new JsonCallback<UserAllDataResponse>(UserAllDataResponse.class) {
                    @Override
                    public void onSuccess(Response<UserAllDataResponse> response) {
                        UserAllData.instance.setAllData(response.body().data);
                        commandReceiveAndScan();
                    }

                    @Override
                    public void onError(Response<UserAllDataResponse> response) {
                    }
                });
    }

    /**
     * Reads are chained through callbacks, so only one read per device is pending at a time.
     * Example: a first byte of 0x03 has bit 0 set, so the packet is buffered and another read
     * follows. A first byte of 0x02 buffers the last packet and moves on to readSystemData.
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
                // Each packet is stamped with phone time in whole seconds (12,345 ms becomes 12).
                // It is stored as single-line Base64 for the JSON body.
                uploadRecord.add(new UploadRecordBean(TimeUtils.getNowMills() / 1000, Base64.encodeToString(reads, Base64.NO_WRAP)));

                if (hasNext) {
                    readRecordData(findDevice);
                } else {
                    readSystemData(findDevice);
                }
            }

            // Disconnects but keeps the packets already buffered for this address. The next
            // session appends to the same list, so they are uploaded together with it.
            @Override
            public void onFail(int i, String s, BleDevice bleDevice) {
                Log.v("RecordService", "readRecordData onFail " + findDevice.getDevice().address);
                ErrorReportUtils.uploadErrorToBugly("readRecordData onFail " + findDevice.getDevice().address);
                BleDeviceController.instance.disconnect(findDevice.getDevice().address);
            }
        });
    }

    /**
     * A single read of the device's info characteristic. Its Base64 form is sent along with the
     * buffered records.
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
     * Decodes the server-supplied Base64 and writes it to the confirm characteristic. Both success
     * and failure disconnect, which ends the session for this device.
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
     * Cancelling by address first means only the newest upload for a device can reach its
     * callbacks. The device id sent in the URL comes from UserAllData for this address.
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
                        // The buffer is cleared as soon as the confirm write is issued, without
                        // waiting for the write to finish.
                        uploadRecords.remove(findDevice.getDevice().address);
                        EventBus.getDefault().post(new com.torvolin.smartfeeder.record.Events.EventRefreshRecord());
                    }

                    @Override
                    public void onError(Response<UploadRecordResultBean> response) {
                        Log.v("RecordService", "upload onError " + findDevice.getDevice().address + " " + response.code());
                        ErrorReportUtils.uploadErrorToBugly("upload onError " + findDevice.getDevice().address + " " + response.code());
                        BleDeviceController.instance.disconnect(findDevice.getDevice().address);
                        // Dropping the buffer on error means the next session uploads only the
                        // packets read in that session.
                        uploadRecords.remove(findDevice.getDevice().address);
                        // This response code is handed to LogoutUtils.loginUseless for the
                        // login-invalid handling.
                        if (response.code() == HttpConstance.HTTP_CODE_LOGIN_USELESS) {
                            LogoutUtils.loginUseless();
                        }
                    }
                });
    }

}
