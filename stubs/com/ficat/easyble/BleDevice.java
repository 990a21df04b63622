package com.ficat.easyble;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for EasyBLE's BleDevice (com.ficat.easyble): the address and name of a remote device.
 * Built from a BluetoothDevice (MyBleDevice reaches the constructor by reflection).
 */
public class BleDevice {

    public String address;
    public String name;

    BleDevice(BluetoothDevice device) {
        this.address = device.getAddress();
        String deviceName = null;
        try {
            deviceName = device.getName();
        } catch (SecurityException e) {
            // Without the connect permission the system hides the name.
            Logger.i("no permission to read the name of " + address);
        }
        if (deviceName == null) {
            // A device standing in through a GattPeer tells its advertised name itself.
            BleManager.GattPeer peer = BleManager.getGattPeer(address);
            if (peer != null) {
                deviceName = peer.getName();
            }
        }
        this.name = deviceName;
    }
}
