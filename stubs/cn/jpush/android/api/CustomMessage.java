package cn.jpush.android.api;

/**
 * Stand-in for JPush's CustomMessage (cn.jpush.android.api): a pass-through ("custom") message
 * as it reaches JPushMessageReceiver.onMessage. message is the content the app parses.
 */
public class CustomMessage {
    public String message;
    public String extra;
    public String title;

    @Override
    public String toString() {
        return "CustomMessage{title=" + title + ", message=" + message + ", extra=" + extra + "}";
    }
}
