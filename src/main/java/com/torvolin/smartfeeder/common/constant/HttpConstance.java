/*
 * Write, read and connect timeouts of 10000 each, the result codes expected in server responses,
 * the nonce length, the default page size, and 401, the standard HTTP Unauthorized status.
 */
package com.torvolin.smartfeeder.common.constant;

public class HttpConstance {
    public static final int TIME_OUT_WRITE = 10000;
    public static final int TIME_OUT_READ = 10000;
    public static final int TIME_OUT_CONNECT = 10000;

    /**
     * Result codes are grouped by range: 0 to 3 general outcomes, 100s input and login errors,
     * 300s account state, 500s server-side failures, 600s failed lookups.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_WRONG_SIGN = 1;
    public static final int CODE_WRONG_VERIFICATION_CODE = 2;
    public static final int CODE_GENERIC_FAIL = 3;
    public static final int CODE_WRONG_PASSWORD = 100;
    public static final int CODE_SMS_CODE_SEND_TOO_FREQUENTLY = 101;
    public static final int CODE_MISSING_PARAMETER = 102;
    public static final int CODE_ACCOUNT_NOT_EXIST = 300;
    public static final int CODE_ACCOUNT_ALREADY_EXIST = 301;
    public static final int NONCE_LENGTH = 64;

    public static final int CODE_FAILED_TO_SEND_SMS_CODE = 501;
    public static final int CODE_INTERNAL_ERROR = 500;
    public static final int CODE_TIMEOUT = 502;

    public static final int CODE_SHARE_CODE_NOT_FOUND = 601;
    public static final int CODE_RESOURCE_NOT_FOUND = 602;

    public static final int DEFAULT_PAGE_SIZE = 10;

    public static final int HTTP_CODE_LOGIN_USELESS = 401;
}
