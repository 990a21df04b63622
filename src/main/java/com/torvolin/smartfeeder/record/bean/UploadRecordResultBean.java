/*
 * Response payload for a data upload: BaseResponse wraps the nested DataBean, which carries a
 * deviceData string, an integer battery value and a list of RecordRowBean records, each with plain
 * getters and setters.
 */
package com.torvolin.smartfeeder.record.bean;

import com.torvolin.smartfeeder.common.http.response.BaseResponse;

import java.util.List;

/**
 * 数据上传结果
 */
public class UploadRecordResultBean extends BaseResponse<UploadRecordResultBean.DataBean> {


    public static class DataBean {

        private String deviceData;
        private int battery;
        /**
         * Battery stays 0 and records stays null when their setters are never called.
         */
        private List<RecordRowBean> records;

        public String getDeviceData() {
            return deviceData;
        }

        public void setDeviceData(String deviceData) {
            this.deviceData = deviceData;
        }

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public List<RecordRowBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordRowBean> records) {
            this.records = records;
        }


    }
}
