/*
 * Tests the rules shared by the record forms and lists. The first two tests open each
 * add-or-modify form after sign-in and check the save refusals and the input limits through toasts
 * and the text left in the fields. The third needs no screens: it parses a server answer with
 * Gson, sorts the rows, and checks that reductionFeedList carries the open state over to a fresh
 * copy. It also checks the text of a feed row and the delete paths built for rows.
 */
package com.torvolin.smartfeeder.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.home.AddModifyCryActivity;
import com.torvolin.smartfeeder.home.AddModifyGrowUpActivity;
import com.torvolin.smartfeeder.home.AddModifyLactationActivity;
import com.torvolin.smartfeeder.home.AddModifyMedicineActivity;
import com.torvolin.smartfeeder.home.AddModifySideDishActivity;
import com.torvolin.smartfeeder.home.AddModifySleepActivity;
import com.torvolin.smartfeeder.home.AddModifyTempActivity;
import com.torvolin.smartfeeder.home.RecordScreens;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.bean.RecordBean;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rules the record jobs rest on: required fields, limits and time order of the forms; order and grouping of rows. */
public class RecordRulesTest extends RecordScreens {

    /**
     * A refused save shows the given hint as a toast and leaves the form open; success would
     * finish it.
     */
    private void saveRefused(BaseActivity form, int hint) {
        click(form.tvToolbarRight);
        assertEquals(text(hint), toast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void formsRefuseMissingFieldsAndTimesOutOfOrder() throws Exception {
        signIn("13800000021", "secret1");
        addBaby("Ada");
        startMain();
        // One shared reference time in milliseconds for the times picked below.
        long now = System.currentTimeMillis();

        AddModifyLactationActivity lactation = launch(AddModifyLactationActivity.class);
        saveRefused(lactation, R.string.end_time_hint);
        // Once the end time is set to now, the refusal moves from the missing end time to the
        // start and end order.
        pickTime(lactation, R.id.nfiEndTime, now);
        saveRefused(lactation, R.string.start_time_can_not_bigger_or_equals_end_time);

        AddModifySleepActivity sleep = launch(AddModifySleepActivity.class);
        // An end time ten minutes before now, 600000 ms, is refused against the form's own start
        // time.
        pickTime(sleep, R.id.nfiEndTime, now - 10 * 60000L);
        saveRefused(sleep, R.string.sleep_in_time_can_not_bigger_than_sleep_out_time);

        saveRefused(launch(AddModifySideDishActivity.class), R.string.home_side_dish_name_hint);
        saveRefused(launch(AddModifyCryActivity.class), R.string.home_please_add_describe);
        saveRefused(launch(AddModifyTempActivity.class), R.string.home_measure_temp_hint);

        AddModifyGrowUpActivity growth = launch(AddModifyGrowUpActivity.class);
        // Growth fields are asked for in order: height, then weight, then head. Each filled field
        // moves the refusal to the next hint.
        saveRefused(growth, R.string.body_height_hint2);
        enter(growth, R.id.nfiBodyHeight, "60");
        saveRefused(growth, R.string.body_weight_hint);
        enter(growth, R.id.nfiBodyWeight, "6");
        saveRefused(growth, R.string.head_circumference_hint2);

        AddModifyMedicineActivity medicine = launch(AddModifyMedicineActivity.class);
        saveRefused(medicine, R.string.home_medicine_name_hint);
        enter(medicine, R.id.nfiMedicineName, "Paracetamol");
        saveRefused(medicine, R.string.home_medicine_dosage_hint);

        // The feed form is opened with a value under extra_string_data, as the record tab does
        // with a feeder id.
        AddAndModifyRecordActivity feed = launch(AddAndModifyRecordActivity.class,
                new Intent(app, AddAndModifyRecordActivity.class).putExtra("extra_string_data", "7"));
        saveRefused(feed, R.string.record_capacity_hint);
        pickTime(feed, R.id.nfiStartTime, now);
        saveRefused(feed, R.string.start_time_can_not_bigger_or_equals_end_time);

        // None of the refused saves reached the server.
        assertEquals(0, serverRows().length());
    }

    @Test
    public void inputScreensKeepValuesWithinEachFormsLimits() throws Exception {
        signIn("13800000022", "secret1");
        addBaby("Ada");
        startMain();
        AddModifyGrowUpActivity growth = launch(AddModifyGrowUpActivity.class);
        // Height is capped at 250, so 251 drops its last digit, and 120.55 keeps one decimal.
        assertEquals("25", enter(growth, R.id.nfiBodyHeight, "251"));
        assertEquals("250", enter(growth, R.id.nfiBodyHeight, "250"));
        assertEquals("120.5", enter(growth, R.id.nfiBodyHeight, "120.55"));
        // Weight and head are capped at 100; weight keeps two decimals, so 8.256 becomes 8.25.
        assertEquals("10", enter(growth, R.id.nfiBodyWeight, "101"));
        assertEquals("8.25", enter(growth, R.id.nfiBodyWeight, "8.256"));
        assertEquals("10", enter(growth, R.id.nfiHeadCircle, "101"));
        AddModifyTempActivity temperature = launch(AddModifyTempActivity.class);
        assertEquals("4", enter(temperature, R.id.nfiCurrentTemp, "43"));
        assertEquals("42", enter(temperature, R.id.nfiCurrentTemp, "42"));
        AddAndModifyRecordActivity feed = launch(AddAndModifyRecordActivity.class,
                new Intent(app, AddAndModifyRecordActivity.class).putExtra("extra_string_data", "7"));
        // Capacity is capped at 5000, so 5001 keeps 500.
        assertEquals("500", enter(feed, R.id.nfiCapacity, "5001"));
        assertEquals("5000", enter(feed, R.id.nfiCapacity, "5000"));
        AddModifyMedicineActivity medicine = launch(AddModifyMedicineActivity.class);
        char[] longName = new char[81];
        Arrays.fill(longName, 'a');
        assertEquals(80, enter(medicine, R.id.nfiMedicineName, new String(longName)).length());
    }

    @Test
    public void rowsSortNewestFirstAndARefreshKeepsOpenedFeedGroups() {
        // Gson's lenient parsing accepts the unquoted names. The second and third rows share id 5
        // but differ in dataType.
        RecordBean answer = new Gson().fromJson("{code:0,data:{rows:["
                + "{id:4,dataType:8,startEpoch:1000,temperature:37.5},"
                + "{id:5,dataType:1,recordType:1,deviceId:'d1',startEpoch:3000,duration:125,amount:30,"
                + "items:[{id:5,dataType:1,startEpoch:3000},{id:6,dataType:1,startEpoch:3400}]},"
                + "{id:5,dataType:2,startEpoch:2000,duration:600,nipple:'Left'},"
                + "{id:3,dataType:8,startEpoch:1000,temperature:38}]}}", RecordBean.class);
        List<RecordRowBean> rows = answer.data.getRows();
        // Sorting uses the rows' own ordering, so at 1000 the id 4 row comes before id 3.
        Collections.sort(rows);
        // newest first; same time: higher id first
        assertEquals(Arrays.asList(3000, 2000, 1000, 1000), Arrays.asList(rows.get(0).getStartEpoch(),
                rows.get(1).getStartEpoch(), rows.get(2).getStartEpoch(), rows.get(3).getStartEpoch()));
        assertEquals(4, rows.get(2).getId());

        // the user opened the feed group and the lactation row; the list is then fetched again
        rows.get(0).setExpand(true);
        // Index 1 after sorting is the dataType 2 row at 2000, which shares id 5 with the feed
        // row.
        rows.get(1).setExpand(true);
        // The JSON round trip gives new objects in the unsorted server order, so positions differ
        // from the sorted rows list.
        List<RecordRowBean> fresh = new Gson().fromJson(new Gson().toJson(answer), RecordBean.class).data.getRows();
        for (RecordRowBean row : fresh) {
            row.setExpand(false);
        }
        RecordUtils.reductionFeedList(rows, fresh);
        for (RecordRowBean row : fresh) {
            // only feed rows (same id and kind) keep their open state
            assertEquals(row.getDataType() == RecordUtils.TYPE_FEED, row.isExpand());
        }

        // A duration of 125 s reads as 2 min 5 s, and an amount of 30 reads as 30mL.
        assertTrue(RecordUtils.getRecordContent(rows.get(0)).contains("2 min 5 s"));
        assertTrue(RecordUtils.getRecordContent(rows.get(0)).contains("30mL"));
        // The feed path is built from the device id d1 and row id 5. The type 8 path uses
        // rows.get(2), which is id 4 after sorting.
        assertTrue(RecordUtils.getDeleteRecordApi(1, rows.get(0)).endsWith("/devices/d1/feeds/5"));
        assertTrue(RecordUtils.getDeleteRecordApi(8, rows.get(2)).endsWith("/temperatures/4"));
    }
}
