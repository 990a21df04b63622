package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's base request (com.lzy.okgo.request.base): url, tag and the sending. R is the
 * concrete request type, so that chained calls keep it. execute builds an okhttp3 request with the
 * common headers (OkGo.getCommonHeaders) and the tag, and sends it with the client given to
 * OkGo.setOkHttpClient.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The HTTP verb. */
    protected abstract String method();

    /** The body to send, or null for none. */
    protected RequestBody body() {
        return null;
    }

    /**
     * onStart is called at once when called on the main thread, otherwise it is posted there and
     * the call is sent after it. A cancelled call (OkGo.cancelTag) reports nothing more.
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
            for (Map.Entry<String, String> header : OkGo.getInstance().getCommonHeaders().toMap().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            request = builder.method(method(), body()).build();
        } catch (final RuntimeException e) {
            // A malformed URL: no HTTP answer can come.
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                    callback.onError(Response.<T>error(-1, e));
                    callback.onFinish();
                }
            });
            return;
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                send(request, callback, main);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }

    private void send(okhttp3.Request request, final AbsCallback<T> callback, final Handler main) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, callback, main, Response.<T>error(-1, e));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> response;
                try {
                    T body = callback.convertResponse(raw);
                    response = Response.success(raw.code(), body);
                } catch (Throwable t) {
                    response = Response.error(raw.code(), t);
                } finally {
                    raw.close();
                }
                deliver(call, callback, main, response);
            }
        });
    }

    private void deliver(final Call call, final AbsCallback<T> callback, Handler main, final Response<T> response) {
        if (call.isCanceled()) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
