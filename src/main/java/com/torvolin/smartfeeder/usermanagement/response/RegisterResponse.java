package com.torvolin.smartfeeder.usermanagement.response;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;

/**
 * Register response. Only its code is read; the app logs in afterwards with the same phone number
 * and password, so the data is not used.
 */
public class RegisterResponse extends BaseResponse<Object> {
}
