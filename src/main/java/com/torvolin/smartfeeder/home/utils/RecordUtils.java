/*
 * Maps the nine integer record types (1 to 9) to editor screens, icons, titles, theme colours,
 * server URLs and the display text and chart values of a record row. Each method switches on the
 * type code, and unmatched codes fall back to a default: an empty string, null, the lactation
 * style, or an intent with no target class. jumpToActivity starts the editor screen and, in modify
 * mode, hands it the row through a sticky EventBus event rather than through the intent. The title
 * constants are resolved through ResourceUtils once, when the class is first loaded.
 */
package com.torvolin.smartfeeder.home.utils;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.home.AddModifyCryActivity;
import com.torvolin.smartfeeder.home.AddModifyGrowUpActivity;
import com.torvolin.smartfeeder.home.AddModifyLactationActivity;
import com.torvolin.smartfeeder.home.AddModifyMedicineActivity;
import com.torvolin.smartfeeder.home.AddModifyShitActivity;
import com.torvolin.smartfeeder.home.AddModifySideDishActivity;
import com.torvolin.smartfeeder.home.AddModifySleepActivity;
import com.torvolin.smartfeeder.home.AddModifyTempActivity;
import com.torvolin.smartfeeder.record.AddAndModifyRecordActivity;
import com.torvolin.smartfeeder.record.Events;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static constants and helpers plus two nested value classes. The type codes here are
 * the same numbers that getAllTypeString joins into one string, so adding a type means touching
 * every switch below as well as that string.
 */
public class RecordUtils implements Serializable {

    // 吃
    public static final int TYPE_FEED = 1;
    // 哺乳
    public static final int TYPE_LACTATION = 2;
    // 辅食
    public static final int TYPE_SIDE_DISH = 3;
    // 睡觉
    public static final int TYPE_SLEEP = 4;
    // 拉便便
    public static final int TYPE_SHIT = 5;
    // 长高
    public static final int TYPE_GROW_UP = 6;
    // 哭泣
    public static final int TYPE_CRY = 7;
    // 体温
    public static final int TYPE_BODY_TEMP = 8;
    // 吃药
    public static final int TYPE_EAT_MEDICINE = 9;

    // 喂奶图片
    public static final int IMG_FEED_MILK = R.drawable.record_milk1;
    // 喂水图片
    public static final int IMG_FEED_WATER = R.drawable.record_water1;
    // 哺乳图片
    public static final int IMG_LACTATION = R.drawable.fun_lactation;
    // 辅食图片
    public static final int IMG_SIDE_DISH = R.drawable.fun_side_dish;
    // 睡眠图片
    public static final int IMG_SLEEP = R.drawable.fun_sleep;
    // 便便图片
    public static final int IMG_SHIT = R.drawable.fun_shit;
    // 成长图片
    public static final int IMG_GROW_UP = R.drawable.fun_grow_up;
    // 哭泣图片
    public static final int IMG_CRY = R.drawable.fun_cry;
    // 体温图片
    public static final int IMG_BODY_TEMP = R.drawable.fun_body_temp;
    // 吃药图片
    public static final int IMG_EAT_MEDICINE = R.drawable.fun_eat_medicine;

    // 喂奶标题
    public static final String TITLE_FEED_MILK = ResourceUtils.getString(R.string.record_milk);
    // 喂水标题
    public static final String TITLE_FEED_WATER = ResourceUtils.getString(R.string.record_water);
    // 哺乳标题
    public static final String TITLE_LACTATION = ResourceUtils.getString(R.string.home_lactate);
    // 辅食标题
    public static final String TITLE_SIDE_DISH = ResourceUtils.getString(R.string.home_side_dish);
    // 睡觉标题
    public static final String TITLE_SLEEP = ResourceUtils.getString(R.string.home_sleep);
    // 拉大便标题
    public static final String TITLE_SHIT = ResourceUtils.getString(R.string.home_shit);
    // 长高标题
    public static final String TITLE_GROW_UP = ResourceUtils.getString(R.string.home_grow_up);
    // 哭泣标题
    public static final String TITLE_CRY = ResourceUtils.getString(R.string.home_cry);
    // 体温标题
    public static final String TITLE_BODY_TEMP = ResourceUtils.getString(R.string.home_body_temp);
    // 吃药标题
    public static final String TITLE_EAT_MEDICINE = ResourceUtils.getString(R.string.home_eat_medicine);

