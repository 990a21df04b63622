package com.torvolin.smartfeeder.home.bean;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;

import java.util.LinkedHashMap;

/**
 * The baby's summary of today for the home screen.
 */
public class BabyDayRecordBean extends BaseResponse<BabyDayRecordBean.DataBean> {

    /**
     * items maps a label to its value text, in the order the server sends them (HomeFragment
     * fills its text views in that order).
     */
    public static class DataBean {
        private LinkedHashMap<String, String> items;

        public LinkedHashMap<String, String> getItems() {
            return items;
        }
    }
}
