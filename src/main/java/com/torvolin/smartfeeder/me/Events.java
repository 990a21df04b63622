/*
 * Event types sent over EventBus by the me screens. Only EventModifyDeviceName carries data, a
 * DevsBean. The rest are field-less signals, and HelpVideoPlayActivity posts
 * EventSwithRecordFragment.
 */
package com.torvolin.smartfeeder.me;

import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.me.bean.DevsBean;

public class Events {
    public static class EventAddBabySuccess extends Event {}

    public static class EventModifyDeviceName extends Event {
        public DevsBean devsBean;

        public EventModifyDeviceName(DevsBean devsBean) {
            this.devsBean = devsBean;
        }
    }

    public static class EventSwithRecordFragment extends Event {
    }

    public static class EventFinishAddDevice extends Event {

    }
}
