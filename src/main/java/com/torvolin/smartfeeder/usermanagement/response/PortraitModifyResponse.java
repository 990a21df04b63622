package com.torvolin.smartfeeder.usermanagement.response;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;

/**
 * Response to an avatar upload (user or baby). data.avatar is the address of the stored picture.
 */
public class PortraitModifyResponse extends BaseResponse<PortraitModifyResponse.DataBean> {

    public static class DataBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
