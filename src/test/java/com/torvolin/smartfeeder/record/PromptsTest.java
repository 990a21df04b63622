/*
 * Each test signs in a fresh account set up differently and taps the plus on an empty record list.
 * answer confirms the dialog and returns its message. The test then checks which activity was
 * started, if any: the baby editor, the device binder with the baby's id, or nothing at all for a
 * baby shared from another account.
 */
package com.torvolin.smartfeeder.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.home.RecordScreens;
import com.torvolin.smartfeeder.me.AddModifyBabyActivity;
import com.torvolin.smartfeeder.me.DeviceAddActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Job 5: the record tab's "+" without a baby offers adding one; without a feeder, binding one (owner) or a tip (shared baby). */
public class PromptsTest extends RecordScreens {

    private void tapPlus() {
        // Zero feed rows are expected, so row 0 is the header that holds the plus.
        RecyclerView list = openRecordList(0);
        click(row(list, 0).findViewById(R.id.ivAddRecord));
    }

    @Test
    public void withoutABabyPlusOffersAddingOne() throws Exception {
        signIn("13800000061", "secret1");
        tapPlus();
        assertEquals(text(R.string.me_baby_no_baby), answer(DialogInterface.BUTTON_POSITIVE));
        started(AddModifyBabyActivity.class);
    }

    @Test
    public void ownBabyWithoutAFeederOffersBindingOne() throws Exception {
        signIn("13800000062", "secret1");
        String baby = addBaby("Mia");
        tapPlus();
        String message = answer(DialogInterface.BUTTON_POSITIVE);
        // The message begins with the baby's name, and the binder receives that baby's id.
        assertTrue(message, message.startsWith("Mia") && message.endsWith(text(R.string.me_baby_no_device)));
        assertEquals(baby, started(DeviceAddActivity.class).getStringExtra("extra_string_data"));
    }

    @Test
    public void sharedBabyWithoutAFeederOnlyGetsATip() throws Exception {
        signIn("13800000063", "secret1");
        String baby = addBaby("Mia");
        String qr = "p47~shareBaby~12345678";
        // The first account shares Mia and the second claims her, so the second account sees a
        // shared baby that has no feeder.
        backend("POST", "/api/members/" + baby + "/share", new JSONObject().put("qrCode", qr));
        signIn("13800000064", "secret1");
        backend("POST", "/api/shares/claim", new JSONObject().put("qrCode", qr));
        tapPlus();
        assertEquals(text(R.string.me_baby_no_device_shared), answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
