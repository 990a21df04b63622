/*
 * Tests sharing a baby between accounts. Each test first builds its data under one account with
 * backend calls, registering a share code for a baby, and claims that code under another account.
 * It then launches the screens and checks them against both the views and the server's records.
 * The first test covers the owner's side: showing the code as a QR image, listing who holds a
 * share, and cancelling one. The second covers the receiver's side: claiming by camera and by
 * album, then leaving a shared baby. The third checks the code format rules of QrCodeFuncUtils,
 * and that a code that is unknown or made too long ago is refused.
 */
package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bertsir.zbar.CameraPreview;
import cn.bertsir.zbar.utils.QRUtils;

import com.blankj.utilcode.util.StringUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.QRActivity;
import com.torvolin.smartfeeder.common.utils.QrCodeFuncUtils;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.usermanagement.NoBabyActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class ShareTest extends MeBase {

    /**
     * The test picks the code itself, so a later claim can pass the very same string. The share is
     * made under whichever account is current at the call.
     */
    private void share(String babyId, String code) throws Exception {
        backend("POST", "/api/members/" + babyId + "/share", new JSONObject().put("qrCode", code));
    }

    /**
     * Runs as the current account, so it must follow a switch to the receiving account.
     */
    private void claim(String code) throws Exception {
        backend("POST", "/api/shares/claim", new JSONObject().put("qrCode", code));
    }

    @Test
    public void ownerSharesBabyByQrAndCancelsAShare() throws Exception {
        // Index 0 of each returned array is later compared with a server account id.
        String[] grandma = account("13800000201");
        String[] uncle = account("13800000202");
        String[] mother = account("13800000203");
        // Mia is added after the mother's account was made, and the test switches back to the
        // mother before launching the app. The grandma's claim happens before launch, so one share
        // already exists when the screens load.
        String mia = addBaby("Mia");
        share(mia, "p47~shareBaby~11111111");
        use(grandma);
        claim("p47~shareBaby~11111111");
        use(mother);

        MainActivity main = launch(MainActivity.class);
        // The mother's list holds only Mia, so a count of one means the member data has loaded.
        waitFor(() -> UserAllData.instance.getAllMembersSize() == 1);
        click(row(babyList(main), 0, R.id.tvQrScan));
        ShareBabyActivity share = opened(ShareBabyActivity.class);
        assertEquals("Mia", text(share.findViewById(R.id.tvMeShareBabyName)));
        ImageView picture = share.findViewById(R.id.ivMeShareQrCode);
        waitFor(() -> picture.getDrawable() != null);
        // The QR bitmap is decoded back to text, so the code under test is the one the screen
        // generated, not a fixed one. The pattern only pins the prefix and requires eight digits.
        String code = QRUtils.getInstance().decodeQRcode(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertTrue(code, code.matches("p47~shareBaby~\\d{8}"));
        // The uncle claims the generated code while the share screen is still open.
        use(uncle);
        claim(code);
        use(mother);

        click(share.tvToolbarRight);
        ShareBabyListActivity list = opened(ShareBabyListActivity.class);
        RecyclerView accounts = list.findViewById(R.id.rvContent);
        assertEquals(1, accounts.getAdapter().getItemCount());
        assertEquals("Parent 13800000201", text(row(accounts, 0, R.id.tvUserName)));
        click(row(accounts, 0, R.id.tvCancelShare));
        // Confirms the cancel dialog; the list then reloads asynchronously, hence the wait on the
        // row text.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Parent 13800000202".equals(text(row(accounts, 0, R.id.tvUserName))));
        assertEquals(1, accounts.getAdapter().getItemCount());
        // The server check confirms that only the uncle is left in the baby's sharedAccounts.
        assertEquals(uncle[0], serverBabies().getJSONObject(0).getJSONArray("sharedAccounts")
                .getJSONObject(0).getString("id"));
    }

    @Test
    public void secondAccountGetsSharedBabiesByCameraAndAlbumThenLeaves() throws Exception {
        // The first account owns both babies and gives each its own code. The second account owns
        // none, so launching the app lands on NoBabyActivity.
        account("13800000211");
        String mia = addBaby("Mia");
        String leo = addBaby("Leo");
        share(mia, "p47~shareBaby~22222222");
        share(leo, "p47~shareBaby~33333333");
        account("13800000212");
        // Leo's code is placed in the gallery as an image before launch; the album path later
        // picks it up.
        allowCameraAndPictures();
        toGallery(qr("p47~shareBaby~33333333"));

        MainActivity main = launch(MainActivity.class);
        NoBabyActivity noBaby = openedLater(NoBabyActivity.class);
        click(noBaby, R.id.ivScanQrCode);
        QRActivity camera = openedLater(QRActivity.class);
        ((CameraPreview) camera.findViewById(R.id.cpQr)).showToCamera(qr("p47~shareBaby~22222222"));
        // Showing Mia's code to the preview makes the scanner finish. Its result is handed to
        // NoBabyActivity by hand, and that screen closes once the claim yields one member.
        waitFor(camera::isFinishing);
        deliverResult(noBaby, camera);
        waitFor(() -> noBaby.isFinishing() && UserAllData.instance.getAllMembersSize() == 1);
        RecyclerView list = babyList(main);
        // The shared-from label is filled from the owner's display name.
        assertEquals(StringUtils.getString(R.string.me_baby_shared_from_f, "Parent 13800000211"),
                text(row(list, 0, R.id.tvSharedFrom)));

        // With one baby in the list, row index 1 is the one holding the get-baby scan action.
        click(row(list, 1, R.id.tvQrScanGetBaby));
        QRActivity album = openedLater(QRActivity.class);
        click(album, R.id.ivAlbumQr);
        pickFromGallery();
        waitFor(album::isFinishing);
        // The result goes to main this time, because main started this scanner.
        deliverResult(main, album);
        // The success toast comes before the member count reaches two, so the two waits run in
        // that order.
        waitFor(() -> text(R.string.me_baby_get_baby_success).equals(toast()));
        waitFor(() -> UserAllData.instance.getAllMembersSize() == 2);
        assertEquals("Leo", text(row(list, 1, R.id.tvBabyName)));

        // Row 0 is Mia. Confirming the delete makes this account leave Mia, after which the server
        // lists only Leo for it and Leo moves up to row 0.
        click(row(list, 0, R.id.ivDeleteShare));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> UserAllData.instance.getAllMembersSize() == 1);
        assertEquals(1, serverBabies().length());
        assertEquals(leo, serverBabies().getJSONObject(0).getString("id"));
        assertEquals("Leo", text(row(list, 0, R.id.tvBabyName)));
    }

    @Test
    public void scannedTextMustBeALiveShareCode() throws Exception {
        // A freshly generated code matches the fixed prefix with eight digits.
        assertTrue(QrCodeFuncUtils.getShareBabyCode().matches("p47~shareBaby~\\d{8}"));
        assertTrue(QrCodeFuncUtils.isShareBabyCode("p47~shareBaby~12345678"));
        // The rejected inputs include null, empty, missing digits, a wrong prefix, a wrong middle
        // part, an extra segment, and a web address.
        for (String bad : new String[]{null, "", "p47~shareBaby~", "p48~shareBaby~1", "p47~share~1",
                "p47~shareBaby~1~2", "https://example.com"}) {
            assertFalse(bad, QrCodeFuncUtils.isShareBabyCode(bad));
        }

        account("13800000221");
        String mia = addBaby("Mia");
        share(mia, "p47~shareBaby~44444444");
        account("13800000222");
        // The second account owns a baby of its own, so the main list loads with one member and
        // the me tab is reachable.
        addBaby("Own");
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> UserAllData.instance.getAllMembersSize() == 1);
        // The scan results below go straight to this fragment through scanned, skipping the
        // camera.
        MeFragment me = tab(main, R.id.main_navigation_me, MeFragment.class);

        scanned(me, "https://example.com");
        // Text that is not a share code is refused at once without a server call, so no wait is
        // needed before reading the toast.
        assertEquals(text(R.string.me_baby_share_code_error), toast());
        scanned(me, "p47~shareBaby~99999999");
        // A well-formed code that was never registered is refused only after the server replies,
        // so this waits for the toast.
        waitFor(() -> text(R.string.me_baby_qr_code_useless).equals(toast()));
        // the code was made eleven minutes ago
        Field store = server.getClass().getDeclaredField("store");
        // Reflection reaches the in-process server's private store and its shares map. Every
        // share's createdAt is moved back 11 * 60 = 660, which makes createdAt a count of seconds.
        store.setAccessible(true);
        Object storeValue = store.get(server);
        Field shares = storeValue.getClass().getDeclaredField("shares");
        shares.setAccessible(true);
        for (Object one : ((Map<?, ?>) shares.get(storeValue)).values()) {
            Field created = one.getClass().getDeclaredField("createdAt");
            created.setAccessible(true);
            created.setLong(one, created.getLong(one) - 11 * 60);
        }
        // The code was valid before the clock shift, so this refusal comes from its age alone.
        scanned(me, "p47~shareBaby~44444444");
        waitFor(() -> text(R.string.me_baby_qr_code_useless).equals(toast()));
        // The refused claim added nothing; the account still has only its own baby on the server.
        assertEquals(1, serverBabies().length());
    }

    /** The scanner hands this text back to MeFragment. */
    private static void scanned(MeFragment me, String text) {
        // Clears earlier toasts, so a toast left by the previous scan cannot satisfy the next
        // wait.
        ShadowToast.reset();
        // Delivers the text as a successful result under extra_string_data, the same way the
        // scanner hands it back.
        me.onActivityResult(508, Activity.RESULT_OK, new Intent().putExtra("extra_string_data", text));
    }
}
