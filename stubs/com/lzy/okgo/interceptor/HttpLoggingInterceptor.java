/*
 * Logs each okhttp3 call through java.util.logging, at the level set by setColorLevel. The print
 * level chooses how much is written and starts at NONE, so nothing is logged until setPrintLevel
 * is called.
 */
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Stand-in for OkGo's HttpLoggingInterceptor (com.lzy.okgo.interceptor): an okhttp3 interceptor
 * that logs each call with java.util.logging under the given name, at the level set by
 * setColorLevel. The print level chooses the detail: NONE nothing, BASIC the request line and
 * status, HEADERS also the headers, BODY also text bodies (up to 64 KB of the answer; file parts
 * and other binary bodies are only counted).
 */
public class HttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long MAX_BODY_LOG = 64 * 1024;

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level == null ? Level.NONE : level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level == null ? java.util.logging.Level.INFO : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean bodies = level == Level.BODY;

        StringBuilder out = new StringBuilder();
        out.append("--> ").append(request.method()).append(' ').append(request.url());
        if (headers) {
            out.append('\n').append(request.headers());
        }
        if (bodies && request.body() != null) {
            MediaType type = request.body().contentType();
            if (isText(type)) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                out.append('\n').append(buffer.readString(charset(type)));
            } else {
                out.append("\n(").append(request.body().contentLength()).append(" byte body)");
            }
        }
        log(out.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        out = new StringBuilder();
        out.append("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (").append(ms).append(" ms)");
        if (headers) {
            out.append('\n').append(response.headers());
        }
        ResponseBody body = response.body();
        if (bodies && body != null && body.contentLength() != 0) {
            if (isText(body.contentType())) {
                out.append('\n').append(response.peekBody(MAX_BODY_LOG).string());
            } else {
                out.append("\n(binary body)");
            }
        }
        log(out.toString());
        return response;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }

    private static Charset charset(MediaType type) {
        return type.charset(UTF8);
    }
}
