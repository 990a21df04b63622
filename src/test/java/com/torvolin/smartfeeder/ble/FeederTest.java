/*
 * Runs the app's Bluetooth feeder flows end to end against a Feeder object that plays the device:
 * binding from the Me tab, a bind refused for a wrong signature, reading stored feeds into the
 * record list, and stopping and restarting reception with Bluetooth. The app only sees the feeder
 * when scan() hands results to the app's pending-intent scans; harvest repeats this inside settle,
 * which also moves the main looper past the BLE command delays. Each test sets the feeder's modes
 * before switching it on, and the After step restores the default time zone.
 */
package com.torvolin.smartfeeder.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.smartfeeder.AppTest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.me.DeviceAddActivity;
import com.torvolin.smartfeeder.me.DeviceInfoActivity;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.record.helper.RecordHelper;
import com.torvolin.smartfeeder.splash.SplashActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import feeder.Feeder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The feeder jobs (issue 8): adding a device, harvesting its feeds, Bluetooth off/on. The phone's
 * Bluetooth is on with the location permission granted; the feeder stand-in is the device.
 */
public class FeederTest extends AppTest {
    private static final String MAC = "C0:FF:EE:00:12:34";
    /**
     * The serial is the MAC's hex digits without the colons; the device info screen is expected to
     * show it for a feeder found at MAC.
     */
    private static final String SN = "C0FFEE001234";

    /**
     * A new Feeder for each test, left switched off so each test can set bind mode or the
     * wrong-sign flag first.
     */
    private Feeder feeder;

    @Before
    public void phoneWithBluetooth() {
        // The phone reports BLE support, an enabled adapter and granted location permissions, the
        // state in which these tests expect the app to scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        feeder = new Feeder(MAC, "Feeder 1234");
    }

    @After
    public void feederOff() {
        Feeder.switchOffAll();
        // Passing null makes the JVM fall back to its own default zone, undoing the zone set in
        // addDeviceFromMeTab.
        TimeZone.setDefault(null);
    }

