/*
 * A process-wide singleton that holds the server's full user data and the currently selected
 * member. Each field is mirrored into MySPUtils storage under NAME_USER_DATA, and the getters
 * reload from there whenever the in-memory value is empty. setAllData is the entry point for new
 * data: it stores the data, then reconciles the selection with the new member list, and then
 * re-registers JPush. Member lookups and the device searches all read through getAllMembers, so
 * they work from the lazily restored data.
 */
package com.torvolin.smartfeeder.usermanagement.data;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.MySPUtils;
import com.torvolin.smartfeeder.common.utils.NotificationUtils;
import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.me.bean.DevsBean;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;
import com.torvolin.smartfeeder.usermanagement.response.UserAllDataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserAllData implements Serializable {

    private UserAllDataResponse.DataBean allData;
    private MembersBean curMember;

    /**
     * clean resets this object's contents but keeps the same instance, unlike UserData.clean,
     * which replaces its instance.
     */
    public static UserAllData instance = new UserAllData();

    private UserAllData() {

    }

    /**
     * 设置全部数据
     */
    public void setAllData(UserAllDataResponse.DataBean allData) {
        this.allData = allData;
        // The data is persisted before the empty check, so passing null also overwrites the stored
        // copy.
        MySPUtils.putObj(MySPUtils.NAME_USER_DATA, "key_user_all_data", this.allData);
        if (ObjectUtils.isEmpty(allData)) {
            return;
        }
        // getCurMember may restore the selection from storage, so a choice made before a restart
        // is kept if that member still exists.
        MembersBean curMemberTemp = getCurMember();
        if (ObjectUtils.isEmpty(curMemberTemp)) {
            setDefaultCurMember();
        } else {
            List<MembersBean> datas = getAllMembers();
            if (ObjectUtils.isNotEmpty(datas)) {
                // contains compares by id through MembersBean.equals. A member that is still
                // present but has changed fields goes through updateCurMember, which swaps in the
                // fresh object.
                if (!datas.contains(curMemberTemp)) {
                    setDefaultCurMember();
                } else {
                    updateCurMember();
                }
            } else {
                setCurMember(null);
            }
        }
        // Only reached when the new data is non-empty. It sets the push alias to the device id and
        // the channel to the system channel, then resumes push.
        resumeJpush();
    }

    private void resumeJpush() {
        JPushInterface.setAlias(Utils.getApp(), 10, SystemUtil.getDeviceId());
        JPushInterface.setChannel(Utils.getApp(), NotificationUtils.CHANNEL_ID_SYSTEM);
        JPushInterface.resumePush(Utils.getApp());
    }

    /**
     * 获取全部数据
     */
    public UserAllDataResponse.DataBean getAllData() {
        // If nothing is stored, allData stays empty, and every call will try to reload it again.
        if (ObjectUtils.isEmpty(allData)) {
            allData = (UserAllDataResponse.DataBean) MySPUtils.getObj(MySPUtils.NAME_USER_DATA, "key_user_all_data");
        }
        return allData;
    }

    /**
     * 更新当前成员
     */
    private void setCurMember(MembersBean curMember) {
        this.curMember = curMember;
        MySPUtils.putObj(MySPUtils.NAME_USER_DATA, "key_current_member", curMember);
    }

    /**
     * 获取全部成员列表
     */
    public List<MembersBean> getAllMembers() {
        // Returns null when there is no data at all. It can also pass through a null member list
        // from the data.
        if (ObjectUtils.isEmpty(getAllData())) {
            return null;
        }
        return getAllData().getMembers();
    }

    /**
     * 是否有宝宝
     */
    public boolean hasMembers() {
        return ObjectUtils.isNotEmpty(getAllMembers());
    }

    /**
     * 成员个数
     */
    public int getAllMembersSize() {
        // Returns 0 when the member list is null or empty.
        if (ObjectUtils.isEmpty(getAllMembers())) {
            return 0;
        } else {
            return getAllMembers().size();
        }
    }

    /**
     * 获取当前选中的宝宝
     */
    public MembersBean getCurMember() {
        if (ObjectUtils.isEmpty(curMember)) {
            curMember = (MembersBean) MySPUtils.getObj(MySPUtils.NAME_USER_DATA, "key_current_member");
        }
        return curMember;
    }

    /**
     * 获取选中成员姓名
     */
    public String getCurMemberName() {
        if (ObjectUtils.isEmpty(getCurMember())) {
            return "";
        }
        return getCurMember().getName();
    }
    /**
     * 获取选中成员id
     */
    public String getCurMemberId() {
        if (ObjectUtils.isNotEmpty(getCurMember())) {
            return getCurMember().getId();
        }
        return "";
    }

    /**
     * 获取设备id
     */
    public String getDeviceId(String mac) {
        List<DevsBean> list = getAllMembersDevice();
        if (ObjectUtils.isEmpty(list)) {
            return "";
        }
        // The given mac is normalized with FormatUtils.formatMac and compared against each
        // device's sn, across the devices of every member. The first match's id is returned, and
        // an empty string means no match.
        for (DevsBean bean : list) {
            if (TextUtils.equals(bean.getSn(), FormatUtils.formatMac(mac))) {
                return bean.getId();
            }
        }
        return "";
    }

    /**
     * 是否有此设备
     */
    public boolean hasThisDevice(String mac) {
        List<DevsBean> list = getAllMembersDevice();
        if (ObjectUtils.isEmpty(list)) {
            return false;
        }
        for (DevsBean bean : list) {
            if (TextUtils.equals(bean.getSn(), FormatUtils.formatMac(mac))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有设备
     */
    public boolean hasDevice() {
        return ObjectUtils.isNotEmpty(getAllMembersDevice());
    }

    /**
     * 设置默认选中成员
     */
    private void setDefaultCurMember() {
        // Falls back to the first member in the list, or clears the selection and its stored copy
        // when there are no members.
        if (ObjectUtils.isEmpty(getAllData())) {
            setCurMember(null);
            return;
        }
        if (ObjectUtils.isEmpty(getAllData().getMembers())) {
            setCurMember(null);
        } else {
            setCurMember(getAllData().getMembers().get(0));
        }
    }

    /**
     * 获取某个成员在宝宝列表中的位置
     */
    public int getMemberIndex(MembersBean bean) {
        if (ObjectUtils.isEmpty(getAllMembers())) {
            return -1;
        } else {
            // Matching is by member id, so -1 means either an empty list or no member with that
            // id.
            return getAllMembers().indexOf(bean);
        }
    }

    /**
     * 获取当前成员在列表中的位置
     */
    public int getCurMemberIndex() {
        return getMemberIndex(getCurMember());
    }

    /**
     * 根据位置设置当前成员
     */
    public void setCurMemberByPosition(int position) {
        if (ObjectUtils.isEmpty(getAllMembers())) {
            return;
        }
        // Out-of-range positions are ignored and the selection is left as it was. For example,
        // with 3 members, position 3 changes nothing.
        if (position < 0 || position > getAllMembers().size() - 1) {
            return;
        }
        setCurMember(getAllMembers().get(position));
    }

    /**
     * 更新选中的宝宝
     */
    private void updateCurMember() {
        if (ObjectUtils.isEmpty(getCurMember())) {
            return;
        }
        List<MembersBean> allMembers = getAllMembers();
        if (ObjectUtils.isEmpty(allMembers)) {
            return;
        }
        for (MembersBean bean : allMembers) {
            // Replaces the cached selection with the list entry that has the same id, then
            // persists it, so the stored copy picks up the fresh fields.
            if (TextUtils.equals(bean.getId(), getCurMemberId())) {
                setCurMember(bean);
                break;
            }
        }
    }

    /**
     * 根据位置获取成员
     */
    public MembersBean getMemberByIndex(int index) {
        if (ObjectUtils.isEmpty(getAllMembers())) {
            return null;
        }
        if (index < 0 || index > getAllMembers().size() - 1) {
            return null;
        }
        return getAllMembers().get(index);
    }

    /**
     * 获取当前成员名下的设备列表
     */
    public List<DevsBean> getCurMembersDevs() {
        if (ObjectUtils.isEmpty(getCurMember())) {
            return null;
        }
        return getCurMember().getDevs();
    }

    /**
     * 获取全部成员名下的设备
     */
    public List<DevsBean> getAllMembersDevice() {
        List<DevsBean> resultList = new ArrayList<>();
        // Returns null rather than an empty list when there are no members. Otherwise the devices
        // are concatenated in member order.
        if (ObjectUtils.isEmpty(getAllMembers())) {
            return null;
        }
        for (MembersBean bean : getAllMembers()) {
            resultList.addAll(bean.getDevs());
        }
        return resultList;
    }

    /**
     * 清除用户数据
     */
    public void clean() {
        // Storage is cleared first. setAllData(null) then writes null and returns early without
        // touching the selection, so the setCurMember(null) that follows is needed to drop the
        // in-memory current member.
        MySPUtils.clear(MySPUtils.NAME_USER_DATA);
        UserData.instance.clean();
        setAllData(null);
        setCurMember(null);
    }
}
