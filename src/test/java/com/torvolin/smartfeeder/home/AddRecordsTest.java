/*
 * Adds records through the home screen's kind grid and checks them on the home summary, the
 * whole-day list and the server. Each test signs in a fresh account, adds a baby and starts the
 * main screen. For each kind it taps a grid cell, fills the opened form with the shared
 * RecordScreens steps, saves, and resumes the main screen with backToMain before the next tap.
 * Grid positions 0 to 7 open the eight form screens in the order used below.
 */
package com.torvolin.smartfeeder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.main.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 1: each of the eight kinds is added from the home grid and shows in the summary and whole day. */
public class AddRecordsTest extends RecordScreens {

    private MainActivity main;
    private HomeFragment home;

    /**
     * Opens the form of the grid cell at this position and returns it as the given screen class.
     * The 300 ms idle lets the work posted by the tap run before the opened screen is looked up.
     */
    private <T extends android.app.Activity> T tapKind(int position, Class<T> screen) {
        RecyclerView grid = home.getView().findViewById(R.id.rvRecordsType);
        click(row(grid, position));
        idle(300);
        return opened(screen);
    }

    /**
     * Opens the whole day from the home card and waits until it holds exactly the expected number
     * of records. It returns each of those rows as "kind label: title".
     */
    private List<String> wholeDayRows(int expected) {
        click(home.getView().findViewById(R.id.clBabyRecord));
        WholeDayRecordActivity day = opened(WholeDayRecordActivity.class);
        RecyclerView list = day.findViewById(R.id.rvContent);
        waitFor(() -> count(list) == expected);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < expected; i++) {
            TextView title = row(list, i).findViewById(R.id.tvTitle);
            TextView kind = row(list, i).findViewById(R.id.tvFunctionTitle);
            rows.add(kind.getText() + ": " + title.getText());
        }
        return rows;
    }

    @Test
    public void lactationSideDishSleepAndStoolAreAddedFromTheGrid() throws Exception {
        signIn("13800000011", "secret1");
        addBaby("Mia");
        main = startMain();
        home = fragment(main, HomeFragment.class);
        // At 10:00 the start below is 08:30, a 90-minute span. At 00:40 the start is clamped to
        // midnight, a 40-minute span, so both picked times stay on today.
        long now = System.currentTimeMillis();
        // times of today, before now (a day's first minutes give shorter spans)
        long earlier = Math.max(todayAt(0) * 1000L, now - 90 * 60000L);

        AddModifyLactationActivity lactation = tapKind(0, AddModifyLactationActivity.class);
        pickTime(lactation, R.id.nfiStartTime, earlier);
        pickTime(lactation, R.id.nfiEndTime, now);
        click(lactation, R.id.rbRight);
        save(lactation);
        backToMain();

        AddModifySideDishActivity sideDish = tapKind(1, AddModifySideDishActivity.class);
        type(sideDish, R.id.etSideDishName, "Carrot puree");
        save(sideDish);
        backToMain();

        AddModifySleepActivity sleep = tapKind(2, AddModifySleepActivity.class);
        pickTime(sleep, R.id.nfiStartTime, earlier);
        pickTime(sleep, R.id.nfiEndTime, now);
        save(sleep);
        backToMain();

        AddModifyShitActivity stool = tapKind(3, AddModifyShitActivity.class);
        click(stool, R.id.rbShitShape3);
        click(stool, R.id.rbShitColor2);
        type(stool, R.id.etDescribe, "after lunch");
        save(stool);
        backToMain();

        // The pickers set only whole minutes, so the expected span is the difference in whole
        // minutes, turned into seconds. A start of 08:30:40 and an end of 10:00:40 give 90
        // minutes, 5400 s, and the summary "1 h 30 min".
        int slept = (int) (now / 60000 - earlier / 60000) * 60;
        String sleepSummary = slept / 3600 + " h " + slept % 3600 / 60 + " min";
        waitFor(() -> ((TextView) home.getView().findViewById(R.id.tvSleep)).getText().toString().contains(sleepSummary));
        // Exactly one stool record was saved, so the stool summary counts it once.
        assertTrue(((TextView) home.getView().findViewById(R.id.tvShit)).getText().toString().contains("1 times"));
        List<String> rows = wholeDayRows(4);
        // Lactation used the same start and end as sleep, so its row shows the same span in
        // minutes, for instance "90 min". The right side was picked on its form.
        assertTrue(rows.toString(), rows.toString().contains(text(R.string.home_lactate) + ": " + slept / 60 + " min"));
        assertTrue(rows.toString(), rows.toString().contains("Right"));
        assertTrue(rows.toString(), rows.contains(text(R.string.home_side_dish) + ": Carrot puree"));
        assertTrue(rows.toString(), rows.toString().contains(text(R.string.home_shit) + ": Soft"));
        assertTrue(rows.toString(), rows.toString().contains("Green"));
        // The four saved forms must have made exactly four server records.
        assertEquals(4, serverRows().length());
    }

    @Test
    public void growthCryingTemperatureAndMedicineAreAddedFromTheGrid() throws Exception {
        signIn("13800000012", "secret1");
        addBaby("Leo");
        main = startMain();
        home = fragment(main, HomeFragment.class);

        AddModifyGrowUpActivity growth = tapKind(4, AddModifyGrowUpActivity.class);
        enter(growth, R.id.nfiBodyHeight, "72.5");
        enter(growth, R.id.nfiBodyWeight, "8.25");
        enter(growth, R.id.nfiHeadCircle, "44.5");
        save(growth);
        backToMain();

        AddModifyCryActivity cry = tapKind(5, AddModifyCryActivity.class);
        type(cry, R.id.etDescribe, "Colic in the evening");
        save(cry);
        backToMain();

        AddModifyTempActivity temperature = tapKind(6, AddModifyTempActivity.class);
        enter(temperature, R.id.nfiCurrentTemp, "37.8");
        save(temperature);
        backToMain();

        AddModifyMedicineActivity medicine = tapKind(7, AddModifyMedicineActivity.class);
        enter(medicine, R.id.nfiMedicineName, "Ibuprofen");
        enter(medicine, R.id.nfiDosage, "2.5 ml");
        save(medicine);
        backToMain();

        // Growth, cry, temperature and medicine give four rows. Growth values show with their
        // units, and medicine joins name and dosage.
        String rows = wholeDayRows(4).toString();
        assertTrue(rows, rows.contains("72.5cm") && rows.contains("8.25kg") && rows.contains("44.5cm"));
        assertTrue(rows, rows.contains(text(R.string.home_cry) + ": Colic in the evening"));
        assertTrue(rows, rows.contains("37.8°C"));
        assertTrue(rows, rows.contains(text(R.string.home_eat_medicine) + ": Ibuprofen, 2.5 ml"));
    }
}
