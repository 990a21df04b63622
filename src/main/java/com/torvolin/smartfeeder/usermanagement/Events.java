/*
 * Groups the event classes used around user management. Most carry no data and signal by their
 * type alone; EventRegisterSuccess and EventFindPasswordPhoneNum carry strings. Receivers such as
 * FindPasswordFragment2 and LoginActivity match them with instanceof in onEvent.
 */
package com.torvolin.smartfeeder.usermanagement;

import com.torvolin.smartfeeder.common.base.Event;

public class Events {
    // 切换当前成员
    public static class EventChangeCurrentMember extends Event {
    }

    // 更新用户头像
    public static class EventRefreshUserPortrait extends Event {
    }
    //修改用户名
    public static class EventRefreshUserNicknam extends Event {
    }
    // 切换用于账号密码登录和注册的 ViewPager
    public static class EventSwitchVp extends Event {
    }

    // 注册成功, 携带注册的手机号和密码
    public static class EventRegisterSuccess extends Event {
        /**
         * Set only through the constructor; receivers read these public fields directly.
         */
        public String phoneNumber;
        public String password;

        public EventRegisterSuccess(String phoneNumber, String password) {
            this.phoneNumber = phoneNumber;
            this.password = password;
        }
    }

    // 获取全部数据失败
    public static class EventGetAllDataFail extends Event {
    }

    // 获取全部数据成功
    public static class EventGetAllDataSuccess extends Event {
    }

    // 清空全部数据
    public static class EventAllDataClean extends Event {
    }

    // 找回密码时, 接收了手机号码
    public static class EventFindPasswordPhoneNum extends Event {
        /**
         * The number that FindPasswordFragment2 puts into its code-sent text when it receives this
         * event.
         */
        public String phoneNum;

        public EventFindPasswordPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }
    }

    // 服务器地址改变
    public static class EventApiHostChange extends Event {
    }
}
