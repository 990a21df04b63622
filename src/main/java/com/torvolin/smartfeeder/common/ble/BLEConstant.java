/*
 * Timing limits, retry counts and GATT UUIDs for Bluetooth LE handling; BleDeviceController uses
 * several of these values as Handler delays in milliseconds.
 */
package com.torvolin.smartfeeder.common.ble;

import java.util.UUID;

public class BLEConstant {

    public final static long BLE_SCAN_REBOOT_TIME_INTERVAL=20000;
    public final static long BLE_SCAN_REBOOT_TIME_INTERVAL2=200;
    /**
     * Delay before a queued connect or disconnect is sent, which spaces out requests to the radio.
     */
    public final static long BLE_COMMAND_TIME=200;

    /**
     * How long a device may go unseen before BleDeviceController forgets it; every sighting
     * restarts this wait.
     */
    public final static long LOST_DEVICE_TIME=10000;

//    连接相关的时间间隔
    public static long SCAN_TIME=15*1000l*60;
    public static long CONNECT_OVER_FAIL_TIME=40*1000;
    /**
     * Not final and computed once at class load, 40000 * 2 = 80000, so later changes to
     * CONNECT_OVER_FAIL_TIME do not reach it; BleDeviceController waits this long in CONNECTING.
     */
    public static long CONNECT_STATUS_OVER_FAIL_TIME=CONNECT_OVER_FAIL_TIME*2;

    public static int CONNECT_RETRY_COUNT=5;
    public static int CONNECT_MAX_COUNT=6;

    /**
     * The management service d600 groups the info (d601), bind (d602) and bind notify (d603)
     * characteristics; the data service d610 groups record read (d611) and record confirm write
     * (d612).
     */
    public static UUID ManageServiceUUID = UUID.fromString("0000d600-0000-1000-8000-00805f9b34fb");
    public static UUID ManageServiceBindNotifyCharacteristicUUID = UUID.fromString("0000d603-0000-1000-8000-00805f9b34fb");
    public static UUID ManageServiceBindCharacteristicUUID = UUID.fromString("0000d602-0000-1000-8000-00805f9b34fb");
    public static UUID ManageServiceInfoCharacteristicUUID = UUID.fromString("0000d601-0000-1000-8000-00805f9b34fb");

    public static UUID DataServiceUUID = UUID.fromString("0000d610-0000-1000-8000-00805f9b34fb");
    public static UUID DataServiceRecordReadCharacteristicUUID = UUID.fromString("0000d611-0000-1000-8000-00805f9b34fb");
    public static UUID DataServiceRecordConfirmWriteCharacteristicUUID = UUID.fromString("0000d612-0000-1000-8000-00805f9b34fb");
    public static UUID BEACON_ID= UUID.fromString("bdba6171-3a92-44a5-a534-a5fb66a82355");

}
