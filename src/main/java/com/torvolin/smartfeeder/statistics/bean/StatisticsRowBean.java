package com.torvolin.smartfeeder.statistics.bean;

/**
 * One statistics point of a record kind: the summed duration in seconds (sleep) and the number of
 * records (other kinds).
 */
public class StatisticsRowBean {
    private int duration;
    private int count;

    public int getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }
}
