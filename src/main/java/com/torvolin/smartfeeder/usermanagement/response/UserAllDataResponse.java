package com.torvolin.smartfeeder.usermanagement.response;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;

import java.io.Serializable;
import java.util.List;

/**
 * All data of the logged-in user: the babies (members) with their devices, shares and reminder.
 */
public class UserAllDataResponse extends BaseResponse<UserAllDataResponse.DataBean> {

    /**
     * Serializable because UserAllData stores it in the preferences.
     */
    public static class DataBean implements Serializable {
        private List<MembersBean> members;

        public List<MembersBean> getMembers() {
            return members;
        }
    }
}
