/*
 * Tests the feed reminder screen opened from the record tab. Turning the reminder on is refused
 * until an interval is picked, picking alone sends nothing, and saving stores the interval and
 * on-off flag on the baby at the server. Reopening the screen shows the saved settings again.
 */
package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.record.RecordFragment;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.json.JSONObject;
import org.junit.Test;

public class ReminderTest extends MeBase {

    @Test
    public void feedReminderIsTurnedOnOnlyWithAPickedIntervalAndShownAgain() throws Exception {
        account("13800000301");
        addBaby("Mia");
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> UserAllData.instance.getAllMembersSize() == 1);
        RecordFragment record = tab(main, R.id.main_navigation_record, RecordFragment.class);
        click(record.getView().findViewById(R.id.ivFeedRemind));
        RemindFeedSetActivity set = opened(RemindFeedSetActivity.class);
        // A new baby starts with the reminder off.
        assertFalse(((Switch) set.findViewById(R.id.stEnableRemind)).isChecked());
        click(set, R.id.stEnableRemind);
        // The server's baby data is kept as text so it can be compared after picking, which shows
        // the picker saves nothing by itself.
        String before = serverBabies().toString();
        click(set.tvToolbarRight);
        // Saving with the switch on and no interval is refused with the interval hint.
        assertEquals(text(R.string.time_interval_hint), toast());
        click(set, R.id.nfiTimeInterval);
        // Rows 1 and 30 give 1 h 30 min, and 1*3600 + 30*60 = 5400 seconds, the value both the
        // field and the server must hold.
        pick(1, 30);
        assertFalse(set.isFinishing());
        assertEquals(before, serverBabies().toString());
        assertEquals(FormatUtils.getHourAndMinute(5400), ((NormalFormItem) set.findViewById(R.id.nfiTimeInterval)).getValue());
        click(set.tvToolbarRight);
        waitFor(set::isFinishing);
        assertEquals(text(R.string.me_baby_feed_remind_setting_success), toast());
        JSONObject reminder = serverBabies().getJSONObject(0).getJSONObject("reminder");
        assertEquals(5400, reminder.getInt("interval"));
        assertTrue(reminder.getBoolean("onOff"));

        // Reopening reads the saved reminder back, so the switch is on and the same interval is
        // shown.
        click(record.getView().findViewById(R.id.ivFeedRemind));
        RemindFeedSetActivity again = opened(RemindFeedSetActivity.class);
        assertTrue(((Switch) again.findViewById(R.id.stEnableRemind)).isChecked());
        assertEquals(FormatUtils.getHourAndMinute(5400), ((NormalFormItem) again.findViewById(R.id.nfiTimeInterval)).getValue());
    }
}
