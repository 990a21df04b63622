package com.ficat.easyble.gatt.callback;

import com.ficat.easyble.BleDevice;

/**
 * Stand-in for EasyBLE's connect callback (com.ficat.easyble.gatt.callback): called on the main
 * thread. onStart tells whether the attempt started; then onConnected (services discovered),
 * onConnectError (attempt failed or timed out) or later onDisconnected.
 */
public interface BleConnectCallback {

    void onStart(boolean startConnectSuccess, String info, BleDevice device);

    void onConnected(BleDevice device);

    void onDisconnected(BleDevice device);

    void onConnectError(BleDevice device, int errorCode, int subErrorCode);
}
