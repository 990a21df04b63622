/*
 * A singleton holding the logged-in user's profile fields and login token. Every setter writes
 * through to MySPUtils storage, and every getter lazily reloads from storage when its field looks
 * unset. userId and token count as unset only when null, so an empty string stays cached. The
 * other strings reload whenever they are empty.
 */
package com.torvolin.smartfeeder.usermanagement.data;

import com.blankj.utilcode.util.ObjectUtils;
import com.torvolin.smartfeeder.common.utils.MySPUtils;

public class UserData {
    private String nickName;
    private String token;
    private String userId;
    private int loginTs;
    private String avatar;
    private String phoneNum;

    public static UserData instance = new UserData();

    private UserData() {
    }

    public String getPhoneNum() {
        if (ObjectUtils.isEmpty(phoneNum)) {
            phoneNum = MySPUtils.getString(MySPUtils.NAME_USER_DATA, "key_user_phonenumber", "");
        }
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        MySPUtils.putString(MySPUtils.NAME_USER_DATA, "key_user_phonenumber", phoneNum);
    }

    public String getAvatar() {
        if (ObjectUtils.isEmpty(avatar)) {
            avatar = MySPUtils.getString(MySPUtils.NAME_USER_DATA, "key_user_avatar", "");
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        MySPUtils.putString(MySPUtils.NAME_USER_DATA, "key_user_avatar", avatar);
    }

    public String getUserId() {
        // Only null triggers a reload. After one miss, the empty default is cached and no further
        // reloads happen.
        if (userId == null) {
            userId = MySPUtils.getString(MySPUtils.NAME_USER_DATA, "key_user_id", "");
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        MySPUtils.putString(MySPUtils.NAME_USER_DATA, "key_user_id", userId);
    }

    public String getToken() {
        if (token == null) {
            token = MySPUtils.getString(MySPUtils.NAME_USER_DATA, "key_login_token", "");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        MySPUtils.putString(MySPUtils.NAME_USER_DATA, "key_login_token", token);
    }

    public String getNickName() {
        if (ObjectUtils.isEmpty(nickName)) {
            nickName = MySPUtils.getString(MySPUtils.NAME_USER_DATA, "key_user_nickname", "");
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        MySPUtils.putString(MySPUtils.NAME_USER_DATA, "key_user_nickname", nickName);
    }

    public int getLoginTs() {
        // a boxed int is never empty, so an unset field is recognised by its default value
        if (loginTs == 0) {
            // When nothing is stored, the field becomes -1 and is not reloaded again. A stored
            // value of 0 causes a storage read on every call.
            loginTs = MySPUtils.getInt(MySPUtils.NAME_USER_DATA, "key_user_login_ts", -1);
        }
        return loginTs;
    }

    public void setLoginTs(int loginTs) {
        this.loginTs = loginTs;
        MySPUtils.putInt(MySPUtils.NAME_USER_DATA, "key_user_login_ts", loginTs);
    }

    public void clean(){
        // Swaps in a fresh object without touching storage, so later calls through
        // UserData.instance reload the stored values. Any code still holding the old reference
        // keeps the old values. UserAllData.clean clears storage before calling this.
        instance = new UserData();
    }
}
