/*
 * Groups the event types of the Bluetooth layer, each a static nested subclass of Event. Those
 * tied to a device or to the Bluetooth state hold it in a public field set by their constructor.
 * The rest carry no data, so their type alone is the signal.
 */
package com.torvolin.smartfeeder.common.ble;

import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.ble.bean.MyBleDevice;

public class Events {
    //重置蓝牙
    public static class EventClearBleControll extends Event {
    }

    //地理位置改变
    public static class EventToggleLocation extends Event {

    }

    //蓝牙状态改变
    public static class EventToggleBluetooth extends Event {
        /**
         * Holds whatever state value the poster passes; nothing here checks its range.
         */
        public int bluetoothState;

        public EventToggleBluetooth(int bluetoothState) {
            this.bluetoothState = bluetoothState;
        }
    }

    //某个设备连接断开
    public static class EventDisconnectDeviceEx extends Event {
        /**
         * Public and not final, so a receiver sees the same MyBleDevice reference the poster
         * passed in.
         */
        public MyBleDevice device;

        public EventDisconnectDeviceEx(MyBleDevice device) {
            this.device = device;
        }
    }

    //某个设备连接失败
    public static class EventConnectDeviceFailEx extends Event {
        public MyBleDevice device;

        public EventConnectDeviceFailEx(MyBleDevice device) {
            this.device = device;
        }
    }

    //到ready了
    public static class EventConnectDeviceSuccessEx extends Event {
        public MyBleDevice device;

        public EventConnectDeviceSuccessEx(MyBleDevice device) {
            this.device = device;
        }
    }

    //对于在广播中发现了设备
    public static class EventFoundDeviceEx extends Event {
        public MyBleDevice device;

        public EventFoundDeviceEx(MyBleDevice device) {
            this.device = device;
        }
    }

    //有一个设备掉线
    public static class EventLostOneDevice extends Event {
    }

    //增加一个设备时
    public static class EventAddOneDevice extends Event {
    }
}
