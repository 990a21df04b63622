/*
 * Response type whose payload is a DevsBean, bound through BaseResponse's generic parameter.
 */
package com.torvolin.smartfeeder.me.bean;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;

public class AddDeviceBean extends BaseResponse<DevsBean> {
    public AddDeviceBean() {

    }
}