    /**
     * Opens the add or modify screen for a record type. In modify mode the row is not put into the
     * intent. It is posted as a sticky event, which EventBus keeps so that a subscriber
     * registering later, such as the newly created screen, still receives it.
     */
    public static void jumpToActivity(int dataType, RecordRowBean rowBean, boolean isAdd) {
        Intent intent = new Intent();
        // The top activity serves as the Context for setClass, so this must run while some
        // activity of the app is in front.
        Activity curActivity = ActivityUtils.getTopActivity();
        switch (dataType) {
            case TYPE_FEED:
                intent.setClass(curActivity, AddAndModifyRecordActivity.class);
                break;

            case TYPE_LACTATION:
                intent.setClass(curActivity, AddModifyLactationActivity.class);
                break;

            case TYPE_SIDE_DISH:
                intent.setClass(curActivity, AddModifySideDishActivity.class);
                break;

            case TYPE_SLEEP:
                intent.setClass(curActivity, AddModifySleepActivity.class);
                break;

            case TYPE_SHIT:
                intent.setClass(curActivity, AddModifyShitActivity.class);
                break;

            case TYPE_GROW_UP:
                intent.setClass(curActivity, AddModifyGrowUpActivity.class);
                break;

            case TYPE_CRY:
                intent.setClass(curActivity, AddModifyCryActivity.class);
                break;

            case TYPE_BODY_TEMP:
                intent.setClass(curActivity, AddModifyTempActivity.class);
                break;

            case TYPE_EAT_MEDICINE:
                intent.setClass(curActivity, AddModifyMedicineActivity.class);
                break;

            default:
                break;
        }
        // The screen is started before the event is posted. This still works because sticky events
        // are held until taken, not only delivered to subscribers registered at post time.
        ActivityUtils.startActivity(intent);

        // In add mode, or when rowBean is null or empty, nothing is posted, so the editor gets no
        // row from this call.
        if (!isAdd) {
            if (ObjectUtils.isNotEmpty(rowBean)) {
                EventBus.getDefault().postSticky(new Events.EventModifyRecordTarget(rowBean));
            }
        }
    }

    /**
     * Builds a fresh list on each call with eight entries, types 2 through 9 in ascending order.
     * TYPE_FEED is not among them, so feed records never appear in this function grid.
     */
    public static List<FunctionBean> getAllFunctions() {
        List<FunctionBean> functionBeanList = new ArrayList<>();
        functionBeanList.add(new FunctionBean(TYPE_LACTATION, IMG_LACTATION, TITLE_LACTATION));
        functionBeanList.add(new FunctionBean(TYPE_SIDE_DISH, IMG_SIDE_DISH, TITLE_SIDE_DISH));
        functionBeanList.add(new FunctionBean(TYPE_SLEEP, IMG_SLEEP, TITLE_SLEEP));
        functionBeanList.add(new FunctionBean(TYPE_SHIT, IMG_SHIT, TITLE_SHIT));
        functionBeanList.add(new FunctionBean(TYPE_GROW_UP, IMG_GROW_UP, TITLE_GROW_UP));
        functionBeanList.add(new FunctionBean(TYPE_CRY, IMG_CRY, TITLE_CRY));
        functionBeanList.add(new FunctionBean(TYPE_BODY_TEMP, IMG_BODY_TEMP, TITLE_BODY_TEMP));
        functionBeanList.add(new FunctionBean(TYPE_EAT_MEDICINE, IMG_EAT_MEDICINE, TITLE_EAT_MEDICINE));
        return functionBeanList;
    }

    /**
     * Only lactation, side dish, sleep, shit and cry have statistics URLs here. Growth,
     * temperature, medicine and feed return the empty string, so callers must check for "" before
     * issuing a request.
     */
    public static String getStatisticsApi(int dataType, String userId, long startTime, long endTime) {
        String api = "";
        switch (dataType) {
            case TYPE_LACTATION:
                api = Api.getLactationStatisticsApi(userId, startTime, endTime);
                break;

            case TYPE_SIDE_DISH:
                api = Api.getSideDishStatisticsApi(userId, startTime, endTime);
                break;

            case TYPE_SLEEP:
                api = Api.getSleepStatisticsApi(userId, startTime, endTime);
                break;

            case TYPE_SHIT:
                api = Api.getShitStatisticsApi(userId, startTime, endTime);
                break;

            case TYPE_CRY:
                api = Api.getCryStatisticsApi(userId, startTime, endTime);
                break;

            default:
                break;
        }
        return api;
    }

