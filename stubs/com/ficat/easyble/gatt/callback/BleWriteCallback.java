package com.ficat.easyble.gatt.callback;

import com.ficat.easyble.BleDevice;

/**
 * Stand-in for EasyBLE's write callback (com.ficat.easyble.gatt.callback): called on the main
 * thread with the bytes written once the device took them, or with a failure code and text.
 */
public interface BleWriteCallback {

    void onWrite(byte[] data, BleDevice device);

    void onFail(int failCode, String info, BleDevice device);
}
