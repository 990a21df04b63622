/*
 * A serializable reminder setting made of an interval, an on/off flag and a time window within the
 * day. Both classes expose clone through Object.clone, which copies fields shallowly. A cloned
 * RemindBean therefore shares its TimerangeBean with the original unless that object is cloned
 * separately.
 */
package com.torvolin.smartfeeder.usermanagement.bean;

import java.io.Serializable;

public class RemindBean implements Serializable, Cloneable {
    private int interval = 0;
    private TimerangeBean timerange;
    private boolean onOff = false;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public TimerangeBean getTimerange() {
        return timerange;
    }

    public void setTimerange(TimerangeBean timerange) {
        this.timerange = timerange;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy is shallow, so the returned object refers to the same timerange instance as the
        // original.
        return (RemindBean) super.clone();
    }

    public static class TimerangeBean implements Serializable, Cloneable {
        /**
         * start : 0
         * end : 86399
         */

        private int start = 0;
        /**
         * 86399 is 24 * 3600 - 1, the last second of a day. Together with start 0, the default
         * window covers the whole day.
         */
        private int end = 86399;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        @Override
        protected TimerangeBean clone() throws CloneNotSupportedException {
            return (TimerangeBean) super.clone();
        }
    }
}
