/*
 * Turns an OkGo HTTP response into a BaseResponse subtype with Gson and routes failures to toasts
 * shown to the user. convertResponse accepts only HTTP 200 with a body whose code equals
 * HttpConstance.CODE_OK. Every other outcome throws IllegalAccessException, and when a body was
 * parsed the exception carries its business code as the message. OkGo then calls onError, which
 * reads that message back: a numeric message goes to notOkCode, and an empty message with the
 * login-useless HTTP code calls LogoutUtils.loginUseless. Toasts appear only while the app is in
 * the foreground.
 */
package com.torvolin.smartfeeder.common.http.callback;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.usermanagement.utils.LogoutUtils;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonCallback<T extends BaseResponse> extends AbsCallback<T> {
    /**
     * Each constructor sets only one of type and clazz, and convertResponse parses with whichever
     * is non-null.
     */
    private Type type;
    private Class<T> clazz;

    public JsonCallback(Type type) {
        this.type = type;
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // A status other than 200, or a missing body, throws with no message, so onError later
        // sees an empty message.
        if (response.code() != 200) {
            throw new IllegalAccessException();
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IllegalAccessException();
        }

        BaseResponse baseResponse = null;
        Gson gson = new Gson();
        JsonReader jsonReader = new JsonReader(body.charStream());

        if (type != null) {
            baseResponse = gson.fromJson(jsonReader, type);
        }
        if (clazz != null) {
            baseResponse = gson.fromJson(jsonReader, clazz);
        }
         // A parsed body whose code is not CODE_OK, say 7, throws with message "7" so that onError
         // can parse it and call notOkCode(7). A null parse result throws with no message.
         if ((ObjectUtils.isNotEmpty(baseResponse))&&baseResponse.code == HttpConstance.CODE_OK) {
            //noinspection unchecked
            return (T) baseResponse;
        } else if ((ObjectUtils.isNotEmpty(baseResponse))) {
            throw new IllegalAccessException(String.valueOf(baseResponse.code));
        } else {
            throw new IllegalAccessException();
        }
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        // With code -1, connectivity decides between the server-error and network-error messages.
        if (response.code() == -1) {
            if (NetworkUtils.isConnected()) {
                showToast(R.string.server_error);
            } else {
                showToast(R.string.net_work_error);
            }
        } else if (response.code() == 403 || response.code() == 404 || response.code() >= 500) {
            showToast(R.string.server_error);
        } else {
            // Reached for the remaining HTTP codes and for 200 responses rejected by
            // convertResponse. An empty message calls for logout only when the HTTP code is
            // HTTP_CODE_LOGIN_USELESS; otherwise nothing is shown. A non-numeric message, such as
            // a Gson error text, is printed and dropped.
            String errorMsg = response.getException().getMessage();
            if (ObjectUtils.isEmpty(errorMsg)) {
                if (response.code() == HttpConstance.HTTP_CODE_LOGIN_USELESS) {
                    LogoutUtils.loginUseless();
                }
            } else {
                try {
                    int errorCode = Integer.parseInt(errorMsg);
                    notOkCode(errorCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Public, so subclasses can override it. Only the three listed business codes produce a toast
     * here; any other code is ignored.
     */
    public void notOkCode(int errorCode) {
        if (errorCode == HttpConstance.CODE_INTERNAL_ERROR || errorCode == HttpConstance.CODE_GENERIC_FAIL || errorCode == HttpConstance.CODE_RESOURCE_NOT_FOUND) {
            Log.v("JsonCallback", errorCode + "  notOkCode");
            showToast(R.string.server_error);
        }
    }

    /**
     * Skips the toast while the app is in the background, so callbacks that finish there stay
     * silent.
     */
    private void showToast(int  stringId) {
        if (AppUtils.isAppForeground()) {
            ToastUtils.showShort(stringId);
        }
    }

}
