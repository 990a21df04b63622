/*
 * Checks the whole-day screen against records posted straight to the server or uploaded as feeder
 * data. Each test signs in, adds a baby and seeds records. Then openWholeDay starts the main
 * screen, opens the whole day from the home card and waits for the expected row count, filling the
 * day and list fields that kindOfRow and the checks read. Rows are expected newest first.
 */
package com.torvolin.smartfeeder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 3: the whole day picks a day on its calendar, filters by kind and opens grouped feeds. */
public class WholeDayTest extends RecordScreens {

    private WholeDayRecordActivity day;
    private RecyclerView list;

    private void openWholeDay(int rows) {
        HomeFragment home = fragment(startMain(), HomeFragment.class);
        click(home.getView().findViewById(R.id.clBabyRecord));
        day = opened(WholeDayRecordActivity.class);
        list = day.findViewById(R.id.rvContent);
        waitFor(() -> count(list) == rows);
    }

    /**
     * Data type of the record behind a list row, read from the adapter's data rather than from the
     * row's views.
     */
    private int kindOfRow(int position) {
        return ((List<RecordRowBean>) ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData())
                .get(position).getDataType();
    }

    @Test
    public void calendarShowsThePickedDaysRecords() throws Exception {
        signIn("13800000041", "secret1");
        String baby = addBaby("Mia");
        // The stool at 0.05 h, 180 s after today's midnight, shows today. The temperature at 09:00
        // seven days back does not.
        addOnServer(baby, "stools", new JSONObject().put("startEpoch", todayAt(0.05)).put("shape", "Soft"));
        addOnServer(baby, "temperatures", new JSONObject().put("startEpoch", todayAt(-7 * 24 + 9)).put("temperature", 38.5));
        openWholeDay(1);
        assertEquals(RecordUtils.TYPE_SHIT, kindOfRow(0));

        // One swipe moves the calendar a week back, and the test expects the picked day to become
        // that same weekday, showing only the temperature.
        swipeWeekBack(day.findViewById(R.id.cvCalender));
        waitFor(() -> count(list) == 1 && kindOfRow(0) == RecordUtils.TYPE_BODY_TEMP);
        assertTrue(((TextView) row(list, 0).findViewById(R.id.tvTitle)).getText().toString().contains("38.5"));
    }

    @Test
    public void filterShowsOnlyTheCheckedKinds() throws Exception {
        signIn("13800000042", "secret1");
        String baby = addBaby("Mia");
        // The records fall at 180, 216 and 252 seconds past midnight, so the cry is newest and
        // comes first once filtered.
        addOnServer(baby, "stools", new JSONObject().put("startEpoch", todayAt(0.05)).put("shape", "Soft"));
        addOnServer(baby, "temperatures", new JSONObject().put("startEpoch", todayAt(0.06)).put("temperature", 37));
        addOnServer(baby, "cries", new JSONObject().put("startEpoch", todayAt(0.07)).put("comment", "Loud"));
        openWholeDay(3);

        click(day, R.id.ivFilter);
        Dialog filter = ShadowDialog.getLatestDialog();
        // All kinds start checked, so this tap clears every box, and Sure stays disabled while
        // nothing is checked.
        click(filter.findViewById(R.id.cbAllCheck));
        assertFalse(filter.findViewById(R.id.btnSure).isEnabled());
        click(filter.findViewById(R.id.cbTemp));
        click(filter.findViewById(R.id.cbCry));
        click(filter.findViewById(R.id.btnSure));
        assertEquals(2, count(list));
        assertEquals(RecordUtils.TYPE_CRY, kindOfRow(0));
        assertEquals(RecordUtils.TYPE_BODY_TEMP, kindOfRow(1));
        // vRemind is shown while the filter hides some kinds, and is hidden again once every kind
        // is checked.
        assertEquals(View.VISIBLE, day.findViewById(R.id.vRemind).getVisibility());

        click(day, R.id.ivFilter);
        // The same dialog object is clicked again, so this expects the screen to reuse its filter
        // dialog. Checking all brings back the three rows.
        click(filter.findViewById(R.id.cbAllCheck));
        click(filter.findViewById(R.id.btnSure));
        assertEquals(3, count(list));
        assertEquals(View.INVISIBLE, day.findViewById(R.id.vRemind).getVisibility());
    }

    @Test
    public void feederFeedsShowAsOneGroupThatOpensAndLosesADeletedFeed() throws Exception {
        signIn("13800000043", "secret1");
        String baby = addBaby("Mia");
        String device = bindFeeder(baby, "SF0001", "Feeder SF0001", 200);
        // uploadFeeds sends the four feeds two per packet, so in two packets. The milk feeds start
        // at 2, 12 and 22 minutes past t.
        int t = todayAt(0);
        // three milk feeds 10 minutes apart (one group) and a water feed on its own
        uploadFeeds(device, new int[][]{{t + 120, 60, 40, 1}, {t + 720, 60, 50, 1}, {t + 1320, 60, 30, 1},
                {t + 1500, 30, 20, 2}});
        // The water feed at 25 minutes is newest, so it is row 0, and the milk group is row 1,
        // totalling 40 + 50 + 30 = 120 mL.
        openWholeDay(2);
        View group = row(list, 1);
        assertTrue(((TextView) group.findViewById(R.id.tvTitle)).getText().toString().contains("120mL"));
        assertEquals(View.VISIBLE, group.findViewById(R.id.ivExpand).getVisibility());

        click(group.findViewById(R.id.clMain));
        assertTrue(((ExpandableLayout) group.findViewById(R.id.elChild)).isExpanded());
        ViewGroup feeds = group.findViewById(R.id.llContent);
        assertEquals(3, feeds.getChildCount());
        // Inside the group the newest feed comes first: the 30 mL one at 22 minutes.
        assertTrue(((TextView) feeds.getChildAt(0).findViewById(R.id.tvContent)).getText().toString().contains("30mL"));

        View newest = feeds.getChildAt(0);
        longPress(newest.findViewById(R.id.clMain));
        click(newest.findViewById(R.id.ivDeleteRecord));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ((ViewGroup) row(list, 1).findViewById(R.id.llContent)).getChildCount() == 2);
        // With that feed deleted, the group total drops to 40 + 50 = 90 mL.
        assertTrue(((TextView) row(list, 1).findViewById(R.id.tvTitle)).getText().toString().contains("90mL"));
        // the refreshed group stays open
        assertTrue(((ExpandableLayout) row(list, 1).findViewById(R.id.elChild)).isExpanded());
    }
}
