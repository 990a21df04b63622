/*
 * Covers the signed-in parent's own profile: changing the password with a wrong and then the right
 * old password, changing the nickname through the single-input screen, and changing the avatar.
 * The avatar test picks a gallery picture, fakes the cropper's output, and compares those bytes
 * with the file the server then serves. Each test signs in its own number, so one test's server
 * data cannot affect another.
 */
package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.ims.MultiImageSelectorActivity;
import com.torvolin.smartfeeder.common.utils.CacheFileUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.usermanagement.LoginActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Change password, nickname and avatar of the signed-in parent. */
public class ProfileTest extends MeBase {

    @Test
    public void changePasswordEndsSessionAndNewPasswordWorks() throws Exception {
        signIn("13600000001", "oldpass1");
        ModifyPwordActivity modify = launch(ModifyPwordActivity.class);
        type(modify, R.id.etModifyPwordOld, "wrongpass");
        type(modify, R.id.etModifyPwordNew, "newpass1");
        type(modify, R.id.etModifyPwordSureNew, "newpass1");
        click(modify.tvToolbarRight);
        // A wrong old password must bring the failure toast, so the retry below changes only the
        // old-password field.
        waitFor(() -> text(R.string.me_my_info_modify_password_fail).equals(toast()));
        type(modify, R.id.etModifyPwordOld, "oldpass1");
        click(modify.tvToolbarRight);
        // A successful change ends the session: LoginActivity starts and the token is cleared, and
        // signing in with the new password must then work.
        waitForStart();
        opened(LoginActivity.class);
        assertEquals("", UserData.instance.getToken());
        login("13600000001", "newpass1");
    }

    @Test
    public void changeNicknameThroughSingleInput() throws Exception {
        signIn("13600000002", "secret1");
        MyInfoActivity info = launch(MyInfoActivity.class);
        assertEquals("13600000002", ((NormalFormItem) info.findViewById(R.id.nfiMyInfoPhoneNumber)).getValue());
        // fill types the nickname into SingleInputActivity and returns the result to
        // MyInfoActivity, which shows it at once and saves it in the background.
        fill(info, R.id.nfiNickName, "Mama");
        assertEquals("Mama", ((NormalFormItem) info.findViewById(R.id.nfiNickName)).getValue());
        waitFor(() -> "Mama".equals(UserData.instance.getNickName()));
        // Logging in again and reading the nickname proves the change reached the server and not
        // only the local profile.
        assertEquals("Mama", login("13600000002", "secret1").getString("nickName"));
    }

    @Test
    public void changeAvatarPicksCropsCompressesAndUploads() throws Exception {
        signIn("13600000003", "secret1");
        allowCameraAndPictures();
        toGallery(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        installCropper();

        MyInfoActivity info = launch(MyInfoActivity.class);
        click(info, R.id.rlMyInfoPortrait);
        // The portrait tap starts the picker later, so the test waits for that start before
        // looking for the picker.
        waitForStart();
        MultiImageSelectorActivity picker = pickFromGallery();
        // The app must ask for cropping through the standard crop action. The test acts as the
        // cropper by writing an 80×80 JPEG to the crop path and answering RESULT_OK.
        Intent cropIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        File cropped = new File(CacheFileUtils.getPortraitCropPath());
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        // The bytes are kept so the uploaded file can be compared byte for byte. The assertion
        // requires the served file to match this cropped file exactly.
        byte[] picture = Files.readAllBytes(cropped.toPath());
        shadowOf(picker).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
        assertTrue(picker.isFinishing());
        waitFor(() -> UserData.instance.getAvatar().contains("/files/"));
        // The avatar URL is fetched directly from the test server.
        try (InputStream in = new URL(UserData.instance.getAvatar()).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }
}
