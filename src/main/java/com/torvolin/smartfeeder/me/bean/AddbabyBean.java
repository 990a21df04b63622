package com.torvolin.smartfeeder.me.bean;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;

/**
 * Response to adding a baby. data.id is the new baby's member id.
 */
public class AddbabyBean extends BaseResponse<AddbabyBean.DataBean> {

    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
