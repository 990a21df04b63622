package com.torvolin.smartfeeder.common.jpush;

import com.google.gson.Gson;

/**
 * A JPush custom message, sent as JSON {"code": n, "extra": {...}}. JpushReceiver acts on the code:
 * 100/101 records of a member changed, 102 all data changed, 200 the account logged in elsewhere.
 */
public class CustomMessageBean {
    private int code;
    private ExtraBean extra;

    public static CustomMessageBean parse(String json) {
        return new Gson().fromJson(json, CustomMessageBean.class);
    }

    public int getCode() {
        return code;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    /**
     * memberId names the baby (100/101); accountId and lastLoginTs (epoch seconds) name the
     * account and its newest login (200).
     */
    public static class ExtraBean {
        private String memberId;
        private String accountId;
        private int lastLoginTs;

        public String getMemberId() {
            return memberId;
        }

        public String getAccountId() {
            return accountId;
        }

        public int getLastLoginTs() {
            return lastLoginTs;
        }
    }
}
