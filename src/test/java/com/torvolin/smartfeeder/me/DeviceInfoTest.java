/*
 * Checks the device info screen reached from the baby's device grid on the Me tab. Two feeders
 * bound with different battery values show normal and low battery, and the main one shows its
 * name, version and serial, is renamed through the single-input screen, and is then deleted. tile
 * finds a device by the name shown in the grid, so the rename and the deletion are seen from the
 * grid, and the server's device list confirms the delete.
 */
package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.main.MainActivity;

import org.junit.Test;

public class DeviceInfoTest extends MeBase {

    /** The device tile of that name in the baby's grid on the Me tab, or null. */
    private static View tile(MainActivity main, String name) {
        // The device grid sits inside row 0 of the Me tab's baby list.
        RecyclerView devices = (RecyclerView) row(main.findViewById(R.id.rvBabyContent), 0, R.id.rvBabyDevice);
        // The scan starts at 1, so grid position 0 is never matched against a name.
        for (int i = 1; i < devices.getAdapter().getItemCount(); i++) {
            View tile = row(devices, i);
            if (name.equals(text(tile.findViewById(R.id.tvBabyDeviceName)))) {
                return tile;
            }
        }
        return null;
    }

    @Test
    public void deviceInfoShowsBatteryVersionsSnRenamesAndDeletes() throws Exception {
        account("13800000021");
        String baby = addBaby("Mia");
        // The two feeders differ in the last argument, 200 versus 150, and the info screens must
        // show normal battery for the first and low battery for the second.
        bindFeeder(baby, "SN0021", "Feeder", 200);
        bindFeeder(baby, "SN0022", "Spare", 150);
        MainActivity main = launchMain();
        tab(main, R.id.main_navigation_me, MeFragment.class);

        click(tile(main, "Spare"));
        DeviceInfoActivity spare = opened(DeviceInfoActivity.class);
        assertEquals(text(R.string.battery_low), value(spare, R.id.nfiDeviceBattery));
        spare.finish();

        click(tile(main, "Feeder"));
        DeviceInfoActivity info = opened(DeviceInfoActivity.class);
        assertEquals("Feeder", value(info, R.id.nfiDeviceName));
        assertEquals(text(R.string.battery_normal), value(info, R.id.nfiDeviceBattery));
        assertEquals("102.304", value(info, R.id.nfiDeviceVersion));
        assertEquals("SN0021", value(info, R.id.nfiDeviceMAC));

        // The name field keeps 12 characters, so the 16-character name is cut to "Kitchen feed".
        String name = fill(info, R.id.nfiDeviceName, "Kitchen feeder 2");
        assertEquals("Kitchen feed", name);
        // The rename is saved asynchronously, so the test waits until both the info screen and the
        // grid show the shortened name.
        waitFor(() -> name.equals(value(info, R.id.nfiDeviceName)) && tile(main, name) != null);

        click(info, R.id.tvDeleteDevice);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(info::isFinishing);
        assertEquals(text(R.string.delete_success), toast());
        waitFor(() -> tile(main, name) == null);
        assertTrue(tile(main, "Spare") != null);
        // On the server, the baby is left with only the spare feeder.
        assertEquals(1, serverBabies().getJSONObject(0).getJSONArray("devs").length());
    }
}
