/*
 * Groups the event types passed through EventBus. Each is a small Event subclass whose public
 * fields are set once in its constructor and then read by subscribers.
 */
package com.torvolin.smartfeeder.common;

import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.jpush.CustomMessageBean;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;

/**
 * 列举的所有事件类
 */
public class Events {

    //app状态变化监听
    public static class EventAppBackFrontSwitch extends Event {
        /**
         * TheApplication posts true when the app comes to the foreground and false when it goes to
         * the background.
         */
        public boolean isFront;

        public EventAppBackFrontSwitch(boolean isFront) {
            this.isFront = isFront;
        }
    }

    public static class EventUpdateMember extends Event {
        public MembersBean membersBean;

        public EventUpdateMember(MembersBean membersBean) {
            this.membersBean = membersBean;
        }
    }

    /**
     * Carries no data; the event type alone is the signal.
     */
    public static class EventCropPictureSuccess extends Event {
    }

    public static class EventSinglePictureChoosed extends Event {
        /**
         * Holds the file path of a chosen picture; QRActivity decodes the image at this path.
         */
        public String path;

        public EventSinglePictureChoosed(String path) {
            this.path = path;
        }
    }

    public static class EventJpushCustomMessageReceive extends Event {
        public CustomMessageBean bean;
        public EventJpushCustomMessageReceive(CustomMessageBean bean) {
            this.bean = bean;
        }
    }


    public static class EventScrollToTopEvent extends Event {
        public int tag;

        public EventScrollToTopEvent(int tag) {
            this.tag = tag;
        }
    }

    //app死亡重启
    public static class EventRefreshAllDataAppDead extends Event {
    }

    //刷新所有数据
    public static class EventRefreshAllData extends Event {
    }

}
