/*
 * Handles the broadcasts the platform sends for PendingIntent-based LE scans on Android O and
 * above. It pulls the result list, callback type and error code from the extras and replays each
 * result through BleScanHelper's scanCallback, so both Android paths share one result handler.
 * When MainActivity reports the app not alive and RecordHelper is not already receiving, it starts
 * data receiving before dispatching the results.
 */
package com.torvolin.smartfeeder.common.ble;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.torvolin.smartfeeder.common.ble.utils.BleDeviceUtils;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.record.helper.RecordHelper;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
public class BleScanResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
        List<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        try {
            // Reading the first result sits inside try, so a missing or empty list only prints a
            // stack trace and the receiver carries on.
            Log.v("BleScanResultReceiver", results.get(0).getDevice().getAddress() + "  " + ConvertUtils.bytes2HexString(results.get(0).getScanRecord().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!MainActivity.isAppAlive && !RecordHelper.instance.isReceiving) {
            RecordHelper.instance.startReceiveData();
        }

        notifyScanResult(results, callbackType);
    }

    private void notifyScanResult(List<ScanResult> results, int callbackType) {
        // Null or empty lists end here without dispatching anything.
        if (ObjectUtils.isEmpty(results)) {
            return;
        }
        for (ScanResult result : results) {
            BleScanHelper.instance.scanCallback.onScanResult(callbackType, result);
        }
    }

    /**
     * True as soon as one result with a scan record belongs to one of the user's devices and
     * BleDeviceUtils.canBind returns false for its record bytes.
     */
    private boolean userHasThisDeviceAndHasData(List<ScanResult> results) {
        for (ScanResult scanResult : results) {
            ScanRecord scanRecord = scanResult.getScanRecord();
            if (ObjectUtils.isEmpty(scanRecord)) {
                continue;
            }
            boolean hasThisDevice = UserAllData.instance.hasThisDevice(scanResult.getDevice().getAddress());
            boolean hasData = BleDeviceUtils.canBind(scanRecord.getBytes());
            if (hasThisDevice && !hasData) {
                return true;
            }
        }
        return false;
    }
}
