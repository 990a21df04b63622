/*
 * Schedules and cancels broadcast alarms identified only by an intent action. Each PendingIntent
 * uses request code 0 and an intent carrying only the action, so cancelAlarmTimer with the same
 * action finds an alarm set with that action.
 */
package com.torvolin.smartfeeder.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;

public class AlarmTimer {


    /**
     * Sets one exact alarm repeatingTime milliseconds from now on the elapsed-realtime clock,
     * waking the device; on Android M and later it may also fire while the device is idle. A later
     * call with the same action replaces the earlier alarm.
     */
    public static void setRepeatingAlarmTimer(@NonNull Context context, long repeatingTime, String customAction) {
        Intent intent = new Intent();
        intent.setAction(customAction);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + repeatingTime, pi);
        } else {
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + repeatingTime, pi);
        }
    }

    public static void setAlarmTimer(Context context, long triggerTime, String customAction, int type) {
        Intent i = new Intent();
        i.setAction(customAction);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // triggerTime is read on the clock chosen by type: wall-clock milliseconds for RTC types,
        // and time since boot for ELAPSED_REALTIME types.
        manager.set(type, triggerTime, pi);

    }

    public static void cancelAlarmTimer(Context context, String customAction) {
        Intent i = new Intent();
        i.setAction(customAction);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pi);
    }

}
