package com.torvolin.smartfeeder.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torvolin.smartfeeder.AppTest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.dialog.ChooseTimeDialog;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.record.RecordFragment;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.FeederProtocol;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Calendar;

/** Screen steps shared by the record tests: what a person taps on the record screens. */
public abstract class RecordScreens extends AppTest {

    private ActivityController<MainActivity> mainScreen;

    /** Main screen of the signed-in account, once its data (babies) has loaded. */
    protected MainActivity startMain() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserAllData.instance.getAllMembers() != null);
        idle(300);
        return mainScreen.get();
    }

    protected RecordFragment recordTab;

    /** Starts the main screen and opens the record tab by its bottom navigation item; answers its feed list. */
    protected RecyclerView openRecordList(int feeds) {
        MainActivity main = startMain();
        BottomNavigationView tabs = main.findViewById(R.id.navigationView);
        click(tabs.findViewById(R.id.main_navigation_record));
        recordTab = fragment(main, RecordFragment.class);
        RecyclerView list = recordTab.getView().findViewById(R.id.rvRecord);
        waitFor(() -> count(list) == feeds);
        return list;
    }

    /** Comes back to the main screen from a screen opened over it (it resumes). */
    protected void backToMain() {
        mainScreen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run its delayed work (animations, posted layout) for that long. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records shown in a list (headers and the empty view left out). */
    protected static int count(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    protected static void longPress(View view) {
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a time on the wheel dialog that the field opens, then taps OK. */
    protected static void pickTime(Activity activity, int fieldId, long millis) {
        click(activity, fieldId);
        ChooseTimeDialog dialog = (ChooseTimeDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int[] wheels = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute};
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) {
            WheelPicker wheel = dialog.findViewById(wheels[i]);
            int position = wheel.getData().indexOf(values[i]);
            wheel.setSelectedItemPosition(position);
            // what the wheel reports when a swipe stops on that item
            dialog.onItemSelected(wheel, values[i], position);
        }
        click(dialog.findViewById(R.id.btnSure));
    }

    /** Opens the one-field editor of a form field, types the text key by key; answers what it kept. */
    protected String enter(BaseActivity form, int fieldId, String text) {
        click(form, fieldId);
        Intent request = shadowOf(app).getNextStartedActivity();
        SingleInputActivity input = launch(SingleInputActivity.class, request);
        EditText field = input.findViewById(R.id.etSingleInput);
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        String kept = field.getText().toString();
        click(input.tvToolbarRight);
        shadowOf(form).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        return kept;
    }

    /** Taps save on a record form and waits until it closes. */
    protected static void save(BaseActivity form) {
        click(form.tvToolbarRight);
        waitFor(form::isFinishing);
    }

    /** Swipes a calendar week strip one week back, as a finger moving right. */
    protected static void swipeWeekBack(View calendar) {
        View strip = ((android.view.ViewGroup) calendar).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 600, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today's local midnight plus the given hours, in epoch seconds. */
    protected static int todayAt(double hours) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) (c.getTimeInMillis() / 1000 + Math.round(hours * 3600));
    }

    /** All records of the current baby on the server (every kind, all time). */
    protected JSONArray serverRows() throws Exception {
        return backend("GET", "/api/members/" + UserAllData.instance.getCurMemberId() + "/records?start=0&end="
                + (System.currentTimeMillis() / 1000 + 86400) + "&types=1,2,3,4,5,6,7,8,9&page=-1&pageSize=-1", null)
                .getJSONObject("data").getJSONArray("rows");
    }

    /** Adds a record of a kind on the server (URL segment as in the server notes). */
    protected void addOnServer(String memberId, String kind, JSONObject body) throws Exception {
        backend("POST", "/api/members/" + memberId + "/" + kind, body);
    }

    /** Uploads feeds read from a feeder ({startEpoch, seconds, mL, 1 milk / 2 water} each), two per packet. */
    protected void uploadFeeds(String deviceId, int[][] feeds) throws Exception {
        JSONArray packets = new JSONArray();
        for (int i = 0; i < feeds.length; i += 2) {
            List<FeederProtocol.Record> records = new ArrayList<>();
            for (int j = i; j < Math.min(i + 2, feeds.length); j++) {
                records.add(new FeederProtocol.Record(feeds[j][0], feeds[j][1], feeds[j][2], feeds[j][3]));
            }
            byte[] packet = FeederProtocol.encodePacket(i + 2 < feeds.length, i / 2, records);
            packets.put(new JSONObject().put("epoch", System.currentTimeMillis() / 1000)
                    .put("deviceData", Base64.getEncoder().encodeToString(packet)));
        }
        backend("POST", "/api/devices/" + deviceId + "/upload", new JSONObject().put("records", packets)
                .put("systemData", systemInfo(200)));
    }
}
