/*
 * Runs Bluetooth LE scanning for feeders through one shared instance. startScan either scans
 * broadly for three service UUIDs, or narrowly for the MAC addresses derived from the serial
 * numbers of the user's bound feeders. On Android O and above, results go as broadcasts through a
 * cached PendingIntent to BleScanResultReceiver. Below O they arrive on scanCallback, which hands
 * each one to BleDeviceController. Below O, each start also arms a handler message that, after
 * BLEConstant.SCAN_TIME, stops the scan, waits 200 ms and restarts it by address. isScanning,
 * preMacFilters and the cached PendingIntent are shared state, and reset clears the last two.
 */
package com.torvolin.smartfeeder.common.ble;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.ficat.easyble.BleManager;
import com.torvolin.smartfeeder.common.ble.bean.MyBleDevice;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.me.bean.DevsBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.ArrayList;
import java.util.List;

public class BleScanHelper {
    //单例
    public static BleScanHelper instance = new BleScanHelper();
    //是否正在扫描
    public boolean isScanning = false;
    /**
     * Broadcast PendingIntent with request code 1, created on the first start and reused so
     * stopScan can pass the same object the scan was started with.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private PendingIntent startScanIntent;

    /**
     * Filters of the last requested scan. Address scans compare against them to avoid restarting
     * an identical scan.
     */
    private List<ScanFilter> preMacFilters;

    //重启校准扫描
    private Handler rebootScanHandler;

    private BleScanHelper() {
        initRebootScanHandler();
    }

