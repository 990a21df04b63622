/*
 * Tests SingleInputActivity, which is configured only through intent extras: title, hint, input
 * type, maximum length, current text, pass-through data, and for decimal input a maximum value and
 * a number of decimals. Each case launches a fresh activity and types keys. The text left after
 * the activity's filtering shows which characters were refused. Saving returns the text together
 * with the caller's data, while back returns a cancel.
 */
package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;

import org.junit.Test;

public class SingleInputTest extends MeBase {

    /**
     * The target class is set on the caller's intent, so every extra put on it beforehand is kept.
     */
    private SingleInputActivity open(Intent intent) {
        return launch(SingleInputActivity.class, intent.setClass(app, SingleInputActivity.class));
    }

    /**
     * With pointers null the max-pointer extra is left out, so the activity's default applies. The
     * 5000 and 42 cases show that default is one decimal.
     */
    private static Intent decimal(int maxValue, Integer pointers) {
        Intent intent = new Intent().putExtra("extra_input_type", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .putExtra("extra_single_input_max_value", maxValue);
        return pointers == null ? intent : intent.putExtra("extra_single_input_max_pointer", pointers);
    }

    @Test
    public void callersTitleHintTypeLengthValueAndDecimalsHoldAndResultReturns() {
        // device name / nickname: text, 12 characters at most, current text kept, caller's data handed back
        SingleInputActivity name = open(new Intent().putExtra("title", text(R.string.me_device_setting_device_name))
                .putExtra("hint", text(R.string.me_device_name_hint)).putExtra("extra_single_input_max_length", 12)
                .putExtra("extra_single_input_cur_text", "Feeder").putExtra("extra_single_input_other_data", "dev7"));
        EditText field = name.findViewById(R.id.etSingleInput);
        assertEquals(text(R.string.me_device_setting_device_name), name.toolbar.getTitle().toString());
        assertEquals(text(R.string.me_device_name_hint), field.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
        assertEquals("Feeder", field.getText().toString());
        // Six characters plus nine would be fifteen, but only the first six appended letters fit
        // under the 12-character limit.
        field.getText().append("ABCDEFGHI");
        assertEquals("FeederABCDEF", field.getText().toString());
        click(name.tvToolbarRight);
        // Save finishes with RESULT_OK. The pass-through extra comes back unchanged next to the
        // result text.
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        assertEquals("FeederABCDEF", shadowOf(name).getResultIntent().getStringExtra("extra_single_input_result"));
        assertEquals("dev7", shadowOf(name).getResultIntent().getStringExtra("extra_single_input_other_data"));

        // feed capacity: decimal up to 5000 with the default one decimal
        SingleInputActivity capacity = open(decimal(5000, null));
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                ((EditText) capacity.findViewById(R.id.etSingleInput)).getInputType());
        // Typing the fifth digit would make 50001, which is over 5000, so that key is dropped.
        assertEquals("5000", keys(capacity, "50001"));
        // A second decimal is refused because the default allows one.
        assertEquals("12.3", keys(capacity, "12.34"));
        // A leading point is given a zero in front.
        assertEquals("0.5", keys(capacity, ".5"));
        // A leading zero is dropped once a digit follows it.
        assertEquals("7", keys(capacity, "07"));
        // The second point is ignored and the following digit is still accepted.
        assertEquals("12.3", keys(capacity, "12..3"));
        // typing over selected digits replaces them, and the limit is checked on the result
        EditText capacityField = capacity.findViewById(R.id.etSingleInput);
        keys(capacity, "4500");
        // Replacing all four digits of 4500 with 9 leaves 9, which is checked as 9 and passes.
        capacityField.getText().replace(0, 4, "9");
        assertEquals("9", capacityField.getText().toString());
        // a keyboard that sends a styled point gets the same refusal of a second point
        keys(capacity, "3.5");
        // Inserting a styled point at index 1 of 3.5 would give 3..5, so it is refused just like a
        // typed second point.
        capacityField.getText().insert(1, new SpannableStringBuilder("."));
        assertEquals("3.5", capacityField.getText().toString());

        // baby weight: up to 100 with two decimals; body temperature: up to 42
        SingleInputActivity weight = open(decimal(100, 2));
        // With two decimals allowed, 3.456 keeps 3.45. Typing 101 keeps 10, because 101 is over
        // 100.
        assertEquals("3.45", keys(weight, "3.456"));
        assertEquals("10", keys(weight, "101"));
        SingleInputActivity temperature = open(decimal(42, null));
        // Here 43 is over 42, so the 3 is dropped, while 37.5 fits both the value and the
        // one-decimal limit.
        assertEquals("4", keys(temperature, "43"));
        assertEquals("37.5", keys(temperature, "37.5"));

        // medicine name: text up to 80; back returns nothing
        SingleInputActivity medicine = open(new Intent().putExtra("extra_single_input_max_length", 80));
        StringBuilder long81 = new StringBuilder();
        for (int i = 0; i < 81; i++) {
            long81.append('x');
        }
        // Without an input type the field is text, and the length limit still cuts 81 characters
        // down to 80.
        assertEquals(80, keys(medicine, long81.toString()).length());
        // Back without saving sets RESULT_CANCELED, so callers get no result text.
        medicine.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(medicine).getResultCode());
    }
}
