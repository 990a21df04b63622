package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service): a BroadcastReceiver that
 * turns a delivered push broadcast into the calls the app overrides.
 *
 * Delivery: action {@link #ACTION_RECEIVE_MESSAGE} = "cn.jpush.android.intent.RECEIVE_MESSAGE",
 * sent to the app's receiver (explicit component, or setPackage with the manifest intent-filter
 * on that action), extras:
 * <ul>
 * <li>{@link #EXTRA_KIND} "cn.jpush.android.KIND": "message" (default) -> onMessage,
 * "opened" -> onNotifyMessageOpened, "arrived" -> onNotifyMessageArrived, "dismissed" ->
 * onNotifyMessageDismiss;</li>
 * <li>{@link #EXTRA_MESSAGE} "cn.jpush.android.MESSAGE": the content (CustomMessage.message,
 * NotificationMessage.notificationContent);</li>
 * <li>{@link #EXTRA_EXTRA} "cn.jpush.android.EXTRA": the extras (CustomMessage.extra,
 * NotificationMessage.notificationExtras);</li>
 * <li>{@link #EXTRA_TITLE} "cn.jpush.android.TITLE": the title (CustomMessage.title,
 * NotificationMessage.notificationTitle).</li>
 * </ul>
 * While push is stopped (JPushInterface.stopPush) nothing is delivered.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

    public static final String KIND_MESSAGE = "message";
    public static final String KIND_OPENED = "opened";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_DISMISSED = "dismissed";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        if (JPushInterface.isPushStopped(context)) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (kind == null || KIND_MESSAGE.equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra(EXTRA_MESSAGE);
            message.extra = intent.getStringExtra(EXTRA_EXTRA);
            message.title = intent.getStringExtra(EXTRA_TITLE);
            onMessage(context, message);
            return;
        }
        NotificationMessage notification = new NotificationMessage();
        notification.notificationContent = intent.getStringExtra(EXTRA_MESSAGE);
        notification.notificationExtras = intent.getStringExtra(EXTRA_EXTRA);
        notification.notificationTitle = intent.getStringExtra(EXTRA_TITLE);
        if (KIND_OPENED.equals(kind)) {
            onNotifyMessageOpened(context, notification);
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotifyMessageArrived(context, notification);
        } else if (KIND_DISMISSED.equals(kind)) {
            onNotifyMessageDismiss(context, notification);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }
}
