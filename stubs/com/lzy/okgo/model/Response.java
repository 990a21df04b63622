package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's Response (com.lzy.okgo.model): what a callback gets back. code is the HTTP
 * status, or -1 when no HTTP answer came; body is the converted result on success; exception is
 * the IO error or whatever convertResponse threw.
 */
public class Response<T> {
    private int code = -1;
    private T body;
    private Throwable exception;

    public static <T> Response<T> success(int code, T body) {
        Response<T> response = new Response<>();
        response.code = code;
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(int code, Throwable exception) {
        Response<T> response = new Response<>();
        response.code = code;
        response.exception = exception;
        return response;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

}
