/*
 * Typed response payload for feed-record statistics: BaseResponse wraps the nested DataBean, which
 * holds a cycle string, an integer total and a list of StatisticsDataBean items, each exposed
 * through plain getters and setters.
 */
package com.torvolin.smartfeeder.record.bean;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.statistics.bean.StatisticsDataBean;

import java.util.List;

/**
 * 喂养记录统计数据实体类
 */
public class FeedStatisticsBean extends BaseResponse<FeedStatisticsBean.DataBean> {


    public static class DataBean {

        private String cycle;
        private int total;
        /**
         * Null until setStatistics is called, so callers must check it before iterating.
         */
        private List<StatisticsDataBean> statistics;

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

        public List<StatisticsDataBean> getStatistics() {
            return statistics;
        }

        public void setStatistics(List<StatisticsDataBean> statistics) {
            this.statistics = statistics;
        }


    }
}
