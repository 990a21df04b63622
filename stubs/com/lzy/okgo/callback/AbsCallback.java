package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

/**
 * Stand-in for OkGo's AbsCallback (com.lzy.okgo.callback): what a request reports to.
 * onStart runs on the main thread before the call is sent; convertResponse runs on okhttp's
 * worker thread with the raw answer; then onSuccess or onError, then onFinish, run on the main
 * thread.
 */
public abstract class AbsCallback<T> {

    public void onStart() {
    }

    /** Turns the raw answer into the result; whatever it throws reaches onError. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed, code " + response.code(), response.getException());
    }

    public void onFinish() {
    }
}
