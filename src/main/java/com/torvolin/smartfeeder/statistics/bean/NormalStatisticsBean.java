/*
 * Response type whose data part holds a cycle string, a total count and a list of RecordRowBean
 * rows for a statistics query. The nested DataBean is a plain holder with a getter and setter per
 * field.
 */
package com.torvolin.smartfeeder.statistics.bean;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

import java.util.List;

public class NormalStatisticsBean extends BaseResponse<NormalStatisticsBean.DataBean> {

    public static class DataBean {
        private String cycle;
        private int total;
        /**
         * Stays null until setStatistics is called, so readers should check it before iterating.
         */
        private List<RecordRowBean> statistics;

        public String getCycle() {
            return cycle;
        }

        public void setCycle(String cycle) {
            this.cycle = cycle;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<RecordRowBean> getStatistics() {
            return statistics;
        }

        public void setStatistics(List<RecordRowBean> statistics) {
            this.statistics = statistics;
        }
    }
}
