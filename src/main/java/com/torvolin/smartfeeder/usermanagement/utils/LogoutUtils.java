/*
 * Ends a user session. Logging out tells the server, stops record reception and push delivery,
 * empties the shared user data and announces that on the event bus, then restarts navigation at
 * the login screen in a fresh task. When the session was ended elsewhere, loginUseless shows a
 * dialog screen if the app is alive; otherwise it runs the same cleanup and exits.
 */
package com.torvolin.smartfeeder.usermanagement.utils;

import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonNecessaryParamHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.me.dialog.LoginOnOtherDialogActivity;
import com.torvolin.smartfeeder.record.helper.RecordHelper;
import com.torvolin.smartfeeder.usermanagement.Events;
import com.torvolin.smartfeeder.usermanagement.LoginActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.greenrobot.eventbus.EventBus;

public class LogoutUtils {

    /**
     * 退出操作
     */
    public static void logout() {

        //请求退出
        LogOutCleanData();

        //自动跳转到登录流程
        gotoLoginActivity();

    }

    public static void LogOutCleanData(){
        //通知服务器登出
        postLogout();
        //停止接收记录数据
        RecordHelper.instance.stopReceiveData();
        JPushInterface.clearAllNotifications(Utils.getApp());
        JPushInterface.stopPush(Utils.getApp());

        //清除UserAllData中的数据
        UserAllData.instance.clean();
        // Posted only after clean() returns, so subscribers reacting to it already see emptied
        // user data.
        EventBus.getDefault().post(new Events.EventAllDataClean());
    }

    //打开LoginActivity，并销毁除它以外的所有activity
    public static void gotoLoginActivity(){

        Intent intent = new Intent();
        intent.setClass(Utils.getApp(), LoginActivity.class);

        //通知LoginActivity跳转类型
        intent.putExtra("extra_jump_type", LoginActivity.JUMP_TYPE_LOGIN);
        // The finishing below runs before the login screen exists and so keeps the calling
        // screen as the newest; these flags have the system close it with the rest of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityUtils.startActivity(intent);
        ActivityUtils.finishAllActivitiesExceptNewest();
    }

    private static void postLogout() {
        Log.v("postLogout", Api.postLogoutApi());
        PostRequest postRequest = OkGo.post(Api.postLogoutApi());
        postRequest.upJson(JsonNecessaryParamHelper.getSignJson())
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class)
                {
                    // The reply is ignored, so local logout goes ahead whatever the server
                    // answers.
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                    }
                });
    }

    public static void loginUseless() {
        //if app alive
        if(MainActivity.isAppAlive){
            // Only opens the dialog screen; no cleanup or navigation happens on this branch.
            ActivityUtils.startActivity(LoginOnOtherDialogActivity.class);
        } else {
            LogOutCleanData();
            // Cleanup runs before exiting, so push is stopped and user data is cleared even though
            // no screen is shown.
            AppUtils.exitApp();
        }

    }
}
