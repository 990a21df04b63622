/*
 * Covers baby management end to end against the test backend: an account without babies lands on
 * the no-baby screen, and a baby is added with every field set, edited with a cropped portrait,
 * deleted, and kept current across a simulated restart. The form's input limits are checked too.
 * Each test creates its own account through account, drives the screens with taps, pick dialogs
 * and the fill helper, and compares what serverBabies returns with what the lists and pagers show.
 */
package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.ims.MultiImageSelectorActivity;
import com.torvolin.smartfeeder.common.utils.CacheFileUtils;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.record.RecordFragment;
import com.torvolin.smartfeeder.usermanagement.LoginActivity;
import com.torvolin.smartfeeder.usermanagement.NoBabyActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class BabyTest extends MeBase {

    @Test
    public void newAccountLandsOnNoBabyWhereBackStaysAndPortraitSwitchesAccount() throws Exception {
        account("13800000101");
        launch(MainActivity.class);
        // MainActivity starts the no-baby screen only after its data load, so openedLater waits
        // for that start instead of reading it at once.
        NoBabyActivity noBaby = openedLater(NoBabyActivity.class);
        // Back on the no-baby screen must not close it.
        noBaby.onBackPressed();
        assertFalse(noBaby.isFinishing());
        click(noBaby, R.id.ivAddBaby);
        opened(AddModifyBabyActivity.class).finish();

        click(noBaby, R.id.civPortrait);
        // Confirming the dialog opened by the portrait tap signs the user out: the next screen is
        // login, and both the current member id and the token end up empty.
        answer(DialogInterface.BUTTON_POSITIVE);
        opened(LoginActivity.class);
        assertEquals("", UserAllData.instance.getCurMemberId());
        assertTrue(android.text.TextUtils.isEmpty(UserData.instance.getToken()));
    }

    @Test
    public void addBabyFromNoBabyWithEveryFieldThenOfferDevice() throws Exception {
        account("13800000102");
        MainActivity main = launch(MainActivity.class);
        NoBabyActivity noBaby = openedLater(NoBabyActivity.class);
        click(noBaby, R.id.ivAddBaby);
        AddModifyBabyActivity add = opened(AddModifyBabyActivity.class);
        fill(add, R.id.nfiNickName, "Leo");
        click(add, R.id.nfiBabyBirth);
        // With no rows given, pick only confirms, so the birth date stays at the dialog's default,
        // which the assertion further down expects to be today at midnight.
        pick();
        click(add, R.id.nfiBabyGender);
        // Row 1 of the gender wheel must map to the woman label, as asserted below.
        pick(1);
        assertEquals("3.25", fill(add, R.id.nfiBabyWeight, "3.25"));
        click(add, R.id.nfiBabyHeight);
        // Height row 30 must reach the server as 50, head row 14 as 34, and weeks rows 19 and 2 as
        // 39 weeks and 2 days, which is 39*7+2 = 275 gestational days.
        pick(30);
        click(add, R.id.nfiBabyHeadCircle);
        pick(14);
        click(add, R.id.nfiBabyBirthWeeks);
        pick(19, 2);
        click(add, R.id.tvBabyAddOrDel);
        // Adding is asynchronous, so the test waits for the after-add panel; by then the no-baby
        // screen must be closing.
        waitFor(() -> add.findViewById(R.id.clAfterAdd).getVisibility() == View.VISIBLE);
        assertTrue(noBaby.isFinishing());

        JSONObject leo = serverBabies().getJSONObject(0);
        JSONObject extra = leo.getJSONObject("extraInfos");
        assertEquals("Leo", leo.getString("name"));
        assertEquals(StringUtils.getString(R.string.genderWoman), FormatUtils.fromGender(extra.getString("gender")));
        assertEquals(3.25, extra.getDouble("weightOnBirth"), 0.001);
        assertEquals(50, extra.getDouble("heightOnBirth"), 0.001);
        assertEquals(34, extra.getDouble("headCircumferenceOnBirth"), 0.001);
        assertEquals(39 * 7 + 2, extra.getInt("gestationalDays"));
        // Birth is stored in seconds, so today's midnight in milliseconds is divided by 1000.
        long today = MyTimeUtils.getTodayHour0Min0Msec0() / 1000;
        assertEquals(today, extra.getLong("birth"));

        // The add-once button closes the form and starts DeviceAddActivity, passing the new baby's
        // server id as its string extra.
        click(add, R.id.tvAddOnce);
        assertTrue(add.isFinishing());
        Intent device = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceAddActivity.class.getName(), device.getComponent().getClassName());
        assertEquals(leo.getString("id"), device.getStringExtra("extra_string_data"));

        waitFor(() -> UserAllData.instance.getAllMembersSize() == 1);
        // The baby pager holds one page per baby, so one baby gives a count of 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpBabyPicture)).getAdapter().getCount());
        assertEquals("Leo", text(row(babyList(main), 0, R.id.tvBabyName)));
    }

    @Test
    public void editBabyWithNewPortraitThenDeleteAnother() throws Exception {
        account("13800000103");
        // Mia is added first, so she is row 0 in the list and index 0 in serverBabies below.
        String mia = addBaby("Mia");
        addBaby("Leo");
        allowCameraAndPictures();
        // One red 300×300 bitmap serves as the gallery picture and, written as JPEG, as the
        // cropper's output.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        toGallery(photo);
        installCropper();

        MainActivity main = launch(MainActivity.class);
        waitFor(() -> UserAllData.instance.getAllMembersSize() == 2);
        RecyclerView list = babyList(main);
        click(row(list, 0, R.id.tvBabyName));
        AddModifyBabyActivity edit = opened(AddModifyBabyActivity.class);
        assertEquals("Mia", value(edit, R.id.nfiNickName));
        fill(edit, R.id.nfiNickName, "Mila");
        click(edit, R.id.rlBabyPortrait);
        MultiImageSelectorActivity picker = pickFromGallery();
        // The picker starts the crop step for a result. The test plays the cropper by writing the
        // photo to the crop path the app reads and then answering RESULT_OK with an empty intent.
        Intent cropIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(CacheFileUtils.getPortraitCropPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(cropIntent, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(picker.isFinishing());
        // portraitFile is private, so reflection reads it to wait until the cropped file has
        // reached the form.
        Field portrait = AddModifyBabyActivity.class.getDeclaredField("portraitFile");
        portrait.setAccessible(true);
        waitFor(() -> {
            try {
                return portrait.get(edit) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The toolbar's right action saves the edit, and the form closes once the save completes.
        click(edit.tvToolbarRight);
        waitFor(edit::isFinishing);
        JSONObject mila = serverBabies().getJSONObject(0);
        assertEquals(mia, mila.getString("id"));
        assertEquals("Mila", mila.getString("name"));
        // An avatar under the server's file path shows the portrait was uploaded and not only set
        // locally.
        assertTrue(mila.getString("avatar").contains("/files/"));
        waitFor(() -> "Mila".equals(UserAllData.instance.getMemberByIndex(0).getName()));
        assertEquals("Mila", text(row(list, 0, R.id.tvBabyName)));

        // Row 1 is Leo. On an existing baby the same button deletes, after a confirmation dialog.
        click(row(list, 1, R.id.tvBabyName));
        AddModifyBabyActivity delete = opened(AddModifyBabyActivity.class);
        click(delete, R.id.tvBabyAddOrDel);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(delete::isFinishing);
        assertEquals(1, serverBabies().length());
        waitFor(() -> UserAllData.instance.getAllMembersSize() == 1);
        // The list carries one row besides the babies, so the single remaining baby shows as two
        // items.
        assertEquals(1, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void swipedBabyStaysCurrentAcrossRestart() throws Exception {
        account("13800000104");
        addBaby("Mia");
        String leo = addBaby("Leo");
        // An explicit controller is kept so the activity can be paused, stopped and destroyed
        // later, as when the app is left.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserAllData.instance.getAllMembersSize() == 2);
        ((ViewPager) first.get().findViewById(R.id.vpBabyPicture)).setCurrentItem(1);
        assertEquals(leo, UserAllData.instance.getCurMemberId());
        RecordFragment record = tab(first.get(), R.id.main_navigation_record, RecordFragment.class);
        assertEquals("Leo", text(record.getView().findViewById(R.id.tvBabyName)));

        // restart: the screens and the in-memory data are gone, the stored preferences stay
        first.pause().stop().destroy();
        // A new UserAllData is built through its private constructor, which drops the members held
        // in memory. Relaunching must then restore page 1 and Leo from what was stored.
        Constructor<UserAllData> fresh = UserAllData.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        UserAllData.instance = fresh.newInstance();
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.vpBabyPicture);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(leo, UserAllData.instance.getCurMemberId());
    }

    @Test
    public void babyFormNeedsNameAndBirthAndLimitsItsInputs() throws Exception {
        account("13800000105");
        // The form is launched directly with -1 as its long extra. Submitting must be refused with
        // the same hint toast while the name or birth date is missing.
        Intent intent = new Intent(app, AddModifyBabyActivity.class).putExtra("extra_long_data", -1);
        AddModifyBabyActivity add = launch(AddModifyBabyActivity.class, intent);
        click(add, R.id.tvBabyAddOrDel);
        assertEquals(text(R.string.me_baby_please_complete_baby_info), toast());
        click(add, R.id.nfiBabyBirth);
        pick();
        // The toast shadow keeps the last toast, so it is reset before each check. Otherwise the
        // earlier hint would pass the assertion even if no new toast appeared.
        ShadowToast.reset();
        click(add, R.id.tvBabyAddOrDel);
        assertEquals(text(R.string.me_baby_please_complete_baby_info), toast());

        AddModifyBabyActivity other = launch(AddModifyBabyActivity.class, intent);
        // Of 15 typed letters only 12 stay. The form is still refused because this second form has
        // no birth date.
        assertEquals("ABCDEFGHIJKL", fill(other, R.id.nfiNickName, "ABCDEFGHIJKLMNO"));
        assertEquals("ABCDEFGHIJKL", value(other, R.id.nfiNickName));
        ShadowToast.reset();
        click(other, R.id.tvBabyAddOrDel);
        assertEquals(text(R.string.me_baby_please_complete_baby_info), toast());
        // None of the refused submissions may reach the server.
        assertEquals(0, serverBabies().length());

        // weight: at most 100, two decimals; a leading point becomes "0."
        assertEquals("15.45", fill(other, R.id.nfiBabyWeight, "150.456"));
        assertEquals(StringUtils.getString(R.string.unitKG_f, "15.45"), value(other, R.id.nfiBabyWeight));
        assertEquals("100", fill(other, R.id.nfiBabyWeight, "1009"));
        assertEquals("0.5", fill(other, R.id.nfiBabyWeight, ".5"));
        // An empty entry clears the weight, and the field then shows an empty value.
        assertEquals("", fill(other, R.id.nfiBabyWeight, ""));
        assertEquals("", value(other, R.id.nfiBabyWeight));
    }
}
