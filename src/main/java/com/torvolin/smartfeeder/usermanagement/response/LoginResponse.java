package com.torvolin.smartfeeder.usermanagement.response;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;

/**
 * Login response. Its data is the logged-in account, which LoginFragment saves in UserData.
 */
public class LoginResponse extends BaseResponse<LoginResponse.DataBean> {

    /**
     * loginTs is the login time in epoch seconds; a push with a later time means the account was
     * logged in elsewhere.
     */
    public static class DataBean {
        private String id;
        private String token;
        private String phoneNum;
        private String avatar;
        private String nickName;
        private int loginTs;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public int getLoginTs() {
            return loginTs;
        }
    }
}
