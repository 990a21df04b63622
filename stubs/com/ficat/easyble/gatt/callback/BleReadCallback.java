package com.ficat.easyble.gatt.callback;

import com.ficat.easyble.BleDevice;

/**
 * Stand-in for EasyBLE's read callback (com.ficat.easyble.gatt.callback): called on the main
 * thread with the characteristic value read, or with a failure code and text.
 */
public interface BleReadCallback {

    void onRead(byte[] data, BleDevice device);

    void onFail(int failCode, String info, BleDevice device);
}