    /**
     * Starts from the lactation look (colorPrimaryWidget6, IMG_LACTATION) with an empty title and
     * overrides it per type. For this reason the TYPE_LACTATION case only sets the title. An
     * unmatched type returns that default style with an empty title. feedType is read only when
     * dataType is TYPE_FEED.
     */
    public static FunctionStyle getFunctionStyle(int dataType, int feedType) {
        int colorThemeId = R.color.colorPrimaryWidget6;
        int imgRes = IMG_LACTATION;
        String title = "";
        switch (dataType) {
            case TYPE_FEED:
                // feedType 1 为喂奶，其余为喂水
                if (feedType == FuncConstance.FEED_TYPE_MILK) {
                    // Milk and water share TYPE_FEED but get different colours, icons and titles.
                    // For example, feedType equal to FEED_TYPE_MILK yields colorPrimaryWidget4
                    // with the milk icon; any other value yields colorPrimaryWidget5 with the
                    // water icon.
                    colorThemeId = R.color.colorPrimaryWidget4;
                    imgRes = IMG_FEED_MILK;
                    title = TITLE_FEED_MILK;
                } else {
                    colorThemeId = R.color.colorPrimaryWidget5;
                    imgRes = IMG_FEED_WATER;
                    title = TITLE_FEED_WATER;
                }
                break;

            case TYPE_LACTATION:
                title = TITLE_LACTATION;
                break;

            case TYPE_SIDE_DISH:
                colorThemeId = R.color.colorPrimaryWidget7;
                imgRes = IMG_SIDE_DISH;
                title = TITLE_SIDE_DISH;
                break;

            case TYPE_SLEEP:
                colorThemeId = R.color.colorPrimaryWidget8;
                imgRes = IMG_SLEEP;
                title = TITLE_SLEEP;
                break;

            case TYPE_SHIT:
                colorThemeId = R.color.colorPrimaryWidget9;
                imgRes = IMG_SHIT;
                title = TITLE_SHIT;
                break;

            case TYPE_GROW_UP:
                colorThemeId = R.color.colorPrimaryWidget19;
                imgRes = IMG_GROW_UP;
                title = TITLE_GROW_UP;
                break;

            case TYPE_CRY:
                colorThemeId = R.color.colorPrimaryWidget10;
                imgRes = IMG_CRY;
                title = TITLE_CRY;
                break;

            case TYPE_BODY_TEMP:
                colorThemeId = R.color.colorPrimaryWidget11;
                imgRes = IMG_BODY_TEMP;
                title = TITLE_BODY_TEMP;
                break;

            case TYPE_EAT_MEDICINE:
                colorThemeId = R.color.colorPrimaryWidget12;
                imgRes = IMG_EAT_MEDICINE;
                title = TITLE_EAT_MEDICINE;
                break;

            default:

                break;
        }

        return new FunctionStyle(colorThemeId, imgRes, title);
    }

