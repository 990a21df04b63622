/*
 * Shows a bottom-sheet picker with year, month, day, hour and minute wheels that keeps the chosen
 * moment between a start and an end bound and returns it in milliseconds on confirm. A show call
 * stores the pattern and bounds, derives the calendar fields of each bound, clamps the current
 * time, builds every wheel list from coarsest to finest and positions each wheel. onItemSelected
 * then rebuilds only the lists finer than the wheel that moved. The selection lives in the curNow
 * fields, which getCurTime turns into a timestamp. In "HH:mm" mode the date wheels are hidden and
 * times go in and out as offsets from MyTimeUtils.FINAL_DAY_MILLS.
 */
package com.torvolin.smartfeeder.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChooseTimeDialog extends BottomSheetDialog implements WheelPicker.OnItemSelectedListener {
    /**
     * Allowed values for each wheel under the current selection, rebuilt by the get*Data methods;
     * wheel positions index into these lists.
     */
    private List<Integer> yearList = new ArrayList<>();
    private List<Integer> monthList = new ArrayList<>();
    private List<Integer> dayList = new ArrayList<>();
    private List<Integer> hourList = new ArrayList<>();
    private List<Integer> minuteList = new ArrayList<>();

    /**
     * Containers around the wheels, shown or hidden by initData according to the pattern.
     */
    private LinearLayout llYearContent;
    private LinearLayout llMonthContent;
    private LinearLayout llDayContent;
    private LinearLayout llHourContent;
    private LinearLayout llMinuteContent;

    private WheelPicker wpYear;
    private WheelPicker wpMonth;
    private WheelPicker wpDay;
    private WheelPicker wpHour;
    private WheelPicker wpMinute;

    /**
     * Only "yyyy-MM-dd" and "HH:mm" change the layout, and only "HH:mm" changes what getCurTime
     * returns.
     */
    private String timeType;
    private TimeChooseCallback timeChooseCallback;
    private long startMills;//开始时间戳
    private long endMills;// 结束时间戳
    private long curMills;//当前时间戳
    /**
     * Calendar fields of the range bounds and of the current selection; months here run 1 to 12,
     * unlike Calendar.MONTH.
     */
    private int startYear;
    private int curNowYear;
    private int endYear;
    private int startMonth;
    private int curNowMonth;
    private int endMonth;
    private int startDay;
    private int curNowDay;
    private int endDay;
    private int startHour;
    private int curNowHour;
    private int endHour;
    private int startMin;
    private int curNowMin;
    private int endMin;


    /**
     * init runs once here, so the views exist before any show call; a null callback just makes
     * confirm dismiss.
     */
    public ChooseTimeDialog(Context context, TimeChooseCallback timeChooseCallback) {
        super(context);
        this.timeChooseCallback = timeChooseCallback;
        init();
    }

    //pattern 日期样式  curTimeMills 相对于当天0点的偏移量
    public void show(String pattern, long curTimeMills) {
        // The end bound is exactly 86,400,000 ms (24 hours) after the start, and getCurTime
        // subtracts the same FINAL_DAY_MILLS in "HH:mm" mode, so an offset passed in comes back as
        // an offset.
        show(pattern, curTimeMills + MyTimeUtils.FINAL_DAY_MILLS, MyTimeUtils.FINAL_DAY_MILLS, MyTimeUtils.FINAL_DAY_MILLS + 86400000L);
    }

    public void show(String pattern, long curTimeMills, long startTimeTimeMills, long endTimeMills) {
        timeType = pattern;
        curMills = curTimeMills;
        startMills = startTimeTimeMills;
        endMills = endTimeMills;
        // initData must run before show so the wheels already hold their lists and positions when
        // the sheet appears.
        initData();
        show();
    }

    private void init() {
        View view = getLayoutInflater().inflate(R.layout.dialog_comm_time_pick, null, false);
        llYearContent = view.findViewById(R.id.llYearContent);
        llMonthContent = view.findViewById(R.id.llMonthContent);
        llDayContent = view.findViewById(R.id.llDayContent);
        llHourContent = view.findViewById(R.id.llHourContent);
        llMinuteContent = view.findViewById(R.id.llMinuteContent);
        wpYear = view.findViewById(R.id.year);
        wpMonth = view.findViewById(R.id.month);
        wpDay = view.findViewById(R.id.day);
        wpHour = view.findViewById(R.id.hour);
        wpMinute = view.findViewById(R.id.minute);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm reads the selection through getCurTime before dismissing; cancel never calls the
        // callback.
        view.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ObjectUtils.isNotEmpty(timeChooseCallback)) {
                    timeChooseCallback.onChoose(getCurTime());
                }
                dismiss();
            }
        });
        // The dialog listens to all five wheels and tells them apart by reference in
        // onItemSelected.
        wpYear.setOnItemSelectedListener(this);
        wpMonth.setOnItemSelectedListener(this);
        wpDay.setOnItemSelectedListener(this);
        wpHour.setOnItemSelectedListener(this);
        wpMinute.setOnItemSelectedListener(this);
        setContentView(view);
    }

    private void initData() {
        startYear = TimeUtils.getValueByCalendarField(startMills, Calendar.YEAR);
        endYear = TimeUtils.getValueByCalendarField(endMills, Calendar.YEAR);

        startMonth = TimeUtils.getValueByCalendarField(startMills, Calendar.MONTH) + 1;
        endMonth = TimeUtils.getValueByCalendarField(endMills, Calendar.MONTH) + 1;

        startDay = TimeUtils.getValueByCalendarField(startMills, Calendar.DATE);
        endDay = TimeUtils.getValueByCalendarField(endMills, Calendar.DATE);

        startHour = TimeUtils.getValueByCalendarField(startMills, Calendar.HOUR_OF_DAY);
        endHour = TimeUtils.getValueByCalendarField(endMills, Calendar.HOUR_OF_DAY);

        startMin = TimeUtils.getValueByCalendarField(startMills, Calendar.MINUTE);
        endMin = TimeUtils.getValueByCalendarField(endMills, Calendar.MINUTE);


        //初始化各个item
        if(curMills > endMills || curMills < startMills) {
            curMills = endMills;
        }
        // Any other pattern leaves visibility and padding as the layout or a previous show left
        // them.
        if (TextUtils.equals(timeType, "yyyy-MM-dd")) {
            llHourContent.setVisibility(View.GONE);
            llMinuteContent.setVisibility(View.GONE);
            llYearContent.setVisibility(View.VISIBLE);
            llMonthContent.setVisibility(View.VISIBLE);
            llDayContent.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int pad = ConvertUtils.dp2px(24);
            llYearContent.setLayoutParams(layoutParams);
            llMonthContent.setLayoutParams(layoutParams);
            llDayContent.setLayoutParams(layoutParams);
            wpYear.setPadding(pad, 0, pad, 0);
            wpMonth.setPadding(pad, 0, pad, 0);
            wpDay.setPadding(pad, 0, pad, 0);
        } else if (TextUtils.equals(timeType, "HH:mm")) {
            llYearContent.setVisibility(View.GONE);
            llMonthContent.setVisibility(View.GONE);
            llDayContent.setVisibility(View.GONE);
            llHourContent.setVisibility(View.VISIBLE);
            llMinuteContent.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int pad = ConvertUtils.dp2px(24);
            llHourContent.setLayoutParams(layoutParams);
            llMinuteContent.setLayoutParams(layoutParams);
            wpHour.setPadding(pad, 0, pad, 0);
            wpMinute.setPadding(pad, 0, pad, 0);
        }
        //设置开始时间
        curNowYear = TimeUtils.getValueByCalendarField(curMills, Calendar.YEAR);
        curNowMonth = TimeUtils.getValueByCalendarField(curMills, Calendar.MONTH) + 1;
        curNowDay = TimeUtils.getValueByCalendarField(curMills, Calendar.DATE);
        curNowHour = TimeUtils.getValueByCalendarField(curMills, Calendar.HOUR_OF_DAY);
        curNowMin = TimeUtils.getValueByCalendarField(curMills, Calendar.MINUTE);
        // Lists are built year first because each finer list's bounds depend on the current values
        // of all coarser fields.
        getTimeData();

        wpYear.setSelectedItemPosition(yearList.indexOf(curNowYear), false);
        wpMonth.setSelectedItemPosition(monthList.indexOf(curNowMonth), false);
        wpDay.setSelectedItemPosition(dayList.indexOf(curNowDay), false);
        wpHour.setSelectedItemPosition(hourList.indexOf(curNowHour), false);
        wpMinute.setSelectedItemPosition(minuteList.indexOf(curNowMin), false);
    }

    /**
     * A changed wheel rebuilds only the finer lists, in order, and after each rebuild reads that
     * wheel's reported position back into its curNow field, because the next list's bounds depend
     * on it. E.g. with a range starting on day 15, moving the month wheel back to the start month
     * in the start year shrinks dayList to 15 and up. Any picker other than the first four is
     * treated as the minute wheel.
     */
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if(picker == wpYear) { //如果是年份发生变化 需要动态更新月份 天 以及时分
            curNowYear = yearList.get(position);
            getMonthData();
            int curNowMonthPos = wpMonth.getCurrentItemPosition();
            // curNowMonth must be updated before getDayData, since the day bounds and the month
            // length come from it.
            curNowMonth = monthList.get(curNowMonthPos);
            getDayData();
            int curNowDayPos = wpDay.getCurrentItemPosition();
            curNowDay = dayList.get(curNowDayPos);
            getHourData();
            int curNowHourPos = wpHour.getCurrentItemPosition();
            curNowHour = hourList.get(curNowHourPos);
            getMinuteData();
            int curNowMinPos = wpMinute.getCurrentItemPosition();
            curNowMin = minuteList.get(curNowMinPos);
        } else if(picker == wpMonth) { //如果是月份发生变化 需要动态更新天 还有时分
            curNowMonth = monthList.get(position);
            getDayData();
            int curNowDayPos = wpDay.getCurrentItemPosition();
            curNowDay = dayList.get(curNowDayPos);
            getHourData();
            int curNowHourPos = wpHour.getCurrentItemPosition();
            curNowHour = hourList.get(curNowHourPos);
            getMinuteData();
            int curNowMinPos = wpMinute.getCurrentItemPosition();
            curNowMin = minuteList.get(curNowMinPos);
        } else if (picker == wpDay) { // 如果是天发生变化 那么就需要动态更新 时分信息
            curNowDay = dayList.get(position);
            getHourData();
            int curNowHourPos = wpHour.getCurrentItemPosition();
            curNowHour = hourList.get(curNowHourPos);
            getMinuteData();
            int curNowMinPos = wpMinute.getCurrentItemPosition();
            curNowMin = minuteList.get(curNowMinPos);
        } else if (picker == wpHour) { //如果是小时发生变化 就需要动态更新 分钟信息
            curNowHour = hourList.get(position);
            getMinuteData();
            int curNowMinPos = wpMinute.getCurrentItemPosition();
            curNowMin = minuteList.get(curNowMinPos);
        } else {
            curNowMin = minuteList.get(position);
        }
    }

    /**
     * 获取时间数据
     */
    private void getTimeData() {
        getYearData();
        getMonthData();
        getDayData();
        getHourData();
        getMinuteData();
    }

    /**
     * The range is inclusive, so a range inside one year gives a single entry.
     */
    private void getYearData() {
        yearList = new ArrayList<>();
        for (int i = startYear; i <= endYear; i++) {
            yearList.add(i);
        }
        wpYear.setData(yearList);
    }

    private void getMonthData() {
        int start = 1;
        int end = 12;
        // In the start year the months begin at startMonth and in the end year they stop at
        // endMonth; because of the else-if, a single-year range would only get its start, which
        // the next block corrects by taking both bounds. E.g. start month 3 and end month 5 in one
        // year give 3, 4, 5.
        if(curNowYear == startYear) {
            start = startMonth;
        } else if (curNowYear == endYear) {
            end = endMonth;
        }

        if(startYear == endYear) {
            start = startMonth;
            end = endMonth;
        }
        monthList.clear();
        for (int i = start; i <= end; i++) {
            monthList.add(i);
        }
        wpMonth.setData(monthList);
    }

    private void getDayData() {
        int start = 1;
        // The upper bound is the real length of the selected month, so a leap-year February offers
        // 29 days.
        int end = getMaxDayByYearMonth();
        if(curNowYear == startYear && curNowMonth == startMonth) {
            start = TimeUtils.getValueByCalendarField(startMills, Calendar.DATE);
        } else if(curNowYear == endYear && curNowMonth == endMonth) {
            end = TimeUtils.getValueByCalendarField(endMills, Calendar.DATE);
        }

        // Same single-month correction as in getMonthData: both bounds come from the range.
        if(startYear == endYear && startMonth == endMonth) {
            start = TimeUtils.getValueByCalendarField(startMills, Calendar.DATE);
            end = TimeUtils.getValueByCalendarField(endMills, Calendar.DATE);
        }
        dayList.clear();
        for (int i = start; i <= end; i++) {
            dayList.add(i);
        }
        wpDay.setData(dayList);
    }

    private void getHourData() {
        int start = 0;
        int end = 23;
        // Hours run 0 to 23 except on the start day, which begins at its start hour, or the end
        // day, which stops at its end hour; a range within one day takes both bounds.
        if(curNowYear == startYear && curNowMonth == startMonth && curNowDay == startDay) {
            start = TimeUtils.getValueByCalendarField(startMills, Calendar.HOUR_OF_DAY);
        } else if(curNowYear == endYear && curNowMonth == endMonth && curNowDay == endDay) {
            end = TimeUtils.getValueByCalendarField(endMills, Calendar.HOUR_OF_DAY);
        }

        if(startYear == endYear && startMonth == endMonth && startDay == endDay) {
            start = TimeUtils.getValueByCalendarField(startMills, Calendar.HOUR_OF_DAY);
            end = TimeUtils.getValueByCalendarField(endMills, Calendar.HOUR_OF_DAY);
        }
        hourList.clear();
        for (int i = start; i <= end; i++) {
            hourList.add(i);
        }
        wpHour.setData(hourList);
    }

    private void getMinuteData() {
        int start = 0;
        int end = 59;

        // These are two independent ifs, so when the selected hour is both the start and the end
        // hour both bounds apply; e.g. a range from 10:20 to 10:40 gives minutes 20 to 40.
        if(curNowYear == startYear && curNowMonth == startMonth && curNowDay == startDay && curNowHour == startHour) {
            start = TimeUtils.getValueByCalendarField(startMills, Calendar.MINUTE);
        }
        if(curNowYear == endYear && curNowMonth == endMonth && curNowDay == endDay && curNowHour == endHour) {
            end = TimeUtils.getValueByCalendarField(endMills, Calendar.MINUTE);
        }

        if(startYear == endYear && startMonth == endMonth && startDay == endDay && startHour == endHour) {
            start = TimeUtils.getValueByCalendarField(startMills, Calendar.MINUTE);
            end = TimeUtils.getValueByCalendarField(endMills, Calendar.MINUTE);
        }
        minuteList.clear();
        for (int i = start; i <= end; i++) {
            minuteList.add(i);
        }
        wpMinute.setData(minuteList);
    }

    /**
     * 更根据年月获取最大值
     */
    private int getMaxDayByYearMonth() {
        // clear resets every field, so the day is 1 and no day left over from the current date can
        // roll the calendar into the next month (31 plus April would give May); e.g. month 4 then
        // yields 30.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, curNowYear);
        calendar.set(Calendar.MONTH, curNowMonth - 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * 获取当前选中的时间 如果是HH:mm 返回的是凌晨0点基础上的时间偏移量
     */
    public long getCurTime() {
        // Seconds are fixed at 00 and the string is parsed with MyTimeUtils.ymdhmsDevolep; in
        // "HH:mm" mode the hidden date wheels still supply the date, and subtracting
        // FINAL_DAY_MILLS turns the moment back into the offset form that show(String, long)
        // takes.
        String timeStr = curNowYear + "-" + curNowMonth + "-" + curNowDay + "-" + curNowHour + "-" + curNowMin + "-" + "00";
        if(TextUtils.equals(timeType, "HH:mm")) {
            return TimeUtils.getMillis(timeStr, MyTimeUtils.ymdhmsDevolep, 0L, 1) - MyTimeUtils.FINAL_DAY_MILLS;
        }
        return TimeUtils.getMillis(timeStr, MyTimeUtils.ymdhmsDevolep, 0L, 1);
    }

    /**
     * Receives getCurTime's result when the user confirms.
     */
    public interface TimeChooseCallback {
        void onChoose(long timeMills);
    }
}
