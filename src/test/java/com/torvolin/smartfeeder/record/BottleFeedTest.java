/*
 * Tests the record tab's bottle feeds. Each test signs in, binds a feeder to a new baby, and adds
 * feeds in one of two ways: uploadFeeds for feeder-made feeds, or addManualFeed for manual ones.
 * It then opens the record list through openRecordTab, which must run first because it sets the
 * shared list field. Row 0 of that list is a header with the day's milk and water totals, and feed
 * rows follow from index 1. The tests check the totals, the header's feeder gauge, the grouping of
 * feeder feeds, and the editor that adds, edits and deletes feeds.
 */
package com.torvolin.smartfeeder.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.material.tabs.TabLayout;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.home.RecordScreens;
import com.torvolin.smartfeeder.record.widget.FeederView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Job 4: the bottle feeds of a day in the record tab; manual feeds added, edited and deleted. */
public class BottleFeedTest extends RecordScreens {

    /**
     * Set by openRecordTab and read by header and feedRow. It is null until a test opens the tab.
     */
    private RecyclerView list;

    /**
     * The argument matches the number of feed rows each test expects in today's list: 3, 0 and 2.
     */
    private void openRecordTab(int feeds) {
        list = openRecordList(feeds);
    }

    private String header(int id) {
        return ((TextView) row(list, 0).findViewById(id)).getText().toString();
    }

    /**
     * Feed index 0 is list row 1, because the header takes row 0.
     */
    private View feedRow(int index) {
        return row(list, index + 1);
    }

    /**
     * Duration is fixed at 300 and the comment is empty. In these tests recordType 1 counts toward
     * milk and 2 toward water, as the totals show.
     */
    private void addManualFeed(String device, int start, int type, int amount) throws Exception {
        backend("POST", "/api/devices/" + device + "/feeds", new JSONObject().put("startEpoch", start)
                .put("recordType", type).put("duration", 300).put("amount", amount).put("comment", ""));
    }

    /**
     * Reads a private int field of FeederView by reflection. A name that is not a declared field
     * throws, and the test fails.
     */
    private static int progress(FeederView view, String name) throws Exception {
        Field field = FeederView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(view);
    }

    @Test
    public void daysFeedsShowWithMilkAndWaterTotalsAndTheStripChangesTheDay() throws Exception {
        signIn("13800000051", "secret1");
        String device = bindFeeder(addBaby("Mia"), "SF0002", "Feeder SF0002", 200);
        int t = todayAt(0);
        // Each array is read in these tests as time, a second value, amount and type. Here milk is
        // 40 + 50 and water is 20; the manual feed adds 100 milk.
        uploadFeeds(device, new int[][]{{t + 120, 60, 40, 1}, {t + 720, 60, 50, 1}, {t + 1500, 30, 20, 2}});
        addManualFeed(device, t + 1800, 1, 100);
        // This manual water feed is placed a week back, so it only shows after the strip is swiped
        // one week earlier.
        addManualFeed(device, todayAt(-7 * 24 + 9), 2, 60);
        openRecordTab(3);

        // Milk is 40 + 50 + 100 = 190 and water is 20.
        assertEquals("190mL", header(R.id.tvMilkAmount));
        assertEquals("20mL", header(R.id.tvWaterAmount));
        FeederView feeder = row(list, 0).findViewById(R.id.fvBody);
        // The gauge splits by share of 210 in total: 190 / 210 is about 90 and 20 / 210 is about
        // 10.
        assertEquals(90, progress(feeder, "mMilkProgress"));
        assertEquals(10, progress(feeder, "mWaterProgress"));
        // Row 0 is the newest feed, the manual one at t + 1800.
        assertTrue(((TextView) feedRow(0).findViewById(R.id.tvRecordType)).getText().toString()
                .endsWith(text(R.string.record_by_manual)));
        // The two milk feeds from the feeder form one row of 40 + 50. Clicking it opens the group
        // and shows its two entries.
        assertEquals("90mL", ((TextView) feedRow(2).findViewById(R.id.tvRecordCapacity)).getText().toString());
        click(feedRow(2).findViewById(R.id.clMain));
        assertEquals(2, ((ViewGroup) feedRow(2).findViewById(R.id.llContent)).getChildCount());

        // The day a week back holds only the 60 mL water feed, so milk is 0 and the water gauge is
        // full at 100.
        swipeWeekBack(recordTab.getView().findViewById(R.id.cvCalender));
        waitFor(() -> count(list) == 1);
        assertEquals("0mL", header(R.id.tvMilkAmount));
        assertEquals("60mL", header(R.id.tvWaterAmount));
        assertEquals(100, progress(feeder, "mWaterProgress"));
    }

