/*
 * Pins down the rules the account screens share: which phone numbers pass
 * PhoneNumberValidateHelper, the six-character password minimum on every password form, and how
 * JsonCallback turns each kind of failure into a toast, a business code passed to notOkCode, or
 * the logged-in-elsewhere dialog. The send helper runs one real request against the stub server
 * and collects what the callback saw, so each case can be read as a list of codes plus a toast.
 * The last test covers base-screen behaviour: EventBus registration across recreation, and
 * ProgressManager closing spinners that overlap.
 */
package com.torvolin.smartfeeder.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.viewpager.widget.ViewPager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.torvolin.smartfeeder.AppTest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.me.ModifyPwordActivity;
import com.torvolin.smartfeeder.me.dialog.LoginOnOtherDialogActivity;
import com.torvolin.smartfeeder.usermanagement.helper.PhoneNumberValidateHelper;

import cn.zmy.common.progress.ProgressManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The rules the account jobs rest on: phone and password checks, and JsonCallback's code handling;
 * and what every screen rests on: EventBus registration and the shared spinner.
 */
public class RulesTest extends AppTest {

    @Test
    public void phoneIsElevenDigitsOrHongKongMacauPrefixWithEight() {
        // Valid forms: eleven digits, or 00852 or 00853 followed by eight digits.
        for (String ok : new String[]{"13800000000", "0085212345678", "0085312345678"}) {
            assertTrue(ok, PhoneNumberValidateHelper.isValid(ok));
        }
        // Refused: ten and twelve digits, another prefix, seven and nine digits after the prefix,
        // a letter, a plus sign, a leading space, empty, and null, which must not throw.
        for (String bad : new String[]{"1380000000", "138000000001", "0085412345678", "008521234567",
                "00853123456789", "1380000000a", "+8613800000000", " 13800000000", "", null}) {
            assertFalse(bad, PhoneNumberValidateHelper.isValid(bad));
        }
    }

    @Test
    public void passwordsShorterThanSixAreRefusedOnEveryScreen() {
        // The etFragReg fields typed below belong to the register form this intent opens.
        LoginActivity reg = launch(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("extra_jump_type", 2));
        type(reg, R.id.etFragRegPhoneNum, "13800000000");
        type(reg, R.id.etFragRegVerCode, "123456");
        type(reg, R.id.etFragRegPassword, "12345");
        click(reg, R.id.btnFragRegRegister);
        assertEquals(text(R.string.user_management_invalid_password), toast());

        FindPasswordActivity find = launch(FindPasswordActivity.class);
        ((ViewPager) find.findViewById(R.id.nvpFindPassword)).setCurrentItem(2);
        type(find, R.id.etInputPassword, "12345");
        click(find, R.id.btnConfirmModify);
        assertEquals(text(R.string.user_management_invalid_password), toast());
        // Long enough now, but the two entries differ, so the mismatch message takes over.
        type(find, R.id.etInputPassword, "123456");
        type(find, R.id.etInputPasswordAgain, "123457");
        click(find, R.id.btnConfirmModify);
        assertEquals(text(R.string.user_management_password_not_same), toast());

        ModifyPwordActivity modify = launch(ModifyPwordActivity.class);
        type(modify, R.id.etModifyPwordOld, "oldpass1");
        type(modify, R.id.etModifyPwordNew, "12345");
        type(modify, R.id.etModifyPwordSureNew, "12345");
        click(modify.tvToolbarRight);
        assertEquals(text(R.string.user_management_invalid_password), toast());
        // None of the refused submissions may open another screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Sends the request with a JsonCallback; answers the business codes it passed to notOkCode. */
    private List<Integer> send(Request<BaseResponse, ?> request) {
        // Clears earlier toasts so toast() after the call reflects only this request.
        ShadowToast.reset();
        List<Integer> codes = new ArrayList<>();
        // One-element array so the anonymous callback can set the flag the test waits on.
        boolean[] done = {false};
        request.execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // Zero marks a success, since real business codes passed to notOkCode here are
                // non-zero.
                codes.add(0);
            }

            @Override
            public void notOkCode(int code) {
                // Calls super first so the callback's own handling of the code, such as a toast,
                // still runs.
                super.notOkCode(code);
                codes.add(code);
            }

            @Override
            public void onFinish() {
                // onFinish ends every request, whatever the outcome, so waiting on it never misses
                // a failure path.
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return codes;
    }

    @Test
    public void jsonCallbackMapsFailuresToMessagesLogoutOrNotOkCode() throws Exception {
        String serverError = text(R.string.server_error);
        // An unregistered phone gives business code 300, passed to notOkCode with no toast shown.
        assertEquals(List.of(300), send(OkGo.<BaseResponse>post(Api.loginApi())
                .upJson(JsonParamsHelper.loginJson("13500000001", "secret1"))));
        assertEquals(null, toast());

        signIn("13500000001", "secret1");
        // Deleting a missing baby gives code 602, which is passed on and also shows the server
        // error toast.
        assertEquals(List.of(602), send(OkGo.<BaseResponse>delete(Api.deleteBabyApi("404"))));
        assertEquals(serverError, toast());
        // An unknown page never reaches notOkCode, yet still shows the server error toast.
        assertEquals(List.of(), send(OkGo.<BaseResponse>get(Api.API_HOST + "/no/such/page")));
        assertEquals(serverError, toast());
        assertEquals(List.of(0), send(OkGo.<BaseResponse>get(Api.userAllDataApi())));

        server.stop();
        // With the server stopped the request fails outright: no codes, server error toast.
        assertEquals(List.of(), send(OkGo.<BaseResponse>get(Api.userAllDataApi())));
        assertEquals(serverError, toast());
        // With no active network, the toast names the network instead of the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(OkGo.<BaseResponse>get(Api.userAllDataApi()));
        assertEquals(text(R.string.net_work_error), toast());

        // Port 0 lets the stub server pick a free port, so the host has to be pointed at it again.
        server = StubServer.start(0);
        Api.API_HOST = "http://localhost:" + server.port();
        // With MainActivity.isAppAlive set, the reply leads to the logged-in-elsewhere dialog
        // instead of a business code.
        MainActivity.isAppAlive = true;
        assertEquals(List.of(), send(OkGo.<BaseResponse>get(Api.userAllDataApi())));
        opened(LoginOnOtherDialogActivity.class);
    }

    @Test
    public void recreatedScreenLeavesEventBusAndOverlappingSpinnersAllClose() {
        ActivityController<SingleInputActivity> screen = Robolectric.buildActivity(SingleInputActivity.class).setup();
        SingleInputActivity before = screen.get();
        // After recreation the old instance must have left EventBus and the new one joined it, or
        // events would reach a dead screen.
        screen.recreate();
        assertFalse(EventBus.getDefault().isRegistered(before));
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));

        // Two spinners shown over each other; one dismiss must close both, the first as well as
        // the latest.
        ProgressManager.instance.showLoading(screen.get());
        Dialog first = ShadowDialog.getLatestDialog();
        ProgressManager.instance.showLoading(screen.get());
        ProgressManager.instance.dismiss();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
