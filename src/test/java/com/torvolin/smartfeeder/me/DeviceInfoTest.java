package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.splash.SplashActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Base64;

import server.FeederProtocol;

public class DeviceInfoTest extends MeBase {

    private void bind(String member, String sn, String name, int battery) throws Exception {
        byte[] info = FeederProtocol.encodeSystemInfo(new FeederProtocol.SystemInfo(battery, 102, 304, new byte[6]));
        backend("PUT", "/api/members/" + member + "/devices/" + sn, new JSONObject().put("type", "1").put("name", name)
                .put("secret", "s").put("cid", Base64.getEncoder().encodeToString(info)));
    }

    /** The device tile of that name in the baby's grid on the Me tab, or null. */
    private static View tile(MainActivity main, String name) {
        RecyclerView devices = (RecyclerView) row(main.findViewById(R.id.rvBabyContent), 0, R.id.rvBabyDevice);
        for (int i = 1; i < devices.getAdapter().getItemCount(); i++) {
            View tile = item(devices, i);
            if (name.equals(text(tile.findViewById(R.id.tvBabyDeviceName)))) {
                return tile;
            }
        }
        return null;
    }

    private static String value(DeviceInfoActivity info, int id) {
        return ((NormalFormItem) info.findViewById(id)).getValue();
    }

    @Test
    public void deviceInfoShowsBatteryVersionsSnRenamesAndDeletes() throws Exception {
        account("13800000021");
        String baby = addBaby("Mia");
        bind(baby, "SN0021", "Feeder", 200);
        bind(baby, "SN0022", "Spare", 150);
        launch(SplashActivity.class);
        MainActivity main = opened(MainActivity.class);
        waitFor(() -> UserAllData.instance.getCurMember() != null);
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

        String name = fill(info, R.id.nfiDeviceName, "Kitchen feeder 2");
        assertEquals("Kitchen feed", name);
        waitFor(() -> name.equals(value(info, R.id.nfiDeviceName)) && tile(main, name) != null);

        click(info, R.id.tvDeleteDevice);
        confirm();
        waitFor(info::isFinishing);
        assertEquals(text(R.string.delete_success), toast());
        waitFor(() -> tile(main, name) == null);
        assertTrue(tile(main, "Spare") != null);
        assertEquals(1, serverBabies().getJSONObject(0).getJSONArray("devs").length());
    }
}
