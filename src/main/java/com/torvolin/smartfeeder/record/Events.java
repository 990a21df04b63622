/*
 * Event types for the record screens. One carries a record picked for editing and one a record
 * that was changed. EventRefreshRecord, posted after a record is added, carries no data.
 */
package com.torvolin.smartfeeder.record;

import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

public class Events {
    public static class EventModifyRecordTarget extends Event {
        public RecordRowBean rowBean;
        public EventModifyRecordTarget(RecordRowBean bean) {
            this.rowBean = bean;
        }
    }

    public static class EventModifyRecordSuccess extends Event {
        public RecordRowBean rowBean;
        public EventModifyRecordSuccess(RecordRowBean rowBean) {
            this.rowBean = rowBean;
        }
    }

    public static class EventRefreshRecord extends Event {

    }
}
