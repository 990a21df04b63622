package cn.jpush.android.api;

/**
 * Stand-in for JPush's NotificationMessage (cn.jpush.android.api): a notification as it reaches
 * the JPushMessageReceiver notification calls.
 */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{title=" + notificationTitle + ", content=" + notificationContent
                + ", extras=" + notificationExtras + "}";
    }
}