    // 获取条目中间内容
    public static String getRecordContent(RecordRowBean rowBean) {
        // rowBean must not be null, since its type is read first. Parts are joined with the
        // full-width comma resource, and an unmatched type returns an empty string.
        StringBuilder contentBuilder = new StringBuilder();

        switch (rowBean.getDataType()) {
            case TYPE_FEED:
                // Duration is split into whole minutes and leftover seconds with integer division.
                // For example, 125 becomes 2 and 5 for the minute-second format.
                int duration = rowBean.getDuration() / 60;
                int seconds = rowBean.getDuration() % 60;
                contentBuilder.append(ResourceUtils.getString(R.string.record_duration));
                contentBuilder.append(StringUtils.getString(R.string.record_minute_second_f, duration, seconds));

                contentBuilder.append(ResourceUtils.getString(R.string.comma_SBC));

                contentBuilder.append(ResourceUtils.getString(R.string.record_capacity));
                // Amount is passed unchanged into the millilitre format string.
                contentBuilder.append(StringUtils.getString(R.string.unit_ML_f, rowBean.getAmount()));
                break;

            case TYPE_LACTATION:
                // Only whole minutes are shown, truncated. For example, a duration of 119 gives 1
                // and 59 gives 0.
                contentBuilder.append(StringUtils.getString(R.string.unit_minute_f, rowBean.getDuration() / 60));

                contentBuilder.append(ResourceUtils.getString(R.string.comma_SBC));

                // The nipple value is appended as returned by the row, with no resource lookup.
                contentBuilder.append(rowBean.getNipple());
                break;

            case TYPE_SIDE_DISH:
                contentBuilder.append(rowBean.getDiet());
                break;

            case TYPE_SLEEP:
                // The raw duration is handed to FormatUtils for the hour-and-minute text, so its
                // unit must match what getHourAndMinute expects.
                contentBuilder.append(FormatUtils.getHourAndMinute(rowBean.getDuration()));
                break;

            case TYPE_SHIT:
                contentBuilder.append(rowBean.getShape());
                contentBuilder.append(ResourceUtils.getString(R.string.comma_SBC));
                contentBuilder.append(rowBean.getColor());
                break;

            case TYPE_GROW_UP:
                contentBuilder.append(ResourceUtils.getString(R.string.body_height));
                // Height, weight and head circumference each go through their own unit format
                // string, giving three comma-separated parts.
                contentBuilder.append(StringUtils.getString(R.string.unitCM_f, rowBean.getHeight()));

                contentBuilder.append(ResourceUtils.getString(R.string.comma_SBC));

                contentBuilder.append(ResourceUtils.getString(R.string.body_weight));
                contentBuilder.append(StringUtils.getString(R.string.unitKG_f, rowBean.getWeight()));

                contentBuilder.append(ResourceUtils.getString(R.string.comma_SBC));

                contentBuilder.append(ResourceUtils.getString(R.string.head_circumference));
                contentBuilder.append(StringUtils.getString(R.string.unitCM_f, rowBean.getHeadCircumference()));
                break;

            case TYPE_BODY_TEMP:
                contentBuilder.append(ResourceUtils.getString(R.string.home_body_temp));
                // The temperature is appended through StringBuilder.append, so its text form comes
                // from the getter's return type, followed by the degree symbol resource.
                contentBuilder.append(rowBean.getTemperature());
                contentBuilder.append(ResourceUtils.getString(R.string.temperature_c_symbol));
                break;

            case TYPE_EAT_MEDICINE:
                contentBuilder.append(rowBean.getName());

                contentBuilder.append(ResourceUtils.getString(R.string.comma_SBC));

                // Name and dosage are appended as stored, separated by the full-width comma.
                contentBuilder.append(rowBean.getDosage());
                break;

            default:

                break;
        }
        return contentBuilder.toString();
    }

    /**
     * Picks the number plotted for one row, and getChartValueUnit must give the unit for the same
     * branch. rowBean must not be null.
     */
    public static float getChartValue(int dataType, RecordRowBean rowBean) {
        float value;
        if (dataType == TYPE_SLEEP) {
            // 计算睡眠时长
            value = rowBean.getDuration() / 3600f;
        } else if (dataType == TYPE_FEED) {
            // Feed charts plot the amount, labelled in millilitres by getChartValueUnit.
            value = rowBean.getAmount();
        } else {
            // Every other type plots the count field.
            value = rowBean.getCount();
        }
        return value;
    }

    /**
     * Mirrors the branches of getChartValue: sleep is in hours, feed in millilitres, and every
     * other type in times.
     */
    public static String getChartValueUnit(int dataType) {
        if (dataType == TYPE_SLEEP) {
            return ResourceUtils.getString(R.string.unit_hour);
        } else if (dataType == TYPE_FEED) {
            return ResourceUtils.getString(R.string.unit_ML);
        } else {
            return ResourceUtils.getString(R.string.unit_times);
        }
    }

