package com.haibin.calendarview;

import java.io.Serializable;

/**
 * Stand-in for the calendar view's day bean (com.haibin.calendarview.Calendar): one day, month
 * 1-12, with its local midnight in milliseconds and whether it is today.
 */
public class Calendar implements Serializable, Comparable<Calendar> {

    /**
     * Only year, month, day and the today flag are kept; the library's day bean also carries
     * scheme and lunar data, which this stub lacks.
     */
    private int year;
    private int month;
    private int day;
    private boolean currentDay;

    public Calendar() {
    }

    /** The day year-month-day (month 1-12); currentDay is set from the device clock. */
    static Calendar of(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        Calendar cal = new Calendar();
        cal.year = c.get(java.util.Calendar.YEAR);
        cal.month = c.get(java.util.Calendar.MONTH) + 1;
        cal.day = c.get(java.util.Calendar.DAY_OF_MONTH);
        java.util.Calendar now = java.util.Calendar.getInstance();
        cal.currentDay = cal.year == now.get(java.util.Calendar.YEAR)
                && cal.month == now.get(java.util.Calendar.MONTH) + 1
                && cal.day == now.get(java.util.Calendar.DAY_OF_MONTH);
        return cal;
    }

    static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return of(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** This day moved by the given number of days. */
    Calendar plusDays(int days) {
        return of(year, month, day + days);
    }

    /** 0 for Sunday to 6 for Saturday. */
    int getWeekIndex() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** Month 1-12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /** Local midnight at the start of this day, in milliseconds. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Override
    public int compareTo(Calendar other) {
        return Long.compare(getTimeInMillis(), other.getTimeInMillis());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
