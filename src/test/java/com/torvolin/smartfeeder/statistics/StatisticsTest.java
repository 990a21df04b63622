/*
 * Tests the statistics screens and chart code against data put on the server. Most tests sign in,
 * post records for a baby, open a statistics screen, and wait until its chart has data. They then
 * read the screen's list adapter and chart entries through the helpers. Times are handled as epoch
 * seconds, with weeks starting on Monday at midnight. chartEntriesFromServerData skips the screens
 * and feeds parsed server replies into RecordStatisticsChartManager on a bare LineChart. touch
 * drives taps and drags with synthetic motion events and then runs the main looper, so the
 * handlers finish before the asserts.
 */
package com.torvolin.smartfeeder.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.haibin.calendarview.CalendarView;
import com.torvolin.smartfeeder.AppTest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.home.AddModifyTempActivity;
import com.torvolin.smartfeeder.home.HomeStatisticsMainActivity;
import com.torvolin.smartfeeder.home.StatisticsNoPicActivity;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.record.RecordStatisticsActivity;
import com.torvolin.smartfeeder.record.bean.FeedStatisticsBean;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.record.chart.RecordStatisticsChartManager;
import com.torvolin.smartfeeder.statistics.bean.NormalStatisticsBean;
import com.torvolin.smartfeeder.statistics.bean.StatisticsDataBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StatisticsTest extends AppTest {
    /**
     * Seconds in a day; epochs here are seconds, so milliseconds are always divided by 1000.
     */
    private static final long DAY = 86400;

    /**
     * Monday 00:00:00.000 of the calendar's current week, in epoch seconds.
     */
    private static long weekStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static List<?> data(Activity activity) {
        // The screen's rvContent must use a BaseQuickAdapter, or the cast throws.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rvContent)).getAdapter()).getData();
    }

    private static List<Entry> entries(Activity activity, int set) {
        LineChart chart = activity.findViewById(R.id.lcData);
        // Null until the chart has data, which makes it the loading signal for waitFor.
        return chart.getData() == null ? null : chart.getData().getDataSetByIndex(set).getValues();
    }

    /**
     * All events share one timestamp. After each MOVE, y drops by 150, so DOWN, three MOVEs and UP
     * touch y, y, y-150, y-300 and finally y-450: an upward drag.
     */
    private static void touch(View view, float x, float y, int... actions) {
        long t = SystemClock.uptimeMillis();
        for (int action : actions) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            y -= action == MotionEvent.ACTION_MOVE ? 150 : 0;
        }
        // Idling the main looper lets posted callbacks and adapter updates run before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void sleepStatisticsFillListAndChartAndPointFiltersList() throws Exception {
        signIn("13800000011", "secret1");
        String m = addBaby("Mia");
        long monday = weekStart();
        // Three naps of 5400 s, 1.5 h each: one on Monday and two on Sunday, six days later.
        for (long start : new long[]{monday + 3600, monday + 6 * DAY + 7200, monday + 6 * DAY + 20000}) {
            backend("POST", "/api/members/" + m + "/sleeps", new JSONObject().put("startEpoch", start)
                    .put("endEpoch", start + 5400).put("comment", "nap " + start));
        }
        launchMain();
        HomeStatisticsMainActivity home = launch(HomeStatisticsMainActivity.class);
        click(home, R.id.cvSleep);
        RecordStatisticsActivity stats = opened(RecordStatisticsActivity.class);
        waitFor(() -> entries(stats, 0) != null);
        List<Entry> sleep = entries(stats, 0);
        // One point per weekday: Monday 1.5, Sunday 1.5 + 1.5 = 3, and Thursday at index 3 with 0.
        assertEquals(7, sleep.size());
        assertEquals(1.5f, sleep.get(0).getY(), 0.001f);
        assertEquals(3f, sleep.get(6).getY(), 0.001f);
        assertEquals(0f, sleep.get(3).getY(), 0.001f);

        View chart = stats.findViewById(R.id.lcData);
        // A tap at the right edge selects Sunday and filters the list to its two naps. A tap at
        // the left edge selects Monday, leaving its one nap.
        touch(chart, chart.getWidth() - 1, chart.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(2, data(stats).size());
        touch(chart, 0, chart.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(1, data(stats).size());
        assertEquals("nap " + (monday + 3600), ((RecordRowBean) data(stats).get(0)).getComment());
    }

    @Test
    public void growthRunsFromBirthAndSwitchesHeightWeightHead() throws Exception {
        signIn("13800000012", "secret1");
        // The birth date is 60 days back, and the birth measurements are sent in extraInfos along
        // with it.
        long birth = System.currentTimeMillis() / 1000 - 60 * DAY;
        String m = backend("POST", "/api/accounts/" + com.torvolin.smartfeeder.usermanagement.data.UserData.instance.getUserId()
                + "/members", new JSONObject().put("name", "Leo").put("extraInfos", new JSONObject().put("gender", "1")
                .put("birth", birth).put("heightOnBirth", "50").put("weightOnBirth", "3.2")
                .put("headCircumferenceOnBirth", "34"))).getJSONObject("data").getString("id");
        // Growth records at day 30 and day 59 give the chart a birth point plus these two.
        backend("POST", "/api/members/" + m + "/growths", new JSONObject().put("startEpoch", birth + 30 * DAY)
                .put("height", 56).put("weight", 4.5).put("headCircumference", 37).put("comment", ""));
        backend("POST", "/api/members/" + m + "/growths", new JSONObject().put("startEpoch", birth + 59 * DAY)
                .put("height", 60).put("weight", 5.5).put("headCircumference", 39).put("comment", ""));
        launchMain();
        HomeStatisticsMainActivity home = launch(HomeStatisticsMainActivity.class);
        click(home, R.id.cvGrowUp);
        RecordStatisticsActivity stats = opened(RecordStatisticsActivity.class);
        waitFor(() -> entries(stats, 0) != null);
        // The growth screen shows the height/weight/head switch and hides the week/month switch.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.rgGrowUp).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.scIsCircleMonth).getVisibility());
        // The list holds only the two growth records, while the chart also starts from the birth
        // values.
        assertEquals(2, data(stats).size());
        float[] heights = {50, 56, 60};
        for (int i = 0; i < 3; i++) {
            assertEquals(heights[i], entries(stats, 0).get(i).getY(), 0.001f);
        }
        // Switching to weight replots the same three points: 3.2 at birth and 5.5 at day 59.
        click(stats, R.id.rbBodyWeight);
        assertEquals(3.2f, entries(stats, 0).get(0).getY(), 0.001f);
        assertEquals(5.5f, entries(stats, 0).get(2).getY(), 0.001f);
        click(stats, R.id.rbHeadCircle);
        assertEquals(37f, entries(stats, 0).get(1).getY(), 0.001f);
    }

    @Test
    public void tappingFeedDayReturnsItToRecordDay() throws Exception {
        signIn("13800000013", "secret1");
        String d = bindFeeder(addBaby("Mia"), "SN0013", "SN0013", 200);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        // Yesterday at 10:00, in epoch seconds, holding 120 mL of milk.
        long feed = day.getTimeInMillis() / 1000;
        backend("POST", "/api/devices/" + d + "/feeds", new JSONObject().put("startEpoch", feed)
                .put("recordType", 1).put("duration", 600).put("amount", 120).put("comment", ""));
        MainActivity main = launchMain();
        click(main, R.id.main_navigation_record);
        click(main, R.id.ivStatistics);
        // The intent main started for a result is relaunched by hand, so the result can be
        // returned to main below.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        RecordStatisticsActivity stats = launch(RecordStatisticsActivity.class, request);
        waitFor(() -> entries(stats, 0) != null);
        if (((StatisticsDataBean) data(stats).get(6)).getStartEpoch() < feed) {
            click(stats, R.id.ivPreWeek);
        }
        int pos = -1;
        // pos becomes the index whose day, from start to start + DAY, contains the feed; it stays
        // -1 if no shown day does.
        for (int i = 0; i < 7; i++) {
            long start = ((StatisticsDataBean) data(stats).get(i)).getStartEpoch();
            if (start <= feed && feed < start + DAY) {
                pos = i;
            }
        }
        final int at = pos;
        waitFor(() -> entries(stats, 0).get(at).getY() == 120f);
        RecyclerView rv = stats.findViewById(R.id.rvContent);
        rv.scrollToPosition(pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the day row finishes the screen with a result. Handing that result to main
        // selects the same day in main's calendar and shows its 120 mL.
        click(rv.findViewHolderForAdapterPosition(pos).itemView);
        assertTrue(stats.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());
        CalendarView calendar = main.findViewById(R.id.cvCalender);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), calendar.getSelectedCalendar().getDay());
        assertEquals(day.get(Calendar.MONTH) + 1, calendar.getSelectedCalendar().getMonth());
        String milk = RuntimeEnvironment.getApplication().getString(R.string.unit_ML_f, 120);
        waitFor(() -> milk.equals(((TextView) main.findViewById(R.id.tvMilkAmount)).getText().toString()));
    }

    @Test
    public void weekAndMonthRanges() throws Exception {
        signIn("13800000014", "secret1");
        addBaby("Mia");
        launchMain();
        // The phone's week begins today, yet the statistics week still begins on this week's Monday.
        Locale locale = Locale.getDefault();
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // The fw extension of the language tag sets the first day of the week; DAY_OF_WEEK - 1
        // maps Sunday (1) to index 0.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]));
        // extra_long_data is 1 and the circle is CIRCLE_WEEK, so the screen opens in week mode.
        Intent intent = new Intent(app, RecordStatisticsActivity.class).putExtra("extra_long_data", 1)
                .putExtra("extra_int_data2", RecordStatisticsActivity.CIRCLE_WEEK);
        RecordStatisticsActivity stats = launch(RecordStatisticsActivity.class, intent);
        waitFor(() -> entries(stats, 0) != null);
        long monday = ((StatisticsDataBean) data(stats).get(0)).getStartEpoch();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monday * 1000);
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        // An hour plus minute of 0 means the first day starts at midnight.
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(monday <= now && now - monday < 7 * DAY);
        // The default locale is restored, so the calendar math below uses the usual week.
        Locale.setDefault(locale);
        assertEquals(7, data(stats).size());
        // The previous week starts seven days earlier, and c tracks that expected Monday.
        click(stats, R.id.ivPreWeek);
        waitFor(() -> ((StatisticsDataBean) data(stats).get(0)).getStartEpoch() != monday);
        c.add(Calendar.DAY_OF_MONTH, -7);
        assertEquals(c.getTimeInMillis() / 1000, ((StatisticsDataBean) data(stats).get(0)).getStartEpoch());

        // Month mode starts on day 1 of the month containing the previous week's Monday. The row
        // count equals that month's length, for example 31.
        click(stats, R.id.scIsCircleMonth);
        c.set(Calendar.DAY_OF_MONTH, 1);
        long first = c.getTimeInMillis() / 1000;
        waitFor(() -> ((StatisticsDataBean) data(stats).get(0)).getStartEpoch() == first);
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), data(stats).size());
        // Each next click moves one month and is checked against that month's own length, such as
        // 28, 30 or 31.
        for (int step = 0; step < 2; step++) {
            click(stats, R.id.ivNextWeek);
            c.add(Calendar.MONTH, 1);
            long next = c.getTimeInMillis() / 1000;
            waitFor(() -> ((StatisticsDataBean) data(stats).get(0)).getStartEpoch() == next);
            assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), data(stats).size());
        }
    }

    @Test
    public void chartEntriesFromServerData() throws Exception {
        signIn("13800000015", "secret1");
        String m = addBaby("Mia");
        String d = bindFeeder(m, "SN0015", "SN0015", 200);
        long monday = weekStart();
        long now = System.currentTimeMillis() / 1000;
        JSONObject feed = new JSONObject().put("duration", 300).put("comment", "");
        // The same JSONObject is reused and changed by put, so the second post keeps the duration
        // and comment but replaces the time, type and amount.
        backend("POST", "/api/devices/" + d + "/feeds", feed.put("startEpoch", monday + 3600).put("recordType", 1).put("amount", 90));
        backend("POST", "/api/devices/" + d + "/feeds", feed.put("startEpoch", monday + 7200).put("recordType", 2).put("amount", 30));
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        long today = dayStart.getTimeInMillis() / 1000;
        // Two stools only one and two seconds after today's midnight, so both fall on today.
        for (int i = 1; i <= 2; i++) {
            backend("POST", "/api/members/" + m + "/stools", new JSONObject().put("startEpoch", today + i).put("shape", "1")
                    .put("color", "1").put("comment", ""));
        }
        Gson gson = new Gson();
        // The end is the week's last second, so all seven days are included.
        String range = "?start=" + monday + "&end=" + (monday + 7 * DAY - 1);
        LineChart chart = new LineChart(app);
        RecordStatisticsChartManager.initChart(chart);

        List<StatisticsDataBean> feeds = gson.fromJson(backend("GET", "/api/members/" + m + "/statistics/feeds" + range, null)
                .toString(), FeedStatisticsBean.class).data.getStatistics();
        // Type 1 charts milk at index 0 and water at index 1, one point per day, with Monday at x
        // 0.
        RecordStatisticsChartManager.refreshChart(chart, feeds, 1, -1);
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(90f, chart.getData().getDataSetByIndex(0).getValues().get(0).getY(), 0f);
        assertEquals(30f, chart.getData().getDataSetByIndex(1).getValues().get(0).getY(), 0f);
        assertEquals(7, chart.getData().getDataSetByIndex(1).getValues().size());

        // The range runs from two days before today's start until now, giving three daily points
        // with today last.
        String todayRange = "?start=" + (today - 2 * DAY) + "&end=" + now;
        List<RecordRowBean> stools = gson.fromJson(backend("GET", "/api/members/" + m + "/statistics/stools" + todayRange, null)
                .toString(), NormalStatisticsBean.class).data.getStatistics();
        RecordStatisticsChartManager.refreshChart(chart, stools, 5, -1);
        List<Entry> counts = chart.getData().getDataSetByIndex(0).getValues();
        assertEquals(3, counts.size());
        // Today at index 2 has the two stools and the first day has none. With -1 passed, the
        // highlight sits at x 2.
        assertEquals(2f, counts.get(2).getY(), 0f);
        assertEquals(0f, counts.get(0).getY(), 0f);
        assertEquals(2f, chart.getHighlight().getX(), 0f);
    }

    @Test
    public void temperaturePagesOfTenNextPageOnScrollEditAndDelete() throws Exception {
        signIn("13800000016", "secret1");
        String m = addBaby("Mia");
        long now = System.currentTimeMillis() / 1000;
        // 25 temperatures an hour apart, going back from now, so t0 is the newest at 36.0 and each
        // step adds 0.1.
        for (int i = 0; i < 25; i++) {
            backend("POST", "/api/members/" + m + "/temperatures", new JSONObject().put("startEpoch", now - 3600 * (i + 1))
                    .put("temperature", 36 + i / 10f).put("comment", "t" + i));
        }
        launchMain();
        HomeStatisticsMainActivity home = launch(HomeStatisticsMainActivity.class);
        click(home, R.id.cvTemp);
        StatisticsNoPicActivity list = opened(StatisticsNoPicActivity.class);
        // The first page holds ten rows.
        waitFor(() -> data(list).size() == 10);
        RecyclerView rv = list.findViewById(R.id.rvContent);
        View refresh = list.findViewById(R.id.srlParent);
        // Scrolls to the last row, then drags upward on the refresh layout to ask for the next
        // page.
        Runnable scrollPastEnd = () -> {
            rv.scrollToPosition(data(list).size() - 1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            touch(refresh, refresh.getWidth() / 2f, refresh.getHeight() - 10, MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        };
        scrollPastEnd.run();
        waitFor(() -> data(list).size() == 20);
        // The second page adds ten rows, so t19 ends at index 19.
        assertEquals("t19", ((RecordRowBean) data(list).get(19)).getComment());

        rv.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Row 0 is t0, and its editor shows 36 through the same format string.
        click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clMain));
        AddModifyTempActivity editor = opened(AddModifyTempActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.temperature_c_symbol_f, 36f),
                ((NormalFormItem) editor.findViewById(R.id.nfiCurrentTemp)).getValue());

        // Deleting row 0 removes t0, so 19 rows are left and t1 comes first.
        click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDeleteRecord));
        waitFor(() -> data(list).size() == 19);
        assertEquals("t1", ((RecordRowBean) data(list).get(0)).getComment());
        // the next page after a delete is page 3, not page 2 again
        scrollPastEnd.run();
        // The last row must become t24, and the distinct check allows no duplicate comments in the
        // list.
        waitFor(() -> "t24".equals(((RecordRowBean) data(list).get(data(list).size() - 1)).getComment()));
        assertEquals(data(list).size(), data(list).stream().map(row -> ((RecordRowBean) row).getComment()).distinct().count());
        // The server still holds 24 of the 25 temperatures after the delete.
        assertEquals(24, backend("GET", "/api/members/" + m + "/records?start=0&end=" + now + "&types=8&page=-1&pageSize=-1",
                null).getJSONObject("data").getJSONArray("rows").length());
    }
}
