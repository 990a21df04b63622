package com.torvolin.smartfeeder.common.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.torvolin.smartfeeder.common.ble.Events;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns Bluetooth switching on/off and location provider changes into EventBus events
 * (Events.EventToggleBluetooth with the new state, Events.EventToggleLocation).
 */
public class BluetoothAndLocationStateReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Only the settled states; the turning-on/off steps would start scans too early.
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                EventBus.getDefault().post(new Events.EventToggleBluetooth(state));
            }
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            EventBus.getDefault().post(new Events.EventToggleLocation());
        }
    }
}
