/*
 * A serializable record of a member's birth details, with every value held as a string. Of these
 * fields, only birth is read elsewhere in this code, by MembersBean.getBabyBirth.
 */
package com.torvolin.smartfeeder.usermanagement.bean;

import java.io.Serializable;

public class ExtraInfosBean implements Serializable {
    private String gender;
    private String gestationalDays;
    /**
     * Read by MembersBean.getBabyBirth as a decimal count of seconds since the epoch. A null or
     * non-numeric value makes that method return an empty string instead of an age.
     */
    private String birth;
    private String weightOnBirth;
    private String heightOnBirth;
    private String headCircumferenceOnBirth;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGestationalDays() {
        return gestationalDays;
    }

    public void setGestationalDays(String gestationalDays) {
        this.gestationalDays = gestationalDays;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getWeightOnBirth() {
        return weightOnBirth;
    }

    public void setWeightOnBirth(String weightOnBirth) {
        this.weightOnBirth = weightOnBirth;
    }

    public String getHeightOnBirth() {
        return heightOnBirth;
    }

    public void setHeightOnBirth(String heightOnBirth) {
        this.heightOnBirth = heightOnBirth;
    }

    public String getHeadCircumferenceOnBirth() {
        return headCircumferenceOnBirth;
    }

    public void setHeadCircumferenceOnBirth(String headCircumferenceOnBirth) {
        this.headCircumferenceOnBirth = headCircumferenceOnBirth;
    }
}
