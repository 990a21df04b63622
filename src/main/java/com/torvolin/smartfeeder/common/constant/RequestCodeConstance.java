/*
 * Request codes 500 to 508, one for each kind of request, so a result handler can tell which
 * request a result belongs to; new codes must not reuse an existing value.
 */
package com.torvolin.smartfeeder.common.constant;

public final class RequestCodeConstance {
    public static final int REQUEST_CODE_PICK_IMAGE = 500;
    public static final int REQUEST_CODE_CROP_IMAGE = 501;
    public static final int REQUEST_CODE_SINGLE_INPUT = 502;
    public static final int REQUEST_CODE_OPEN_BLUETOOTH = 503;
    public static final int REQUEST_CODE_OPEN_GPS = 504;
    public static final int REQUEST_CODE_GET_RECORD_DETAILS = 505;
    public static final int REQUEST_CODE_FORGROUND_SERVICE = 506;
    public static final int REQUEST_CODE_STATIC_RECEIVER = 507;
    public static final int REQUEST_CODE_QR_SCAN = 508;
}
