/*
 * Seeds one record of each of the eight kinds directly on the server, then edits and deletes them
 * through the app and checks the server afterwards. oneOfEachKind must run first: it signs in,
 * adds the baby, posts the records and starts the main screen, filling the home field the tests
 * use. Two tests work in the whole day, where rows come newest first, so row i belongs to
 * FORMS[i]. The third works through the statistics lists of temperature and medicine, with its
 * records placed on the day before.
 */
package com.torvolin.smartfeeder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.AddModifyRecordBaseActivity;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 2: records of each kind are edited and deleted from the whole day, and temperature and medicine from their lists. */
public class EditDeleteTest extends RecordScreens {

    /** Edit screens of the kinds 2..9, in the order of the rows (newest first, the kinds were added 2..9). */
    private static final Class<?>[] FORMS = {AddModifyMedicineActivity.class, AddModifyTempActivity.class,
            AddModifyCryActivity.class, AddModifyGrowUpActivity.class, AddModifyShitActivity.class,
            AddModifySleepActivity.class, AddModifySideDishActivity.class, AddModifyLactationActivity.class};

    private HomeFragment home;

    /** One record of each kind on a day (hours from today's midnight), kind k at 00:0k, with the comment "note k". */
    private void oneOfEachKind(int day) throws Exception {
        signIn("13800000031", "secret1");
        String baby = addBaby("Mia");
        // Base time in epoch seconds: day 0 is today's midnight and -24 is the midnight before.
        int t = todayAt(day);
        String[] kinds = {"lactations", "sidedishes", "sleeps", "stools", "growths", "cries", "temperatures", "medicines"};
        JSONObject[] fields = {new JSONObject("{duration:600,nipple:'Both sides'}"), new JSONObject("{diet:'Rice'}"),
                new JSONObject().put("endEpoch", t + 3600), new JSONObject("{shape:'Hard',color:'Green'}"),
                new JSONObject("{height:60,weight:6,headCircumference:40}"), new JSONObject(),
                new JSONObject("{temperature:37.5}"), new JSONObject("{name:'Vitamin D',dosage:'1 drop'}")};
        for (int k = 0; k < kinds.length; k++) {
            // put changes the kind's own JSON object and returns it, so the start and comment go
            // into the posted body. For k = 0, the lactation starts at t + 120, two minutes past
            // midnight, with "note 2".
            addOnServer(baby, kinds[k], fields[k].put("startEpoch", t + 60 * (k + 2)).put("comment", "note " + (k + 2)));
        }
        home = fragment(startMain(), HomeFragment.class);
    }

    private RecyclerView openWholeDay(int rows) {
        click(home.getView().findViewById(R.id.clBabyRecord));
        WholeDayRecordActivity day = opened(WholeDayRecordActivity.class);
        RecyclerView list = day.findViewById(R.id.rvContent);
        waitFor(() -> count(list) == rows);
        return list;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachKindIsEditedFromTheWholeDay() throws Exception {
        oneOfEachKind(0);
        RecyclerView list = openWholeDay(8);
        for (int i = 0; i < 8; i++) {
            click(row(list, i).findViewById(R.id.clMain));
            AddModifyRecordBaseActivity form = opened((Class<AddModifyRecordBaseActivity>) FORMS[i]);
            // Row i holds the kind posted (9 - i)th: i = 0 is the medicine with "note 9", and i =
            // 7 is the lactation with "note 2".
            assertEquals("note " + (9 - i), form.etDescribe.getText().toString());
            // The form must show the seeded values: 'Both sides' checks rbBoth, the shape 'Hard'
            // checks rbShitShape5, and the temperature reads back with its unit.
            if (form instanceof AddModifyLactationActivity) {
                assertTrue(((RadioButton) form.findViewById(R.id.rbBoth)).isChecked());
            } else if (form instanceof AddModifyShitActivity) {
                assertTrue(((RadioButton) form.findViewById(R.id.rbShitShape5)).isChecked());
                // Only the stool gets a second change, its color, which is checked on the server
                // at the end.
                click(form, R.id.rbShitColor3);
            } else if (form instanceof AddModifyTempActivity) {
                assertEquals("37.5°C", ((NormalFormItem) form.findViewById(R.id.nfiCurrentTemp)).getValue());
            }
            type(form, R.id.etDescribe, "edited " + i);
            save(form);
        }
        JSONArray rows = serverRows();
        for (int i = 0; i < 8; i++) {
            assertTrue(rows.toString(), rows.getJSONObject(i).getString("comment").startsWith("edited"));
            // Comment and title are joined because, depending on the kind, the edited text may
            // show in either.
            String shown = ((TextView) row(list, i).findViewById(R.id.tvComment)).getText() + " "
                    + ((TextView) row(list, i).findViewById(R.id.tvTitle)).getText();
            assertTrue(shown, shown.contains("edited " + i));
        }
        assertTrue(rows.toString(), rows.toString().contains("\"color\":\"Brown\""));
    }

    @Test
    public void eachKindIsDeletedFromTheWholeDay() throws Exception {
        oneOfEachKind(0);
        RecyclerView list = openWholeDay(8);
        for (int left = 8; left > 0; left--) {
            // Each pass deletes row 0, the newest record left. A long press on it comes before the
            // tap on its delete icon.
            longPress(row(list, 0).findViewById(R.id.clMain));
            click(row(list, 0).findViewById(R.id.ivDeleteRecord));
            // The dialog must ask the delete question, and the positive button confirms it.
            assertEquals(text(R.string.record_delete_question), answer(DialogInterface.BUTTON_POSITIVE));
            // A final copy of the count is needed because the lambda cannot use the changing loop
            // variable.
            int rest = left - 1;
            waitFor(() -> count(list) == rest);
        }
        assertEquals(0, serverRows().length());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void temperatureAndMedicineAreEditedAndDeletedFromTheirLists() throws Exception {
        // Records go on the day before, and each of the two kinds is reached through its card on
        // the statistics screen.
        oneOfEachKind(-24);
        int[] cards = {R.id.cvTemp, R.id.cvMedicine};
        Class<?>[] forms = {AddModifyTempActivity.class, AddModifyMedicineActivity.class};
        int[] fields = {R.id.nfiCurrentTemp, R.id.nfiDosage};
        String[] values = {"38.2", "2 drops"};
        for (int k = 0; k < 2; k++) {
            click(home.getView().findViewById(R.id.tvGrowRecord));
            Activity statistics = opened(HomeStatisticsMainActivity.class);
            click(statistics, cards[k]);
            StatisticsNoPicActivity page = opened(StatisticsNoPicActivity.class);
            RecyclerView list = page.findViewById(R.id.rvContent);
            waitFor(() -> count(list) == 1);

            click(row(list, 0).findViewById(R.id.clMain));
            AddModifyRecordBaseActivity form = opened((Class<AddModifyRecordBaseActivity>) forms[k]);
            enter(form, fields[k], values[k]);
            save(form);
            // The edited value, 38.2 or "2 drops", must reach the server.
            assertTrue(serverRows().toString(), serverRows().toString().contains(values[k]));

            // In this list a tap on the delete icon alone must empty it, with no long press or
            // answer in between.
            click(row(list, 0).findViewById(R.id.ivDeleteRecord));
            waitFor(() -> count(list) == 0);
        }
        String rows = serverRows().toString();
        // Only the six other kinds remain, and neither data type 8 nor 9 is left.
        assertEquals(rows, 6, serverRows().length());
        assertTrue(rows, !rows.contains("\"dataType\":8") && !rows.contains("\"dataType\":9"));
    }
}
