package com.torvolin.smartfeeder.record.bean;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;

import java.util.List;

/**
 * Response holding a list of records (a day, or one page of a kind).
 */
public class RecordBean extends BaseResponse<RecordBean.DataBean> {

    public static class DataBean {
        private List<RecordRowBean> rows;

        public List<RecordRowBean> getRows() {
            return rows;
        }
    }
}
