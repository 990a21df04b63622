/*
 * Drives the account screens end to end, typing and clicking through LoginActivity and
 * FindPasswordActivity while reading SMS codes from the backend and toasts from the app. Checks
 * that fail on the device, such as bad input, are asserted at once. Checks that need the backend's
 * answer are waited for with waitFor, because the reply arrives later. A successful login or
 * registration shows up as a non-empty UserData token, an opened MainActivity and the login screen
 * finishing.
 */
package com.torvolin.smartfeeder.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.torvolin.smartfeeder.AppTest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import org.junit.Test;

/** Register, log in and forgot password, through the login screens against the backend stand-in. */
public class AccountTest extends AppTest {

    /**
     * Fills both login fields and presses the button, leaving any checking or waiting to the
     * caller.
     */
    private void login(LoginActivity login, String phone, String password) {
        type(login, R.id.etLoginAccount, phone);
        type(login, R.id.etLoginPassword, password);
        click(login, R.id.btnLogin);
    }

    @Test
    public void registerWithSmsCodeLandsLoggedIn() {
        String phone = "13900000002";
        // The same intent is reused later to reopen the register form for the account this test
        // creates.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("extra_jump_type", LoginActivity.JUMP_TYPE_REGISTER);
        LoginActivity reg = launch(LoginActivity.class, intent);
        type(reg, R.id.etFragRegPhoneNum, phone);
        click(reg, R.id.tvFragRegGetCode);
        // The SMS code only exists once the backend has handled the code request, so the test
        // waits for it.
        waitFor(() -> smsCode(phone) != null);
        String code = smsCode(phone);
        // Always types a code that differs from the real one: if the real code is 000000 it types
        // 111111, otherwise 000000.
        type(reg, R.id.etFragRegVerCode, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.etFragRegPassword, "secret2");
        click(reg, R.id.btnFragRegRegister);
        waitFor(() -> text(R.string.user_management_sms_code_fail).equals(toast()));

        type(reg, R.id.etFragRegVerCode, code);
        click(reg, R.id.btnFragRegRegister);
        // The token is filled only after the backend accepts the real code, so waiting on it waits
        // for registration to finish.
        waitFor(() -> !UserData.instance.getToken().isEmpty());
        assertEquals(phone, UserData.instance.getPhoneNum());
        opened(MainActivity.class);
        assertTrue(reg.isFinishing());

        LoginActivity again = launch(LoginActivity.class, intent);
        type(again, R.id.etFragRegPhoneNum, phone);
        click(again, R.id.tvFragRegGetCode);
        // The phone is now registered, so asking for a code again must be refused before any code
        // is sent.
        waitFor(() -> text(R.string.user_management_account_exist).equals(toast()));
    }

    @Test
    public void loginChecksInputThenOpensMainAndKeepsSession() throws Exception {
        register("13900000003", "secret3");
        LoginActivity login = launch(LoginActivity.class);
        // Only ten digits, so this is refused on the device with a toast shown synchronously.
        login(login, "1390000000", "secret3");
        assertEquals(text(R.string.user_management_invalid_phone), toast());
        // Padded with spaces, this password is refused on the device as well.
        login(login, "13900000003", " 12345 ");
        assertEquals(text(R.string.user_management_invalid_password), toast());
        // Neither bad attempt above may start another screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Well-formed but wrong, so only the backend can refuse it; the toast comes later and is
        // waited for.
        login(login, "13900000003", "123456");
        waitFor(() -> text(R.string.user_management_account_or_password_error).equals(toast()));
        login(login, "13900000003", "secret3");
        waitFor(() -> !UserData.instance.getToken().isEmpty());
        opened(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13900000003", UserData.instance.getPhoneNum());
        // A successful login also records a positive login timestamp.
        assertTrue(UserData.instance.getLoginTs() > 0);
        backend("GET", "/api/accounts/data", null);
    }

    @Test
    public void forgotPasswordResetsItInThreeSteps() throws Exception {
        String phone = "13900000004";
        register(phone, "oldpass1");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tvLoginForgetPassword);
        FindPasswordActivity find = opened(FindPasswordActivity.class);
        type(find, R.id.etInputPhoneNum, phone);
        click(find, R.id.btnSendSMSCode);
        ViewPager pages = find.findViewById(R.id.nvpFindPassword);
        // After the code is sent, the pager moves to page 1, the code entry page.
        waitFor(() -> pages.getCurrentItem() == 1);
        type(find, R.id.cevSMSCode, smsCode(phone));
        // Typing the full code moves to page 2 at once, without pressing a button.
        assertEquals(2, pages.getCurrentItem());
        type(find, R.id.etInputPassword, "newpass1");
        type(find, R.id.etInputPasswordAgain, "newpass1");
        click(find, R.id.btnConfirmModify);

        waitForStart();
        LoginActivity back = opened(LoginActivity.class);
        // After the reset, the old password must fail and only the new one logs in.
        login(back, phone, "oldpass1");
        waitFor(() -> text(R.string.user_management_account_or_password_error).equals(toast()));
        login(back, phone, "newpass1");
        waitFor(() -> !UserData.instance.getToken().isEmpty());
        opened(MainActivity.class);
    }
}
