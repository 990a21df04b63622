/*
 * Covers the ways a session ends or refreshes: explicit logout, a login on another device, a JPush
 * login notice, push messages that reload home data, and the two server address editors. The
 * helpers hit the backend from outside the app in two ways: backend and direct OkHttp calls that
 * change server state, and push, which broadcasts a JPush message and runs the main looper so the
 * app reacts. Tests sign in first, and signedInMain also waits until MainActivity has loaded the
 * baby. When a session is lost, the app must clear the UserData token before showing the
 * logged-in-elsewhere dialog, whose confirm button leads back to login.
 */
package com.torvolin.smartfeeder.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.service.JPushMessageReceiver;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torvolin.smartfeeder.AppTest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.SingleInputActivity;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.utils.MySPUtils;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.me.SettingActivity;
import com.torvolin.smartfeeder.me.dialog.LoginOnOtherDialogActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Log out, logged in elsewhere, push messages and the server address editors. */
public class SessionTest extends AppTest {

    /**
     * Waits for the baby's name because MainActivity loads the member data asynchronously after
     * launch.
     */
    private MainActivity signedInMain(String phone) throws Exception {
        signIn(phone, "secret1");
        addBaby("Mia");
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> "Mia".equals(UserAllData.instance.getCurMemberName()));
        return main;
    }

    private void push(String json) {
        // Sent to this package only, then the main looper is run so the receiver handles it before
        // push returns.
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The HTTP status the backend gives this account's session now. */
    private int sessionStatus(String userId) throws Exception {
        // Asks the backend directly, bypassing the app's client, so the answer reflects only
        // server state.
        Request request = new Request.Builder().url(Api.API_HOST + "/api/accounts/data")
                .header("masterAccountId", userId).build();
        // Try-with-resources closes the response body, which OkHttp needs to free the connection.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    private void toLoginThroughDialog() {
        waitForStart();
        LoginOnOtherDialogActivity dialog = opened(LoginOnOtherDialogActivity.class);
        // The token must already be empty when the dialog appears, before the user confirms
        // anything.
        assertEquals("", UserData.instance.getToken());
        click(dialog, R.id.btnSure);
        opened(LoginActivity.class);
    }

    @Test
    public void logoutTellsServerClearsDataAndOpensLogin() throws Exception {
        String userId = signIn("13700000001", "secret1");
        SettingActivity setting = launch(SettingActivity.class);
        // The session is live before logout, so the later 401 comes from the logout itself.
        assertEquals(200, sessionStatus(userId));
        click(setting, R.id.tvLogout);
        // Logout asks for confirmation first; this presses the dialog's positive button.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent login = started(LoginActivity.class);
        // the system closes the setting screen, with the rest of the task, as it opens the login screen
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, login.getFlags() & newTask);
        launch(LoginActivity.class, login);
        assertEquals("", UserData.instance.getUserId());
        assertEquals("", UserData.instance.getToken());
        // The server is told about the logout asynchronously, so the test polls; the checked
        // exception is rethrown as an error because the lambda cannot throw it.
        waitFor(() -> {
            try {
                return sessionStatus(userId) == 401;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void loginOnAnotherPhoneMakesTheNextRequestLeadBackToLogin() throws Exception {
        signedInMain("13700000002");
        // A login for the same account from outside the app under another devId stands in for a
        // second phone.
        Request otherPhone = new Request.Builder().url(Api.API_HOST + "/api/accounts/login").header("devId", "other-phone")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        new JSONObject().put("phoneNum", "13700000002").put("password", "secret1").toString())).build();
        new OkHttpClient().newCall(otherPhone).execute().close();
        // Relaunching main makes a fresh request, whose answer carries the app to the dialog.
        launch(MainActivity.class);
        toLoginThroughDialog();
    }

    @Test
    public void pushOfNewerLoginOfThisAccountLeadsBackToLogin() throws Exception {
        signedInMain("13700000003");
        // Sets a known login time so the pushed lastLoginTs values compare against 1000.
        UserData.instance.setLoginTs(1000);
        String other = "{\"code\":200,\"extra\":{\"accountId\":\"someone-else\",\"lastLoginTs\":2000}}";
        push(other);
        String same = "{\"code\":200,\"extra\":{\"accountId\":\"" + UserData.instance.getUserId() + "\",\"lastLoginTs\":";
        // Another account at 2000 and this account at an equal 1000 are both ignored; only a
        // strictly later time counts.
        push(same + "1000}}");
        // peek leaves the queue intact, so this covers both ignored pushes above.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        // 1001 is later than the stored 1000, so this push ends the session.
        push(same + "1001}}");
        toLoginThroughDialog();
    }

    @Test
    public void pushMessagesRefreshHomeRecordFeedRecordAndAllData() throws Exception {
        MainActivity main = signedInMain("13700000004");
        String baby = UserAllData.instance.getCurMemberId();
        TextView tvShit = main.findViewById(R.id.tvShit);
        TextView tvFeed = main.findViewById(R.id.tvFeed);
        waitFor(() -> tvShit.getText().toString().contains("0 times"));
        // Epoch seconds, matching the startEpoch values the backend takes.
        long now = System.currentTimeMillis() / 1000;

        // Written straight to the backend, so the app sees the stool record only after the push
        // below.
        backend("POST", "/api/members/" + baby + "/stools", new JSONObject().put("startEpoch", now - 60)
                .put("shape", "1").put("color", "1"));
        push("{\"code\":100,\"extra\":{\"memberId\":\"" + baby + "\"}}");
        waitFor(() -> tvShit.getText().toString().contains("1 times"));

        String dev = bindFeeder(baby, "SN0001", "Feeder", 200);
        backend("POST", "/api/devices/" + dev + "/feeds", new JSONObject().put("startEpoch", now - 120)
                .put("recordType", 1).put("duration", 300).put("amount", 120).put("comment", ""));
        BaseQuickAdapter<?, ?> feeds = (BaseQuickAdapter<?, ?>) ((RecyclerView) main.findViewById(R.id.rvRecord)).getAdapter();
        // Still empty, so the one record seen after the push was loaded because of code 101.
        assertEquals(0, feeds.getData().size());
        push("{\"code\":101,\"extra\":{\"memberId\":\"" + baby + "\"}}");
        waitFor(() -> feeds.getData().size() == 1 && tvFeed.getText().toString().contains("120 mL"));

        backend("PUT", "/api/members/" + baby, new JSONObject().put("name", "Mila")
                .put("extraInfos", new JSONObject().put("gender", "1").put("birth", now - 30 * 86400)));
        // Code 102 carries no member and reloads all data, which brings in the new name.
        push("{\"code\":102,\"extra\":{}}");
        waitFor(() -> "Mila".equals(UserAllData.instance.getCurMemberName()));
    }

    @Test
    public void loginScreenServerAddressEditorChangesAndKeepsHost() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tvModifyServerAddress);
        SingleInputActivity input = opened(SingleInputActivity.class);
        // The editor opens prefilled with the current host.
        assertEquals(Api.API_HOST, ((TextView) input.findViewById(R.id.etSingleInput)).getText().toString());
        type(input, R.id.etSingleInput, "http://localhost:1");
        click(input.tvToolbarRight);
        // The result has to be handed back to the login screen before it applies the new address.
        deliverResult(login, input);
        assertEquals("http://localhost:1", Api.API_HOST);
        // The address is also stored under key_server_address in the system preferences.
        assertEquals("http://localhost:1", MySPUtils.getString(MySPUtils.NAME_SYSTEM, "key_server_address", ""));
        assertTrue(((TextView) login.findViewById(R.id.tvModifyServerAddress)).getText().toString().endsWith("http://localhost:1"));
    }

    @Test
    public void settingsServerAddressEditorLogsOutThenChangesAndKeepsHost() throws Exception {
        signIn("13700000005", "secret1");
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, R.id.nfiSelectServer);
        SingleInputActivity input = opened(SingleInputActivity.class);
        type(input, R.id.etSingleInput, "http://localhost:2");
        click(input.tvToolbarRight);
        deliverResult(setting, input);
        // From settings the change logs out first: login opens and the token is cleared.
        opened(LoginActivity.class);
        assertEquals("", UserData.instance.getToken());
        // The host and stored address are checked only after the main looper has advanced one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("http://localhost:2", Api.API_HOST);
        assertEquals("http://localhost:2", MySPUtils.getString(MySPUtils.NAME_SYSTEM, "key_server_address", ""));
    }
}
