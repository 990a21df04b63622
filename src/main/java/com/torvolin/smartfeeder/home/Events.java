/*
 * Event types posted on the app's event bus: one carrying a chart Entry, one that makes the home
 * screen refetch today's record summary, and one carrying a feed RecordRowBean.
 */
package com.torvolin.smartfeeder.home;

import com.github.mikephil.charting.data.Entry;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

public class Events {

    public static class EventLinePointCheck extends Event {
        public Entry entry;

        public EventLinePointCheck() {
        }

    }

    public static class EventRefreshHomeBabyRecord extends Event {

        public EventRefreshHomeBabyRecord() {

        }

    }

    public static class EventDeleteFeedRecord extends Event {
        /**
         * The record travels with the event, so subscribers receive the row itself rather than an
         * id.
         */
        public RecordRowBean rowBean;

        public EventDeleteFeedRecord(RecordRowBean rowBean) {
            this.rowBean = rowBean;
        }
    }

}