    //开始扫描  uuid 为ture 使用uuid方式扫描
    public void startScan(boolean uuid) {
        Log.v("BleScanHelper", "start");
        // Returns without touching any state when the device lacks BLE, Bluetooth is off, or the
        // adapter yields no scanner.
        if (!BleManager.supportBle(Utils.getApp())) {
            return;
        }
        if (!BleManager.isBluetoothOn()) {
            return;
        }
        //获取扫描器
        BluetoothLeScanner scanner = getScanner();
        if (ObjectUtils.isEmpty(scanner)) {
            return;
        }
        List<ScanFilter> filters;
        if (uuid) {
            //如果正在扫描了，就不在扫描了
            if (isScanning) {
                return;
            }
            filters = getScanFilters(true);
        } else {
            // An address scan needs at least one bound feeder with a valid MAC. Example: running
            // with A and B, new list B and A gives the same size and every address found, so it
            // returns without restarting.
            filters = getScanFilters(false);
            if (ObjectUtils.isEmpty(filters)) {
                return;
            }
            if (isSameWithPreMacFilters(filters) && isScanning) {
                return;
            }
            // Any running scan with a different address set is stopped before the new one starts.
            stopScan();
        }
        //构建 Settings 对象
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);  //高功耗模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果蓝牙已经扫描到，就向应用传递结果
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            //match ble device as often as possible
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            //match as many advertisements as the hardware allows
            builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //only legacy advertisements
            builder.setLegacy(true);
        }
        ScanSettings settings = builder.build();

        // Both paths receive the same filters and settings; only the delivery of results differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startScanAbove26(scanner, filters, settings);
        } else {
            startScanBlow26(scanner, filters, settings);
        }
        // Recorded even when the O+ start failed and for UUID scans too, whose filters carry null
        // addresses.
        preMacFilters = filters;
    }

    /**
     * 检测两次蓝牙扫描的设备是不是一样
     *
     * @param scanFilters
     * @return
     */
    private boolean isSameWithPreMacFilters(@NonNull List<ScanFilter> scanFilters) {
        // With no previous filters there is nothing to match, so the caller restarts.
        if (ObjectUtils.isEmpty(preMacFilters)) {
            return false;
        }
        if (scanFilters.size() != preMacFilters.size()) {
            return false;
        }
        // Containment is checked only one way after the sizes match, so with duplicates [A, A]
        // against [A, B] gives true. TextUtils.equals treats two null addresses as equal.
        for (ScanFilter nowFilter : scanFilters) {
            boolean isContains = false;
            for (ScanFilter preFilter : preMacFilters) {
                if (TextUtils.equals(nowFilter.getDeviceAddress(), preFilter.getDeviceAddress())) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                return false;
            }
        }
        return true;
    }

    /**
     * A result matches if any filter in the list matches. A rough scan gives six filters;
     * otherwise there is one filter per bound feeder, or null when the user has no feeders.
     */
    private List<ScanFilter> getScanFilters(boolean roughScan) {
        List<ScanFilter> filters = new ArrayList<>();
        if (roughScan) {
            //根据UUID过滤
            ScanFilter dataUuidFilter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(BLEConstant.DataServiceUUID.toString()))
                    .build();
            ScanFilter manageUuidFilter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(BLEConstant.ManageServiceUUID.toString()))
                    .build();
            ScanFilter bcUuidFilter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(BLEConstant.BEACON_ID.toString()))
                    .build();
            filters.add(dataUuidFilter);
            filters.add(manageUuidFilter);
            filters.add(bcUuidFilter);
            //根据ServiceData过滤
            ScanFilter dataServiceFilter = new ScanFilter.Builder()
                    .setServiceData(ParcelUuid.fromString(BLEConstant.DataServiceUUID.toString()),
                            new byte[]{})
                    .build();
            ScanFilter manageServiceFilter = new ScanFilter.Builder()
                    .setServiceData(ParcelUuid.fromString(BLEConstant.ManageServiceUUID.toString()),
                            new byte[]{})
                    .build();
            ScanFilter beaconServiceFilter = new ScanFilter.Builder()
                    .setServiceData(ParcelUuid.fromString(BLEConstant.BEACON_ID.toString()),
                            new byte[]{})
                    .build();
            filters.add(dataServiceFilter);
            filters.add(manageServiceFilter);
            filters.add(beaconServiceFilter);
        } else {
            //找到已经绑定的饲养器
            if (ObjectUtils.isEmpty(UserAllData.instance.getAllMembersDevice())) {
                return null;
            }
            for (DevsBean feeder : UserAllData.instance.getAllMembersDevice()) {
                // Serial numbers whose formatted MAC fails the adapter's address check are
                // skipped. The list can therefore come back empty even though feeders exist, and
                // startScan then returns.
                if (BluetoothAdapter.checkBluetoothAddress(FormatUtils.formatSnToMac(feeder.getSn()))) {
                    ScanFilter filter = new ScanFilter.Builder()
                            .setDeviceAddress(FormatUtils.formatSnToMac(feeder.getSn()))
                            .build();
                    filters.add(filter);
                }
            }
        }
        return filters;
    }

    /**
     * Each start arms the restart timer, replacing any pending one. A failure on this path
     * surfaces later through onScanFailed.
     */
    private void startScanBlow26(BluetoothLeScanner scanner, List<ScanFilter> filter, ScanSettings settings) {
        Log.v("BleScanHelper", "start on android < o");
        scanner.startScan(filter, settings, scanCallback);
        sendScanCycleTimeMessage();
        isScanning = true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startScanAbove26(BluetoothLeScanner scanner, List<ScanFilter> filter, ScanSettings settings) {
        Log.v("BleScanHelper", "start on android o");
        //获取pendingIntent
        PendingIntent pi = getReceiverPendingIntent(true);
        int errorCode = scanner.startScan(filter, settings, pi);
        // 0 means the platform accepted the scan; any other code leaves isScanning false and is
        // only logged.
        if (errorCode == 0) {
            isScanning = true;
        } else {
            //启动失败，尝试取消掉刚才的扫描
            stopScan();
            Log.v("BleScanHelper", "start on android o error " + errorCode);
        }
    }

    /**
     * Returns early only when isScanning is false and MainActivity.isAppAlive is true. Otherwise
     * it issues the platform stop if a scanner exists and Bluetooth is on, then cancels the
     * pending restart and clears isScanning.
     */
    public void stopScan() {
        if (!isScanning && MainActivity.isAppAlive) {
            return;
        }
        BluetoothLeScanner scanner = getScanner();
        if (ObjectUtils.isNotEmpty(scanner) && BleManager.isBluetoothOn()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O+ the stop is keyed by PendingIntent, so it must be the one the scan started
                // with or one built from the same request code and intent.
                scanner.stopScan(getReceiverPendingIntent(false));
                Log.v("BleScanHelper", "stopScan >= o");
            } else {
                scanner.stopScan(scanCallback);
                Log.v("BleScanHelper", "stopScan < o");
            }
        }
        // Cancelling queued messages stops the timer from restarting a scan that was stopped on
        // purpose.
        rebootScanHandler.removeCallbacksAndMessages(null);
        isScanning = false;
    }

    /**
     * Receives pre-O results directly, and on O+ each result that BleScanResultReceiver unpacks
     * from the broadcast.
     */
    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record are dropped. Each kept one is wrapped in MyBleDevice
            // and passed to BleDeviceController.
            if (ObjectUtils.isNotEmpty(result) && ObjectUtils.isNotEmpty(result.getScanRecord())) {
                MyBleDevice device = new MyBleDevice(result);
                BleDeviceController.instance.foundDevice(device);
                Log.v("BleScanHelper", ConvertUtils.bytes2HexString(result.getScanRecord().getBytes()) + "  " + result.getDevice().getAddress());

            }
        }

        // Ignored; with no report delay set, matches arrive one at a time through onScanResult.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Stopping also cancels the restart timer, so no automatic retry follows a failure
            // reported here.
            stopScan();
            Log.v("BleScanHelper", errorCode + "  errorCode");
        }
    };

    private void sendScanCycleTimeMessage() {
        // Clearing first keeps at most one restart queued.
        rebootScanHandler.removeCallbacksAndMessages(null);
        Message message = rebootScanHandler.obtainMessage(1);
        rebootScanHandler.sendMessageDelayed(message, BLEConstant.SCAN_TIME);
    }

    /**
     * Returns null when the device has no adapter. getBluetoothLeScanner can also return null
     * while Bluetooth is off, and callers check for that.
     */
    private BluetoothLeScanner getScanner() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (ObjectUtils.isEmpty(btAdapter)) {
            return null;
        }
        return btAdapter.getBluetoothLeScanner();
    }


    /**
     * Start requests build the intent once with FLAG_UPDATE_CURRENT and cache it. Stop requests
     * reuse the cache, or, when it is empty after reset, build an uncached one from the same
     * request code and intent with FLAG_CANCEL_CURRENT.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private PendingIntent getReceiverPendingIntent(boolean forStart) {
        if (forStart) {
            if (ObjectUtils.isEmpty(startScanIntent)) {
                startScanIntent = PendingIntent.getBroadcast(Utils.getApp(), 1, getBleScanIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            return startScanIntent;
        } else {
            if (ObjectUtils.isEmpty(startScanIntent)) {
                return PendingIntent.getBroadcast(Utils.getApp(), 1, getBleScanIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            }
            return startScanIntent;
        }
    }

    private Intent getBleScanIntent() {
        Intent intent = new Intent("com.torvolin.smartfeeder.ble.result.data");
        // Explicit component, so the platform's broadcast is delivered straight to
        // BleScanResultReceiver.
        intent.setClassName(AppUtils.getAppPackageName(), BleScanResultReceiver.class.getName());
        intent.putExtra("o-scan", true);
        return intent;
    }

    private void initRebootScanHandler() {
        // 创建HandlerThread实例
        HandlerThread thread = new HandlerThread("HandlerThread");
        // 必须要先开启线程
        thread.start();
        // 获取HandlerThread实例中的Looper对象
        Looper threadLooper = thread.getLooper();
        rebootScanHandler = new Handler(threadLooper) {
            @Override
            public void handleMessage(Message msg) {
                // Stop and start are posted to the UI thread, and this background thread sleeps
                // 200 ms between the two posts so the stop runs well before the restart.
                com.blankj.utilcode.util.ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BleScanHelper.this.stopScan();
                    }
                });
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                com.blankj.utilcode.util.ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restarts only when SystemUtil.checkBle reports OK. Below O the new start
                        // re-arms the timer, so the cycle repeats about every SCAN_TIME plus 200
                        // ms until the filters come back empty or the check fails.
                        if (SystemUtil.checkBle() == SystemUtil.OK) {
                            BleScanHelper.this.startScan(false);
                        }
                    }
                });
            }
        };
    }

    //置空
    public void reset() {
        startScanIntent = null;
        preMacFilters = null;
    }

}
