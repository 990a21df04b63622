package com.torvolin.smartfeeder.usermanagement.bean;

import java.io.Serializable;

/**
 * An account a baby is shared with, as listed in MembersBean.sharedAccounts.
 */
public class SharedAccountsBean implements Serializable {
    private String id;
    private String name;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
