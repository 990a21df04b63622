/*
 * A serializable member record that ties a member's identity and owner to its extra birth info,
 * shared accounts, devices and reminder settings. Two members are equal when their ids match, and
 * UserAllData relies on this when it matches members with contains and indexOf. getBabyBirth turns
 * the stored birth time into a localized age text. isOwnBaby checks ownership against the
 * logged-in user in UserData.
 */
package com.torvolin.smartfeeder.usermanagement.bean;

import android.text.TextUtils;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.me.bean.DevsBean;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MembersBean implements Serializable {

    private String id;
    private String name;
    private String ownerId;
    private String ownerName;
    private String avatar;
    private ExtraInfosBean extraInfos;
    private List<SharedAccountsBean> sharedAccounts;//用户共同账户
    private List<DevsBean> devs;
    private RemindBean reminder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ExtraInfosBean getExtraInfos() {
        return extraInfos;
    }

    public void setExtraInfos(ExtraInfosBean extraInfos) {
        this.extraInfos = extraInfos;
    }

    public List<SharedAccountsBean> getSharedAccounts() {
        return sharedAccounts;
    }

    public void setSharedAccounts(List<SharedAccountsBean> sharedAccounts) {
        this.sharedAccounts = sharedAccounts;
    }

    public List<DevsBean> getDevs() {
        return devs;
    }

    public void setDevs(List<DevsBean> devs) {
        this.devs = devs;
    }

    public RemindBean getReminder() {
        return reminder;
    }

    public void setReminder(RemindBean reminder) {
        this.reminder = reminder;
    }

    public boolean equals(Object obj) {
        // Equality rests on the id alone, so a refreshed copy of a member from the server equals
        // the cached one even if its other fields differ. TextUtils.equals also treats two null
        // ids as equal.
        if (obj instanceof MembersBean) {
            return TextUtils.equals(((MembersBean) obj).getId(), this.id);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * 获取宝宝年龄显示
     */
    public String getBabyBirth() {
        Calendar birthC = Calendar.getInstance(TimeZone.getDefault());
        try {
            // The birth value is in seconds, so it is scaled to milliseconds. A null extraInfos, a
            // null birth or a non-numeric birth all throw here, and each ends in an empty string.
            birthC.setTimeInMillis(Long.parseLong(extraInfos.getBirth()) * 1000);
        } catch (Exception e) {
            return "";
        }
        Calendar nowC = Calendar.getInstance(TimeZone.getDefault());
        // The three differences are taken field by field and then corrected by borrowing, as in
        // written subtraction.
        int day = nowC.get(Calendar.DAY_OF_MONTH) - birthC.get(Calendar.DAY_OF_MONTH);
        int month = nowC.get(Calendar.MONTH) - birthC.get(Calendar.MONTH);
        int year = nowC.get(Calendar.YEAR) - birthC.get(Calendar.YEAR);
        // Borrowing from the month: born on the 20th of March, now the 5th of May, day is -15 and
        // month is 2. That becomes month 1, nowC moves to April with 30 days, and day becomes 15.
        if (day < 0) {
            month -= 1;
            nowC.add(Calendar.MONTH, -1);
            day = day + nowC.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // Borrowing from the year: born in November 2022, now February 2024, the zero-based month
        // difference is 1 - 10 = -9. That becomes 3, and year drops from 2 to 1.
        if (month < 0) {
            month = (month + 12) % 12;
            year--;
        }
        StringBuilder result = new StringBuilder();
        // Ages of a year or more show years and any nonzero months, with days dropped. Ages under
        // a year show months and any nonzero days. Ages under a month show days only, even when
        // the day count is 0.
        if (year != 0) {
            result.append(year).append(ResourceUtils.getString(R.string.me_baby_age_sui));
            if (month != 0) {
                result.append(month).append(ResourceUtils.getString(R.string.unitMonth1));
            }
        } else if (month != 0) {
            result.append(month).append(ResourceUtils.getString(R.string.unitMonth1));
            if (day != 0) {
                result.append(day).append(ResourceUtils.getString(R.string.unitDay));
            }
        } else {
            result.append(day).append(ResourceUtils.getString(R.string.unitDay));
        }
        return result.toString();
    }

    public boolean isOwnBaby() {
        // Compares against the user id held by UserData, which may be loaded lazily from storage.
        return TextUtils.equals(getOwnerId(), UserData.instance.getUserId());
    }
}
