/*
 * Translates the integer record-type codes (1 to 9) into everything the home, record and
 * statistics screens need for each kind of record: the add/modify screen to open, the menu entry,
 * icon, title and colour, the statistics and delete API URLs, a one-line summary of a record, and
 * chart values with their units. Every public method is static and switches on the same TYPE_
 * constants, so a new record type has to be added to each switch it should reach. Titles are read
 * from string resources once, when the class is first initialised.
 */
package com.torvolin.smartfeeder.home.utils;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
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
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.statistics.bean.StatisticsRowBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FunctionUtils implements Serializable {

  public final static int IMG_FEED_MILK = R.drawable.record_milk;
  public final static int IMG_FEED_WATER = R.drawable.record_water;
  public final static int IMG_LACTATION = R.drawable.fun_lactation;
  public final static int IMG_SIDE_DISH = R.drawable.fun_side_dish;
  public final static int IMG_SLEEP = R.drawable.fun_sleep;
  public final static int IMG_SHIT = R.drawable.fun_shit;
  public final static int IMG_GROW_UP = R.drawable.fun_grow_up;
  public final static int IMG_CRY = R.drawable.fun_cry;
  public final static int IMG_BODY_TEMP = R.drawable.fun_body_temp;
  public final static int IMG_EAT_MEDICINE = R.drawable.fun_eat_medicine;

  /**
   * Record-type codes; these same numbers select the branches below and appear in
   * getAllTypeString.
   */
  public final static int TYPE_FEED = 1;
  public final static int TYPE_LACTATION = 2;
  public final static int TYPE_SIDE_DISH = 3;
  public final static int TYPE_SLEEP = 4;
  public final static int TYPE_SHIT = 5;
  public final static int TYPE_GROW_UP = 6;
  public final static int TYPE_CRY = 7;
  public final static int TYPE_BODY_TEMP = 8;
  public final static int TYPE_EAT_MEDICINE = 9;
  /**
   * These are evaluated during class initialisation, so each title is fetched from resources a
   * single time and then kept.
   */
  public final static String TITLE_FEED_MILK = ResourceUtils.getString(R.string.record_milk);
  public final static String TITLE_FEED_WATER = ResourceUtils.getString(R.string.record_water);
  public final static String TITLE_LACTATION = ResourceUtils.getString(R.string.home_lactate);
  public final static String TITLE_SIDE_DISH = ResourceUtils.getString(R.string.home_side_dish);
  public final static String TITLE_SLEEP = ResourceUtils.getString(R.string.home_sleep);
  public final static String TITLE_SHIT = ResourceUtils.getString(R.string.home_shit);
  public final static String TITLE_GROW_UP = ResourceUtils.getString(R.string.home_grow_up);
  public final static String TITLE_CRY = ResourceUtils.getString(R.string.home_cry);
  public final static String TITLE_BODY_TEMP = ResourceUtils.getString(R.string.home_body_temp);
  public final static String TITLE_EAT_MEDICINE = ResourceUtils.getString(R.string.home_eat_medicine);

  /**
   * 给递过来的activity传值
   */
  public static void jumpToActivity(int functionType, RecordRowBean searchResultBean) {
    Intent intent = new Intent();
    Activity topActivity = ActivityUtils.getTopActivity();
    intent.putExtra("extra_serializable_data", searchResultBean);
    switch (functionType) {
      case TYPE_FEED:
        intent.setClass(topActivity, AddAndModifyRecordActivity.class);
        break;
      case TYPE_LACTATION:
        intent.setClass(topActivity, AddModifyLactationActivity.class);
        break;
      case TYPE_SIDE_DISH:
        intent.setClass(topActivity, AddModifySideDishActivity.class);
        break;
      case TYPE_SLEEP:
        intent.setClass(topActivity, AddModifySleepActivity.class);
        break;
      case TYPE_SHIT:
        intent.setClass(topActivity, AddModifyShitActivity.class);
        break;
      case TYPE_GROW_UP:
        intent.setClass(topActivity, AddModifyGrowUpActivity.class);
        break;
      case TYPE_CRY:
        intent.setClass(topActivity, AddModifyCryActivity.class);
        break;
      case TYPE_BODY_TEMP:
        intent.setClass(topActivity, AddModifyTempActivity.class);
        break;
      case TYPE_EAT_MEDICINE:
        intent.setClass(topActivity, AddModifyMedicineActivity.class);
        break;
    }
    ActivityUtils.startActivity(intent);
  }

  /**
   * Builds the selectable function list in a fixed order. TYPE_FEED is left out, so the list holds
   * eight entries, lactation through medicine.
   */
  public static List<FunctionBean> getAllFunctions() {
    List<FunctionBean> allFunctionBean = new ArrayList<>();

    allFunctionBean.add(new FunctionUtils.FunctionBean(TYPE_LACTATION, IMG_LACTATION, TITLE_LACTATION));
    allFunctionBean.add(new FunctionUtils.FunctionBean(TYPE_SIDE_DISH, IMG_SIDE_DISH, TITLE_SIDE_DISH));
    allFunctionBean.add(new FunctionUtils.FunctionBean(TYPE_SLEEP, IMG_SLEEP, TITLE_SLEEP));
    allFunctionBean.add(new FunctionUtils.FunctionBean(TYPE_SHIT, IMG_SHIT, TITLE_SHIT));
    allFunctionBean.add(new FunctionUtils.FunctionBean(TYPE_GROW_UP, IMG_GROW_UP, TITLE_GROW_UP));
    allFunctionBean.add(new FunctionUtils.FunctionBean(TYPE_CRY, IMG_CRY, TITLE_CRY));
    allFunctionBean.add(new FunctionUtils.FunctionBean(TYPE_BODY_TEMP, IMG_BODY_TEMP, TITLE_BODY_TEMP));
    allFunctionBean.add(new FunctionUtils.FunctionBean(TYPE_EAT_MEDICINE, IMG_EAT_MEDICINE, TITLE_EAT_MEDICINE));

    return allFunctionBean;
  }

  /**
   * Comma-joined list of all nine type codes, written out by hand rather than built from the
   * constants.
   */
  public static String getAllTypeString() {
    return "1,2,3,4,5,6,7,8,9";
  }

  /**
   * Returns the statistics URL for lactation, side dish, sleep, shit and cry only; any other type,
   * feeding included, falls through and gets the empty string.
   */
  public static String getStatisticsApi(int dataType, String memberId, long time, long todayEnd) {
    String apiUrl = "";
    switch (dataType) {
      case TYPE_LACTATION:
        apiUrl = Api.getLactationStatisticsApi(memberId, time, todayEnd);
        break;
      case TYPE_SIDE_DISH:
        apiUrl = Api.getSideDishStatisticsApi(memberId, time, todayEnd);
        break;
      case TYPE_SLEEP:
        apiUrl = Api.getSleepStatisticsApi(memberId, time, todayEnd);
        break;
      case TYPE_SHIT:
        apiUrl = Api.getShitStatisticsApi(memberId, time, todayEnd);
        break;
      case TYPE_CRY:
        apiUrl = Api.getCryStatisticsApi(memberId, time, todayEnd);
        break;
    }
    return apiUrl;
  }

  /**
   * Starts from defaults (colorPrimaryWidget4, lactation image, empty title), and each case
   * overrides only what differs. Grow-up therefore keeps colour Widget4, lactation keeps the
   * lactation image, and an unknown type gets Widget6 with the lactation image and no title.
   */
  public static FunctionStyle getFunctionStyle(int dataType, int feedType) {
    String title = "";
    int colorThemeId = R.color.colorPrimaryWidget4;
    int imgRes = IMG_LACTATION;
    switch (dataType) {
      case TYPE_FEED:
        // Milk feeds keep the default colour; any other feed type is shown as water with colour
        // Widget5.
        if (feedType == FuncConstance.FEED_TYPE_MILK) {
          imgRes = IMG_FEED_MILK;
          title = TITLE_FEED_MILK;
        } else {
          imgRes = IMG_FEED_WATER;
          colorThemeId = R.color.colorPrimaryWidget5;
          title = TITLE_FEED_WATER;
        }
        break;
      case TYPE_LACTATION:
        colorThemeId = R.color.colorPrimaryWidget6;
        title = TITLE_LACTATION;
        break;
      case TYPE_SIDE_DISH:
        colorThemeId = R.color.colorPrimaryWidget7;
        title = TITLE_SIDE_DISH;
        imgRes = IMG_SIDE_DISH;
        break;
      case TYPE_SLEEP:
        colorThemeId = R.color.colorPrimaryWidget8;
        title = TITLE_SLEEP;
        imgRes = IMG_SLEEP;
        break;
      case TYPE_SHIT:
        colorThemeId = R.color.colorPrimaryWidget9;
        title = TITLE_SHIT;
        imgRes = IMG_SHIT;
        break;
      case TYPE_GROW_UP:
        title = TITLE_GROW_UP;
        imgRes = IMG_GROW_UP;
        break;
      case TYPE_CRY:
        colorThemeId = R.color.colorPrimaryWidget10;
        title = TITLE_CRY;
        imgRes = IMG_CRY;
        break;
      case TYPE_BODY_TEMP:
        colorThemeId = R.color.colorPrimaryWidget11;
        title = TITLE_BODY_TEMP;
        imgRes = IMG_BODY_TEMP;
        break;
      case TYPE_EAT_MEDICINE:
        colorThemeId = R.color.colorPrimaryWidget12;
        title = TITLE_EAT_MEDICINE;
        imgRes = IMG_EAT_MEDICINE;
        break;
      default:
        colorThemeId = R.color.colorPrimaryWidget6;
        break;
    }
    return new FunctionStyle(colorThemeId, imgRes, title);
  }

  /**
   * Builds the summary line shown under a record, using a layout chosen by its data type.
   * Durations are read as seconds. Cry has no case and any unknown type returns an empty string.
   */
  public static String getRecordContent(RecordRowBean bean) {
    StringBuilder builder = new StringBuilder();
    switch (bean.getDataType()) {
      case TYPE_FEED:
        // 时长：
        int minute = bean.getDuration() / 60;
        int second = bean.getDuration() % 60;
        builder.append(ResourceUtils.getString(R.string.record_duration));
        // 分钟秒钟
        builder.append(StringUtils.getString(R.string.record_minute_second_f, minute, second));
        builder.append(ResourceUtils.getString(R.string.comma_SBC));
        // 份量
        builder.append(ResourceUtils.getString(R.string.record_capacity));
        builder.append(StringUtils.getString(R.string.unit_ML_f, bean.getAmount()));
        break;
      case TYPE_LACTATION:
        // 分钟
        builder.append(StringUtils.getString(R.string.unit_minute_f, bean.getDuration() / 60));
        builder.append(ResourceUtils.getString(R.string.comma_SBC));
        // 奶嘴
        builder.append(bean.getNipple());
        break;
      case TYPE_SIDE_DISH:
        // 随便写
        builder.append(bean.getDiet());
        break;
      case TYPE_SLEEP:
        builder.append(FormatUtils.getHourAndMinute(bean.getDuration()));
        break;
      case TYPE_SHIT:
        //形状，颜色
        builder.append(bean.getShape());
        builder.append(ResourceUtils.getString(R.string.comma_SBC));
        builder.append(bean.getColor());
        break;
      case TYPE_GROW_UP:
        // 身高：0.0 体重：0.0 头围：0.0
        builder.append(ResourceUtils.getString(R.string.body_height));
        builder.append(StringUtils.getString(R.string.unitCM_f, bean.getHeight()));
        builder.append(ResourceUtils.getString(R.string.comma_SBC));
        builder.append(ResourceUtils.getString(R.string.body_weight));
        builder.append(StringUtils.getString(R.string.unitKG_f, bean.getWeight()));
        builder.append(ResourceUtils.getString(R.string.comma_SBC));
        builder.append(ResourceUtils.getString(R.string.head_circumference));
        builder.append(StringUtils.getString(R.string.unitCM_f, bean.getHeadCircumference()));
        break;
      case TYPE_BODY_TEMP:
        // 体温：
        builder.append(ResourceUtils.getString(R.string.home_body_temp));
        // 体温：0.0℃
        builder.append(bean.getTemperature());
        builder.append(ResourceUtils.getString(R.string.temperature_c_symbol));
        break;
      case TYPE_EAT_MEDICINE:
        // 药名，剂量
        builder.append(bean.getName());
        builder.append(ResourceUtils.getString(R.string.comma_SBC));
        builder.append(bean.getDosage());
        break;
    }
    return builder.toString();
  }

  /**
   * For sleep the value is the duration in hours as a float, e.g. 5400 gives 1.5. Every other type
   * plots the row's count.
   */
  public static float getChartValue(int dataType, StatisticsRowBean bean) {
    if (dataType == TYPE_SLEEP) {

      return bean.getDuration() / (3600f);

    }

    return bean.getCount();
  }

  /**
   * Unit label paired with the chart values: hours for sleep, millilitres for feeding, and "times"
   * for every other type.
   */
  public static String getChartValueUnit(int dataType) {
    if (dataType == TYPE_SLEEP) {

      return ResourceUtils.getString(R.string.unit_hour);

    }

    if (dataType == TYPE_FEED) {

      return ResourceUtils.getString(R.string.unit_ML);

    }
    return ResourceUtils.getString(R.string.unit_times);
  }

  /**
   * Codes 0 and 2 are labelled in kilograms and 1 and 3 in centimetres; any other code falls back
   * to kilograms.
   */
  public static String getChartValueUnitByGrowUpType(int growUpType) {
    String unitKG = ResourceUtils.getString(R.string.unitKG);
    String unitCM = ResourceUtils.getString(R.string.unitCM);
    switch (growUpType) {
      //KG
      case 0:
      case 2:
        return unitKG;
      //CM
      case 1:
      case 3:
        return unitCM;
    }
    return unitKG;
  }

  /**
   * Feeding records are deleted by the record's device id, while every other type uses the current
   * member id read from the shared UserAllData instance. That id is read even for feeding, where
   * it goes unused. A type with no case returns null rather than an empty string.
   */
  public static String getDeleteRecordApi(int dataType, RecordRowBean recordRowBean) {
    String currentMemberId = UserAllData.instance.getCurMemberId();
    int id = recordRowBean.getId();
    String deleteApiUrl = null;
    switch (dataType) {
      case TYPE_FEED:
        deleteApiUrl = Api.deleteRecordApi(recordRowBean.getDeviceId(), id);
        break;
      case TYPE_LACTATION:
        deleteApiUrl = Api.deleteLactationApi(currentMemberId, id);
        break;
      case TYPE_SIDE_DISH:
        deleteApiUrl = Api.deleteSideDishApi(currentMemberId, id);
        break;
      case TYPE_SLEEP:
        deleteApiUrl = Api.deleteSleepApi(currentMemberId, id);
        break;
      case TYPE_SHIT:
        deleteApiUrl = Api.deleteShitApi(currentMemberId, id);
        break;
      case TYPE_GROW_UP:
        deleteApiUrl = Api.deleteGrowUpApi(currentMemberId, id);
        break;
      case TYPE_CRY:
        deleteApiUrl = Api.deleteCryApi(currentMemberId, id);
        break;
      case TYPE_BODY_TEMP:
        deleteApiUrl = Api.deleteTempApi(currentMemberId, id);
        break;
      case TYPE_EAT_MEDICINE:
        deleteApiUrl = Api.deleteMedicineApi(currentMemberId, id);
        break;
    }

    return deleteApiUrl;
  }


  /**
   * Colour resource, image resource and title produced by getFunctionStyle; all three fields can
   * be changed afterwards through the setters.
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

  /**
   * One entry of the function list from getAllFunctions: a type code that can be passed to
   * jumpToActivity, with its icon and title. It has no setters, so an entry keeps its values after
   * construction.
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
}
