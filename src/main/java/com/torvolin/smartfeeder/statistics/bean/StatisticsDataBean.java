package com.torvolin.smartfeeder.statistics.bean;

import com.torvolin.smartfeeder.record.bean.RecordRowBean;

import java.util.List;

/**
 * One day of bottle-feed statistics. startEpoch is the day's start in epoch seconds; rows holds
 * the day's milk total at index 0 and the water total at index 1 (amount and count each).
 */
public class StatisticsDataBean {
    private int startEpoch;
    private List<RecordRowBean> rows;

    public int getStartEpoch() {
        return startEpoch;
    }

    public List<RecordRowBean> getRows() {
        return rows;
    }
}
