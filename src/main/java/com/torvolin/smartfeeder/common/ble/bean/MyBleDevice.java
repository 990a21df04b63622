/*
 * Wraps a BLE scan result together with an easyble BleDevice built from the scanned
 * BluetoothDevice, so both travel as one Serializable object.
 */
package com.torvolin.smartfeeder.common.ble.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.ficat.easyble.BleDevice;
import com.ficat.easyble.Logger;

import java.io.Serializable;
import java.lang.reflect.Constructor;

public class MyBleDevice implements Serializable {

    private ScanResult scanResult;//扫描数据
    private BleDevice device;

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    /**
     * scanResult must be non-null; device ends up null when the reflective construction fails.
     */
    public MyBleDevice(ScanResult scanResult) {
        this.scanResult = scanResult;
        //反射 构造BLEdevice对象
        this.device = newBleDevice(scanResult.getDevice());
    }

    /**
     * 使用反射生成Bledevice对象
     */
    public static BleDevice newBleDevice(BluetoothDevice device) {
        // getDeclaredConstructor also finds non-public constructors, and setAccessible opens the
        // one taking a BluetoothDevice; any failure is logged and becomes a null result instead of
        // an exception.
        try {
            Class<BleDevice> clazz = BleDevice.class;
            Constructor<BleDevice> constructor = clazz.getDeclaredConstructor(BluetoothDevice.class);
            constructor.setAccessible(true);
            return constructor.newInstance(device);
        } catch (Exception ee) {
            Logger.i("Encounter an exception while creating a BleDevice object by reflection: " + ee.getMessage());
        }
        return null;
    }

}
