/*
 * Reads whether a device can be bound from its BLE advertisement bytes, and derives a numeric
 * device id from the last two octets of a MAC address.
 */
package com.torvolin.smartfeeder.common.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.blankj.utilcode.util.ObjectUtils;
import com.torvolin.smartfeeder.common.utils.DataConvertUtils;

import java.util.List;

public class BleDeviceUtils {

    //0:不可绑定 1：可绑定
    public static boolean canBind(byte[] broadcast) {
        ScanRecordParseUtil util = ScanRecordParseUtil.parseFromBytes(broadcast);
        if(ObjectUtils.isEmpty(util)) {
            return false;
        }

        // Only the first service-data entry is used; its last byte goes to
        // DataConvertUtils.getBoolean with 1, and no service data means not bindable.
        List<byte[]> list = util.getServiceData();
        if(ObjectUtils.isNotEmpty(list)) {
            byte[] extraData = list.get(0);
            return DataConvertUtils.getBoolean(extraData[extraData.length - 1], 1);
        } else {
            return false;
        }
    }

    /**
     * Sums the character codes of the last two octets, e.g. an address ending EE:FF gives "EEFF"
     * and 69+69+70+70 = 278; -1 marks an address that failed validation, since only then is the
     * input returned unchanged.
     */
    public static int getDeviceIdByMac(String mac) {
        String deviceInfo = getDevice16BitMac(mac);
        if(TextUtils.equals(deviceInfo, mac)) return -1;

        int result = 0;
        for(char c : deviceInfo.toCharArray()) {
            result += (int)c;
        }

        return result;
    }

    public static String getDevice16BitMac(String mac) {
        if(!BluetoothAdapter.checkBluetoothAddress(mac)) {
            return mac;
        }

        String[] macItems = mac.split(":");
        return macItems[4] + macItems[5];
    }


}
