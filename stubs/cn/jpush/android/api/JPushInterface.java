package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the JPush client API (cn.jpush.android.api): the push service is remote and not
 * rebuilt, so this only keeps the state the app sets (alias, channel, stopped or resumed,
 * notification settings) in the app's preferences file "jpush_stand_in", as the real client
 * keeps it across restarts. Messages come in as broadcasts to JPushMessageReceiver, which drops
 * them while push is stopped.
 */
public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_ALIAS_SEQUENCE = "alias_sequence";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_LATEST_NUMBER = "latest_notification_number";
    private static final String KEY_CRASH_HANDLER = "crash_handler";

    private static volatile boolean debugMode;

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Nothing to connect to; the stored state is read when it is needed. */
    public static void init(Context context) {
        prefs(context);
    }

    public static void setLatestNotificationNumber(Context context, int number) {
        prefs(context).edit().putInt(KEY_LATEST_NUMBER, number).apply();
    }

    public static void stopCrashHandler(Context context) {
        prefs(context).edit().putBoolean(KEY_CRASH_HANDLER, false).apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).putInt(KEY_ALIAS_SEQUENCE, sequence).apply();
    }

    public static void setChannel(Context context, String channel) {
        prefs(context).edit().putString(KEY_CHANNEL, channel).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** The stand-in posts no notifications of its own, so there is nothing to take away. */
    public static void clearAllNotifications(Context context) {
    }
}