    @Test
    public void addDeviceFromMeTab() throws Exception {
        signIn("13800000001", "secret1");
        addBaby("Mia");
        // The phone is in a zone that keeps summer time now; the feeder gets the offset in force.
        TimeZone summer = TimeZone.getTimeZone("Australia/Sydney");
        // Sydney and London keep summer time in opposite halves of the year, so at any date one of
        // them is on it and the offset sent to the feeder includes daylight saving.
        if (!summer.inDaylightTime(new Date())) {
            summer = TimeZone.getTimeZone("Europe/London");
        }
        TimeZone.setDefault(summer);
        feeder.setBindMode(true);
        feeder.switchOn();
        MainActivity main = startMain();
        click(main, R.id.main_navigation_me);
        click(grid(main).getChildAt(0));   // the "+" tile of Mia's devices

        DeviceAddActivity add = opened(DeviceAddActivity.class);
        // One scan round: the feeder, in bind mode, answers the scan that the add screen started,
        // and the list fills with it.
        scan();
        RecyclerView list = add.findViewById(R.id.rvContent);
        View row = list.getChildAt(0);
        assertEquals(MAC, ((TextView) row.findViewById(R.id.tvDeviceMac)).getText().toString());
        click(row.findViewById(R.id.btnAdd));
        // settle moves the looper 300 ms per round so the bind's queued BLE commands go out; the
        // finish button only appears in the dialog once the bind has completed.
        settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnFinish) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnFinish));
        assertTrue(add.isFinishing());
        // Worked example: with London on summer time the offset is 3600000 ms, so the feeder must
        // have received 3600 seconds, the offset in force now rather than the zone's standard one.
        assertEquals(summer.getOffset(System.currentTimeMillis()) / 1000, feeder.getTimeZoneOffset());

        // Mia's device grid now holds the feeder (named by its last MAC bytes in a debug build).
        settle(() -> grid(main).getChildCount() == 2);
        // Child 0 stays the add tile, so the bound feeder is the second child.
        View tile = grid(main).getChildAt(1);
        assertEquals("1234", ((TextView) tile.findViewById(R.id.tvBabyDeviceName)).getText().toString());
        click(tile);
        DeviceInfoActivity info = opened(DeviceInfoActivity.class);
        assertEquals(SN, value(info, R.id.nfiDeviceMAC));
        assertEquals(text(R.string.battery_normal), value(info, R.id.nfiDeviceBattery));
        assertEquals("2.15", value(info, R.id.nfiDeviceVersion));
    }

    @Test
    public void wrongSignFailsTheBind() throws Exception {
        signIn("13800000001", "secret1");
        String baby = addBaby("Mia");
        feeder.setBindMode(true);
        // With a wrong signature the bind must fail; the wait requires both that the connection is
        // gone and that the failure toast is showing.
        feeder.setWrongSign(true);
        feeder.switchOn();
        // Launched directly with the baby id as the extra, skipping the Me tab, since only the
        // bind outcome is checked here.
        DeviceAddActivity add = launch(DeviceAddActivity.class,
                new Intent(app, DeviceAddActivity.class).putExtra("extra_string_data", baby));
        scan();
        RecyclerView list = add.findViewById(R.id.rvContent);
        click(list.getChildAt(0).findViewById(R.id.btnAdd));
        settle(() -> !feeder.isConnected() && text(R.string.me_device_add_failed).equals(toast()));
        // The backend is asked directly, as this phone, to prove that the failed bind left Mia
        // without any device.
        JSONObject baby0 = backend("GET", "/api/accounts/data", null).getJSONObject("data")
                .getJSONArray("members").getJSONObject(0);
        assertEquals(0, baby0.getJSONArray("devs").length());
    }

    @Test
    public void harvestFeedsIntoTheDay() throws Exception {
        // Feed times are seconds after today's local midnight: day + 28800 is 08:00, + 900 more is
        // 08:15, and day + 46800 is 13:00, so all three fall into today's list.
        long day = MyTimeUtils.getTodayHour0Min0Msec0() / 1000;
        // The binding is done on the backend, not through the app, so the feeder is never in bind
        // mode here.
        bindFeeder();
        feeder.putFeed(day + 8 * 3600, Feeder.MILK, 120, 600);
        feeder.putFeed(day + 8 * 3600 + 900, Feeder.WATER, 30, 120);
        feeder.putFeed(day + 13 * 3600, Feeder.MILK, 150, 700);
        MainActivity main = startMain();
        harvest();

        click(main, R.id.main_navigation_record);
        RecyclerView rv = main.findViewById(R.id.rvRecord);
        // Exactly three rows are awaited: fewer means the harvest has not reached the list yet,
        // more would mean a feed was stored twice.
        settle(() -> feedRows(rv).size() == 3);
        List<Integer> amounts = new ArrayList<>();
        for (RecordRowBean row : feedRows(rv)) {
            assertFalse(row.isManual());
            amounts.add(row.getAmount());
        }
        // Order is not asserted, only that no row is manual and that all three amounts appear.
        assertTrue(amounts.containsAll(Arrays.asList(120, 30, 150)));
    }

    @Test
    public void bluetoothOffStopsAndOnRestartsReceiving() throws Exception {
        bindFeeder();
        startMain();
        // settle gives the looper time for reception to start after the main screen opens.
        settle(() -> RecordHelper.instance.isReceiving);

        // bluetooth(false) idles the looper after its broadcast, so the stop and the tip dialog
        // must already show on the next lines.
        bluetooth(false);
        assertFalse(RecordHelper.instance.isReceiving);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.please_open_bluetooth_service),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        // A feed from an hour ago is stored while Bluetooth is off; the closing harvest only ends
        // once the feeder holds no feeds, so reception must have restarted.
        feeder.putFeed(System.currentTimeMillis() / 1000 - 3600, Feeder.MILK, 90, 500);

        bluetooth(true);
        assertTrue(RecordHelper.instance.isReceiving);
        harvest();
    }

    /** Feeder switched on out of bind mode, bound to a new baby of a signed-in account. */
    private void bindFeeder() throws Exception {
        signIn("13800000001", "secret1");
        String baby = addBaby("Mia");
        // Bound under SN with battery value 200; bind mode stays off, as for a feeder that is
        // already set up.
        bindFeeder(baby, SN, "1234", 200);
        feeder.switchOn();
    }

    private MainActivity startMain() {
        launch(SplashActivity.class);
        MainActivity main = opened(MainActivity.class);
        // Waits for the current member's name, not just the member object, before the main screen
        // is used.
        waitFor(() -> UserAllData.instance.getCurMemberName() != null);
        return main;
    }

    /** Scans until RecordHelper has read, uploaded and confirmed everything the feeder holds. */
    private void harvest() {
        // scan() never returns a negative count, so the first term only makes each round send scan
        // results before the feeder's state is checked. The disconnection check keeps the test
        // from moving on while the app still talks to the feeder.
        settle(() -> scan() >= 0 && feeder.getStoredFeedCount() == 0 && !feeder.isConnected());
    }

    /** The feeder answers the phone's running scans; returns the results sent. */
    private int scan() {
        int sent = 0;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // getBluetoothLeScanner returns null when the adapter is off, and then there is no scan to
        // answer.
        if (scanner != null) {
            for (ShadowBluetoothLeScanner.ScanParams p : shadowOf(scanner).getActiveScans()) {
                // Only scans started with a PendingIntent are answered; callback-based scans get
                // no results here.
                if (p.pendingIntent() != null) {
                    sent += Feeder.deliverScan(app, p.pendingIntent(), p.scanFilters());
                }
            }
        }
        // Idling lets the app handle the delivered results on the main thread before the caller
        // inspects the list.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    /** The user switches Bluetooth; the system broadcasts the new state. */
    private void bluetooth(boolean on) {
        // The adapter state changes before the broadcast, so code that reads isEnabled while
        // handling it sees the new state; the previous state sent is always the opposite one.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while letting the BLE command delays (200 ms) pass on the main looper. */
    private static void settle(BooleanSupplier condition) {
        // Each round moves the looper clock 300 ms, more than the 200 ms BLE delay, so a queued
        // command runs every round. waitFor adds real 20 ms sleeps for work on other threads and
        // fails after 10 s.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    private static List<RecordRowBean> feedRows(RecyclerView rv) {
        List<RecordRowBean> rows = new ArrayList<>();
        // The record adapter holds mixed items; only RecordRowBean items with dataType 1 are kept,
        // the rows these tests count as feeds.
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            if (item instanceof RecordRowBean && ((RecordRowBean) item).getDataType() == 1) {
                rows.add((RecordRowBean) item);
            }
        }
        return rows;
    }

    private static RecyclerView grid(Activity main) {
        return main.findViewById(R.id.rvBabyDevice);
    }

}
