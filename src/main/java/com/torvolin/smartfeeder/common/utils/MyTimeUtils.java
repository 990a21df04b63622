package com.torvolin.smartfeeder.common.utils;

import com.blankj.utilcode.util.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date patterns of the app (handed to blankj TimeUtils) and day arithmetic in local time.
 */
public final class MyTimeUtils {
    public static final DateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final DateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final DateFormat ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /** Parses the unpadded "y-M-d-H-m-s" strings that ChooseTimeDialog joins from its wheels. */
    public static final DateFormat ymdhmsDevolep = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
    public static final DateFormat mdSlash = new SimpleDateFormat("MM/dd", Locale.getDefault());
    /** Month name, e.g. "March": the %1$s of R.string.record_month_year_f ("%1$s %2$d"). */
    public static final DateFormat mmCN = new SimpleDateFormat("MMMM", Locale.getDefault());
    /** Short month and day, e.g. "Mar 5": both ends of R.string.record_month_day2month_day_year_f. */
    public static final DateFormat mmddCN = new SimpleDateFormat("MMM d", Locale.getDefault());

    /**
     * Local midnight of a fixed day, the base that time-of-day offsets (HH:mm pickers) are added to.
     */
    public static final long FINAL_DAY_MILLS = getTimeMillsByYMD(2000, 1, 1);

    private MyTimeUtils() {
    }

    /**
     * Parses time text in the given format; empty or unreadable text gives the current time.
     */
    public static long getMills(String time, DateFormat format) {
        if (time == null || time.length() == 0) {
            return TimeUtils.getNowMills();
        }
        long mills = TimeUtils.string2Millis(time, format);
        return mills == -1 ? TimeUtils.getNowMills() : mills;
    }

    /**
     * Local midnight of the given day; month is 1-based.
     */
    public static long getTimeMillsByYMD(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Today's local midnight.
     */
    public static long getTodayHour0Min0Msec0() {
        int[] ymd = getTodayYMD();
        return getTimeMillsByYMD(ymd[0], ymd[1], ymd[2]);
    }

    /**
     * Today's last millisecond (23:59:59.999).
     */
    public static long getTodayHourLastMills() {
        return getTodayHour0Min0Msec0() + 86400000L - 1;
    }

    /**
     * Today as {year, month (1-based), day}.
     */
    public static int[] getTodayYMD() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Whether mills falls on the local day that starts at dayStartMills.
     */
    public static boolean isInThisDay(long mills, long dayStartMills) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dayStartMills);
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(mills);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
