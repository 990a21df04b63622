package com.torvolin.smartfeeder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.torvolin.smartfeeder.common.utils.MySPUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.splash.SplashActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lzy.okgo.OkGo;
import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import server.FeederProtocol;
import server.StubServer;

/**
 * Base of the app's tests: a fresh backend stand-in per test, the app pointed at it through its
 * own server-address setting (stored before the app starts, as on a phone), and the app's
 * process-wide singletons reset, since Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    private static final String[] SINGLETONS = {
            "com.torvolin.smartfeeder.usermanagement.data.UserData",
            "com.torvolin.smartfeeder.usermanagement.data.UserAllData",
            "com.torvolin.smartfeeder.common.ble.BleDeviceController",
            "com.torvolin.smartfeeder.common.ble.BleScanHelper",
            "com.torvolin.smartfeeder.record.helper.RecordHelper",
            "com.torvolin.smartfeeder.common.progress.AlertDialogProgressWindow",
            "com.torvolin.smartfeeder.common.utils.ForegroundCallbacks",
            "com.ficat.easyble.BleManager",
            "com.blankj.utilcode.util.Utils",
            "org.greenrobot.eventbus.EventBus",
    };

    protected StubServer server;
    protected Application app;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @Before
    public void startAppAgainstServer() throws Exception {
        systemOut = System.out;
        System.setOut(new PrintStream(new Tee(systemOut, console), true));
        server = StubServer.start(0);
        resetStatics();
        MainActivity.isAppAlive = false;
        storeSetting(MySPUtils.NAME_SYSTEM, "key_server_address", "http://localhost:" + server.port());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        System.setOut(systemOut);
    }

    /** Writes a preference the way the phone keeps it, before the app reads it. */
    protected static void storeSetting(String name, String key, String value) throws Exception {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.torvolin.smartfeeder-dataDir")
                .resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve(name + ".xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<string name=\"" + key + "\">" + value + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void resetStatics() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)
                        || !(field.getType() == type || field.getType() == Application.class)) {
                    continue;
                }
                field.setAccessible(true);
                Object fresh = null;
                if (Modifier.isPublic(mod)) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    fresh = constructor.newInstance();
                }
                field.set(null, fresh);
            }
        }
        Class<?> lifecycle = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl");
        Object impl = field(lifecycle, "INSTANCE").get(null);
        for (Field field : lifecycle.getDeclaredFields()) {
            field.setAccessible(true);
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = field.get(impl);
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (field.getType() == int.class) {
                field.setInt(impl, 0);
            }
        }
        ((Map<?, ?>) field(Class.forName("com.blankj.utilcode.util.SPUtils"), "SP_UTILS_MAP").get(null)).clear();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the app asked to start last, as the system would. */
    protected <T extends Activity> T opened(Class<T> type) {
        return launch(type, started(type));
    }

    /** The intent with which the app last asked to start that screen. */
    protected Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return intent;
    }

    /** Waits until the app asked to start another screen. */
    protected void waitForStart() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    /** Starts the app at its splash, as a launcher tap; answers the main screen once its baby is known. */
    protected MainActivity launchMain() {
        launch(SplashActivity.class);
        MainActivity main = opened(MainActivity.class);
        waitFor(() -> UserAllData.instance.getCurMember() != null);
        return main;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The row view at an adapter position, with the list laid out at full height. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position);
        }
        return holder.itemView;
    }

    /** Taps a button of the dialog on screen; answers its message. */
    protected static String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
        click(dialog.getButton(button));
        return message;
    }

    /** The value a form item of the screen shows. */
    protected static String value(Activity activity, int id) {
        return ((NormalFormItem) activity.findViewById(id)).getValue();
    }

    /** Hands the result that a screen finished with to the screen that started it for a result. */
    protected static void deliverResult(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast latest = ShadowToast.getLatestToast();
        if (latest != null && latest.getView() != null) {
            // blankj's ToastUtils shows its text in a view of its own
            TextView message = latest.getView().findViewById(android.R.id.message);
            return message == null ? null : message.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    protected static Activity top() {
        return ActivityUtils.getTopActivity();
    }

    /** The last SMS code that the server's SMS stand-in printed for this phone. */
    protected String smsCode(String phone) {
        Matcher matcher = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d+)")
                .matcher(console.toString());
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    /** Test setup straight on the backend stand-in, as the phone of this test (same devId header). */
    protected JSONObject backend(String method, String path, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url("http://localhost:" + server.port() + path)
                .header("devId", SystemUtil.getDeviceId())
                .header("masterAccountId", UserData.instance.getUserId());
        if (body != null) {
            body.put("token", UserData.instance.getToken());
        }
        request.method(method, body == null ? null
                : RequestBody.create(MediaType.parse("application/json"), body.toString()));
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            if (answer.getInt("code") != 0) {
                throw new AssertionError(path + " answered " + answer);
            }
            return answer;
        }
    }

    /** An account on the backend, without a session on this phone. */
    protected void register(String phone, String password) throws Exception {
        backend("POST", "/api/accounts/register/sms", new JSONObject().put("phoneNum", phone));
        backend("POST", "/api/accounts/register", new JSONObject().put("phoneNum", phone)
                .put("smsCode", smsCode(phone)).put("password", password).put("nickName", "Parent " + phone));
    }

    /** Logs in on the backend; answers the session data (id, token, nickName, ...). */
    protected JSONObject login(String phone, String password) throws Exception {
        return backend("POST", "/api/accounts/login", new JSONObject().put("phoneNum", phone).put("password", password))
                .getJSONObject("data");
    }

    /** Registers an account on the backend and keeps its session as a login on this phone does. */
    protected String signIn(String phone, String password) throws Exception {
        register(phone, password);
        JSONObject data = login(phone, password);
        UserData.instance.setUserId(data.getString("id"));
        UserData.instance.setToken(data.getString("token"));
        UserData.instance.setPhoneNum(phone);
        OkGo.getInstance().getCommonHeaders().put("masterAccountId", data.getString("id"));
        MySPUtils.putBoolean(MySPUtils.NAME_SYSTEM, "key_first_use", false);
        return data.getString("id");
    }

    /** Adds a baby of the signed-in account on the backend; answers its id. */
    protected String addBaby(String name) throws Exception {
        JSONObject extra = new JSONObject().put("gender", "1").put("birth", System.currentTimeMillis() / 1000 - 30 * 86400);
        return backend("POST", "/api/accounts/" + UserData.instance.getUserId() + "/members",
                new JSONObject().put("name", name).put("extraInfos", extra)).getJSONObject("data").getString("id");
    }

    /** A feeder's info characteristic (D601) as the backend takes it: Base64, versions 102.304. */
    protected static String systemInfo(int battery) {
        return Base64.getEncoder().encodeToString(FeederProtocol.encodeSystemInfo(
                new FeederProtocol.SystemInfo(battery, 102, 304, new byte[6])));
    }

    /** Binds a feeder to the baby on the backend as the add-device screen does; answers its id. */
    protected String bindFeeder(String memberId, String sn, String name, int battery) throws Exception {
        return backend("PUT", "/api/members/" + memberId + "/devices/" + sn, new JSONObject().put("type", "1")
                .put("name", name).put("secret", "1").put("cid", systemInfo(battery))).getJSONObject("data").getString("id");
    }

    private static final class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            first.write(b);
            synchronized (second) {
                second.write(b);
            }
        }
    }
}