    @Test
    public void plusWithOneFeederOpensTheEditorAndAddsAManualWaterFeed() throws Exception {
        signIn("13800000052", "secret1");
        String device = bindFeeder(addBaby("Mia"), "SF0003", "Feeder SF0003", 200);
        openRecordTab(0);
        // With one feeder bound, the plus opens the editor straight away and passes that feeder's
        // id.
        click(row(list, 0).findViewById(R.id.ivAddRecord));
        AddAndModifyRecordActivity editor = opened(AddAndModifyRecordActivity.class);
        assertEquals(device, editor.getIntent().getStringExtra("extra_string_data"));
        TabLayout kinds = editor.findViewById(R.id.tlDrinkType);
        // Tab index 1 is water, which the type label checked below confirms.
        click(kinds.getTabAt(1).view);
        enter(editor, R.id.nfiCapacity, "79.6");
        save(editor);
        waitFor(() -> count(list) == 1);
        // The entered 79.6 shows as 80 mL in the header.
        assertEquals("80mL", header(R.id.tvWaterAmount));
        assertEquals(text(R.string.record_water) + text(R.string.record_by_manual),
                ((TextView) feedRow(0).findViewById(R.id.tvRecordType)).getText().toString());
    }

    @Test
    public void plusWithSeveralFeedersOffersAChoice() throws Exception {
        signIn("13800000053", "secret1");
        String baby = addBaby("Mia");
        bindFeeder(baby, "SF0004", "Feeder SF0004", 200);
        String second = bindFeeder(baby, "SF0005", "Feeder SF0005", 200);
        openRecordTab(0);
        click(row(list, 0).findViewById(R.id.ivAddRecord));
        // With two feeders bound, the plus shows a dialog whose content holds a wheel of feeder
        // names.
        ViewGroup chooser = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        WheelPicker wheel = find(chooser, WheelPicker.class, null);
        assertEquals(2, wheel.getData().size());
        // Picking by name keeps the test independent of the wheel's order.
        wheel.setSelectedItemPosition(wheel.getData().indexOf("Feeder SF0005"));
        click(find(chooser, TextView.class, text(android.R.string.ok)));
        AddAndModifyRecordActivity editor = opened(AddAndModifyRecordActivity.class);
        assertEquals(second, editor.getIntent().getStringExtra("extra_string_data"));
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null. A
     * non-null text casts the match to TextView, so text may only be given for TextView types.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void manualFeedsChangeTimesFeederFeedsOnlyAmountsAndAFeedIsDeleted() throws Exception {
        signIn("13800000054", "secret1");
        String device = bindFeeder(addBaby("Mia"), "SF0006", "Feeder SF0006", 200);
        int t = todayAt(0);
        uploadFeeds(device, new int[][]{{t + 120, 60, 40, 1}});
        addManualFeed(device, t + 1800, 1, 100);
        openRecordTab(2);

        // Feed row 0 is the manual feed, whose start time can be changed. Setting it to 150 makes
        // milk 40 + 150 = 190.
        click(feedRow(0).findViewById(R.id.clMain));
        AddAndModifyRecordActivity editor = opened(AddAndModifyRecordActivity.class);
        assertTrue(editor.findViewById(R.id.nfiStartTime).isEnabled());
        enter(editor, R.id.nfiCapacity, "150");
        save(editor);
        waitFor(() -> header(R.id.tvMilkAmount).equals("190mL"));

        // Feed row 1 is the feeder's feed. Its times are locked and only the amount can change: 40
        // becomes 45, so milk is 150 + 45 = 195.
        click(feedRow(1).findViewById(R.id.clMain));
        editor = opened(AddAndModifyRecordActivity.class);
        assertFalse(editor.findViewById(R.id.nfiStartTime).isEnabled());
        assertFalse(editor.findViewById(R.id.nfiEndTime).isEnabled());
        enter(editor, R.id.nfiCapacity, "45");
        save(editor);
        waitFor(() -> header(R.id.tvMilkAmount).equals("195mL"));

        // The long press brings up the delete icon on the manual row. After it is deleted only the
        // 45 mL feed is left, both in the list and on the server.
        longPress(feedRow(0).findViewById(R.id.clMain));
        click(feedRow(0).findViewById(R.id.ivDeleteRecord));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(list) == 1);
        assertEquals("45mL", header(R.id.tvMilkAmount));
        assertEquals(1, serverRows().length());
    }
}
