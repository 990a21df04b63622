/*
 * String keys for stored values: the first-use flag, login token and time, nickname, avatar,
 * current member, cached user data, server address, device id, user id and phone number.
 */
package com.torvolin.smartfeeder.common.constant;

public final class SPKey {
    public static final String KEY_FIRST_USE = "key_first_use";
    public static final String KEY_USER_LOGIN_TOKEN = "key_login_token";
    public static final String KEY_USER_LOGIN_TS = "key_user_login_ts";
    public static final String KEY_USER_NICKNAME = "key_user_nickname";
    public static final String KEY_USER_AVATAR = "key_user_avatar";
    public static final String KEY_CURRENT_MEMBER = "key_current_member";
    public static final String KEY_USER_ALL_DATA = "key_user_all_data";
    public static final String KEY_SERVER_ADDRESS = "key_server_address";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_PHONENUMBER = "key_user_phonenumber";
}