    /**
     * The type is compared directly against 1 and 3, not against the TYPE_ constants. Any other
     * value, including 0, 2 or a negative, gets the kilogram unit.
     */
    public static String getChartValueUnitByGrowUpType(int type) {
        int resId;
        // 类型 1 和 3 以厘米计，其余以千克计
        if (type == 1 || type == 3) {
            resId = R.string.unitCM;
        } else {
            resId = R.string.unitKG;
        }
        return ResourceUtils.getString(resId);
    }

    /**
     * rowBean must not be null because its id is read before the switch. An unmatched type returns
     * null, unlike getStatisticsApi, which returns the empty string.
     */
    public static String getDeleteRecordApi(int dataType, RecordRowBean rowBean) {
        // The current member ID is read on every call, including feed records, which do not use
        // it.
        String userId = UserAllData.instance.getCurMemberId();
        int id = rowBean.getId();
        String api = null;
        switch (dataType) {
            case TYPE_FEED:
                // Feed records are deleted by the row's device ID and record id; every other type
                // is keyed by the member ID.
                String deviceId = rowBean.getDeviceId();
                api = Api.deleteRecordApi(deviceId, id);
                break;

            case TYPE_LACTATION:
                api = Api.deleteLactationApi(userId, id);
                break;
            case TYPE_SIDE_DISH:
                api = Api.deleteSideDishApi(userId, id);
                break;
            case TYPE_SLEEP:
                api = Api.deleteSleepApi(userId, id);
                break;
            case TYPE_SHIT:
                api = Api.deleteShitApi(userId, id);
                break;
            case TYPE_GROW_UP:
                api = Api.deleteGrowUpApi(userId, id);
                break;
            case TYPE_CRY:
                api = Api.deleteCryApi(userId, id);
                break;
            case TYPE_BODY_TEMP:
                api = Api.deleteTempApi(userId, id);
                break;
            case TYPE_EAT_MEDICINE:
                api = Api.deleteMedicineApi(userId, id);
                break;

            default:
                break;
        }
        return api;
    }

    // 将历史列表中的展开状态还原
    public static void reductionFeedList(List<RecordRowBean> sourceList, List<RecordRowBean> refreshList) {
        if (ObjectUtils.isEmpty(sourceList)) {
            return;
        }
        for (RecordRowBean item : refreshList) {
            // Only feed rows take part, so the expand state of every other type is left as the
            // refresh produced it.
            if (item.getDataType() != RecordUtils.TYPE_FEED) {
                continue;
            }
            // Matching relies on RecordRowBean.equals through indexOf. Each lookup scans
            // sourceList, so the work grows with the product of the two list sizes. A row with no
            // match keeps its own flag.
            int index = sourceList.indexOf(item);
            if (index >= 0) {
                item.setExpand(sourceList.get(index).isExpand());
            }
        }
    }

    public static String getAllTypeString() {
        // Lists every type code from TYPE_FEED to TYPE_EAT_MEDICINE, joined by commas. It must be
        // updated by hand whenever a type constant is added or removed.
        return "1,2,3,4,5,6,7,8,9";
    }

    /**
     * One entry of the function grid built by getAllFunctions: type code, drawable resource and
     * display name. It has no setters, so an entry cannot change after construction.
     */
    public static class FunctionBean {
        private int functionType;
        private int imgRes;
        private String functionName;

        public FunctionBean(int functionType, int imgRes, String functionName) {
            this.functionType = functionType;
            this.imgRes = imgRes;
            this.functionName = functionName;
        }

        public int getFunctionType() {
            return functionType;
        }

        public String getFunctionName() {
            return functionName;
        }

        public int getImgRes() {
            return imgRes;
        }
    }

    /**
     * The colour resource, icon and title returned by getFunctionStyle. Unlike FunctionBean it has
     * setters, so a caller can adjust the result after building it.
     */
    public static class FunctionStyle {
        private int colorThemeId;
        private int imgRes;
        private String title;

        public FunctionStyle(int colorThemeId, int imgRes, String title) {
            this.colorThemeId = colorThemeId;
            this.imgRes = imgRes;
            this.title = title;
        }

        public int getColorThemeId() {
            return colorThemeId;
        }

        public void setColorThemeId(int colorThemeId) {
            this.colorThemeId = colorThemeId;
        }

        public int getImgRes() {
            return imgRes;
        }

        public void setImgRes(int imgRes) {
            this.imgRes = imgRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
