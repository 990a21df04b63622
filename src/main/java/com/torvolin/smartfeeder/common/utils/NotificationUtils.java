/*
 * Builds the app's ongoing status notification and registers the channel it posts to.
 * initSystemChannel creates a high-importance channel under CHANNEL_ID_SYSTEM on Android 8.0 and
 * later. getSystemNotification builds its notification on that same channel id, so on those
 * versions the channel should be registered before the notification is shown. Tapping the
 * notification reopens MainActivity through a launcher-style intent, and its one action button
 * fires the caller's PendingIntent.
 */
package com.torvolin.smartfeeder.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.main.MainActivity;

public class NotificationUtils {
  /**
   * Shared instance. The class keeps no per-instance state, so every caller sees the same channel
   * constants.
   */
  public static NotificationUtils instanc = new NotificationUtils();
  /**
   * Channel id derived from the package name: a package "a.b" yields "a.b.system". Both channel
   * creation and notification building use it.
   */
  public static String CHANNEL_ID_SYSTEM = AppUtils.getAppPackageName() + ".system";

  /**
   * Resolved once, when the class is first loaded, so it keeps the text of the locale active at
   * that moment.
   */
  public static String CHANNEL_NAME_IMPORTANT =
      ResourceUtils.getString(R.string.channel_important);

  public void initSystemChannel () {
    // Notification channels exist only from API 26, so older versions skip registration entirely.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      //获取系统通知管理
      NotificationManager notificationManager =
          (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);

      // Without the service, the method returns quietly and leaves the channel unregistered.
      if (ObjectUtils.isEmpty(notificationManager)) {
        return;
      }

      //参数列表（id，用户可见的名称，通知的重要程度）
      NotificationChannel mChannel =
          new NotificationChannel(CHANNEL_ID_SYSTEM
              , CHANNEL_NAME_IMPORTANT
              , NotificationManager.IMPORTANCE_HIGH);

      mChannel.setDescription(CHANNEL_NAME_IMPORTANT);
      //设置桌面红点
      mChannel.setShowBadge(true);
      mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
      //设置锁屏可见 VISIBILITY_PUBLIC=可见
      mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      // Creating a channel whose id already exists does not reset settings the user has changed,
      // so repeated calls are harmless.
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * 获取通知
   */
  public Notification getSystemNotification(String content, PendingIntent mPendingIntent) {
    NotificationCompat.Builder mNotificationCompat
        = new NotificationCompat.Builder(Utils.getApp(), CHANNEL_ID_SYSTEM);
    // The notification is ongoing, not auto-cancelled and shows no timestamp, so it stays in the
    // shade until code cancels it.
    mNotificationCompat.setSmallIcon(R.mipmap.app_icon)
        .setContentTitle(ResourceUtils.getString(R.string.record_service_title))
        .setContentText(content)
        .setAutoCancel(false)
        .setShowWhen(false)
        .setOngoing(true)
        .setContentIntent(getBackToFrontPendingIntent());
    // The action is built with icon id -1 and the stop label; tapping it sends mPendingIntent
    // exactly as the caller supplied it.
    NotificationCompat.Action action = new NotificationCompat.Action.Builder(-1, ResourceUtils.getString(R.string.record_stop_receive_data), mPendingIntent)
        .build();
    mNotificationCompat.addAction(action);
    return mNotificationCompat.build();
  }

  /**
   * 单击通知栏返回APP到前台，而不是oncreate
   */
  private PendingIntent getBackToFrontPendingIntent() {
    Intent intent = new Intent(Utils.getApp(), MainActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("extra_long_data", 0);
    // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent with
    // its extras refreshed, not a new one.
    return PendingIntent.getActivity(Utils.getApp(),
        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
