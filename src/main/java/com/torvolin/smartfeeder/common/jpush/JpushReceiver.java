/*
 * Receives JPush callbacks and turns custom messages into app actions. The message text is parsed
 * into a CustomMessageBean whose integer code selects the action. Codes 100 to 102 post EventBus
 * refresh events, and code 200 runs a forced-logout check. Opening a notification brings the app
 * to the front if MainActivity.isAppAlive is set, and otherwise launches it. Arrival and dismissal
 * are only logged.
 */
package com.torvolin.smartfeeder.common.jpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.home.Events;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;
import com.torvolin.smartfeeder.usermanagement.data.UserData;
import com.torvolin.smartfeeder.usermanagement.utils.LogoutUtils;

import org.greenrobot.eventbus.EventBus;

public class JpushReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Log.v("JpushReceiver", "onMessage   " + customMessage.toString());
        handleMeesage(customMessage);

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        Log.v("JpushReceiver", "onNotifyMessageOpened");
        // isAppAlive decides between bringing the existing task forward and a fresh launch by
        // package name.
        if (MainActivity.isAppAlive) {
            SystemUtil.backAppToFront();
        } else {
            AppUtils.launchApp(AppUtils.getAppPackageName());
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.v("JpushReceiver", "onNotifyMessageArrived");
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
        Log.v("JpushReceiver", "onNotifyMessageDismiss");
    }

    public void handleMeesage(CustomMessage customMessage) {
        CustomMessageBean customMessageBean = CustomMessageBean.parse(customMessage.message);
        int code = customMessageBean.getCode();
        CustomMessageBean.ExtraBean extraBean = customMessageBean.getExtra();
        // An empty extra returns before any code is checked, so even code 102, which reads nothing
        // from it, is dropped.
        if(ObjectUtils.isEmpty(extraBean)){return;}

        // Codes 100 and 101 act only when the member id in the message matches the currently
        // selected member; code 101 also refreshes the record screen.
        if (code == 100) {
            if (TextUtils.equals(extraBean.getMemberId(), UserAllData.instance.getCurMemberId())) {
                EventBus.getDefault().post(new Events.EventRefreshHomeBabyRecord());
            }
        }

        if (code == 101) {
            if (TextUtils.equals(extraBean.getMemberId(), UserAllData.instance.getCurMemberId())) {
                EventBus.getDefault().post(new com.torvolin.smartfeeder.record.Events.EventRefreshRecord());
                EventBus.getDefault().post(new Events.EventRefreshHomeBabyRecord());
            }
        }

        if (code == 102) {
            // Posts the same kind of refresh, but as a separate event type when MainActivity is
            // not alive, so subscribers can tell the two cases apart.
            if (MainActivity.isAppAlive) {
                EventBus.getDefault().post(new com.torvolin.smartfeeder.common.Events.EventRefreshAllData());
            } else {
                EventBus.getDefault().post(new com.torvolin.smartfeeder.common.Events.EventRefreshAllDataAppDead());
            }
        }

        // Logs out only when the message names this account and carries a newer last-login
        // timestamp than the stored one. With a stored value of 1000, a message with 1200 logs
        // out, while 1000 or 900 does nothing.
        if (code == 200) {
            int lastLoginTime = UserData.instance.getLoginTs();
            if (TextUtils.equals(UserData.instance.getUserId(), extraBean.getAccountId())
                    && lastLoginTime < extraBean.getLastLoginTs()) {
                LogoutUtils.loginUseless();
            }
        }
    }

}
