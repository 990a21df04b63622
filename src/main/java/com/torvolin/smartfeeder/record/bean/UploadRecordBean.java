/*
 * Serializable holder pairing an epoch with a device data string; the Base64Value getter and
 * setter read and write the same deviceData field that the two-argument constructor fills.
 */
package com.torvolin.smartfeeder.record.bean;

import java.io.Serializable;

/**
 * 上传记录实体类
 */
public class UploadRecordBean implements Serializable {

    private long epoch;
    private String deviceData;


    /**
     * This is the only accessor for deviceData, and it returns that field unchanged.
     */
    public String getBase64Value() {
        return deviceData;
    }

    public void setBase64Value(String base64Value) {
        this.deviceData = base64Value;
    }

    public UploadRecordBean(long epoch, String deviceData) {
        this.epoch = epoch;
        this.deviceData = deviceData;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public UploadRecordBean() {
    }
}
