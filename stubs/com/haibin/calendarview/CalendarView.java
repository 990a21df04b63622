package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the calendar view (com.haibin.calendarview.CalendarView): a plain week strip. It
 * holds one WeekView, of the class named by the XML attribute app:week_view (a subclass such as
 * record.calendar.RecordWeekView, built with its (Context) constructor) or a plain WeekView, which
 * draws the 7 days (Sunday first) of the week of the selected day.
 * <ul>
 * <li>The selection starts at today; setRange limits it (a selection outside is moved into the
 * range).</li>
 * <li>scrollToCurrent()/scrollToCalendar(...) select a day of the range and call
 * OnCalendarSelectListener.onCalendarSelect(day, false); days outside the range are ignored.</li>
 * <li>Tapping a day selects it (onCalendarSelect(day, true)) or, outside the range, calls
 * onCalendarOutOfRange(day). Swiping the strip left or right moves to the next or previous week,
 * selecting the same weekday, kept within the range (onCalendarSelect(day, false)).</li>
 * </ul>
 * XML attributes read (res-auto, declared in res/values/attrs_stubs.xml): week_view (class name),
 * calendar_height (dimension, default 46dp), selected_theme_color, selected_text_color,
 * current_day_text_color (colours).
 */
public class CalendarView extends FrameLayout {

    /** Told about selections. */
    public interface OnCalendarSelectListener {

        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final WeekView weekView;
    private Calendar selected = Calendar.today();
    private Calendar minRange = Calendar.of(1971, 1, 1);
    private Calendar maxRange = Calendar.of(2055, 12, 31);
    private OnCalendarSelectListener selectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String weekViewClass = attrs == null ? null : readString(context, attrs, "week_view");
        weekView = createWeekView(context, weekViewClass);
        weekView.setCalendarView(this);
        if (attrs != null) {
            int color = readColor(context, attrs, "selected_theme_color");
            if (color != 0) {
                weekView.mSelectedPaint.setColor(color);
            }
            color = readColor(context, attrs, "selected_text_color");
            if (color != 0) {
                weekView.mSelectTextPaint.setColor(color);
            }
            color = readColor(context, attrs, "current_day_text_color");
            if (color != 0) {
                weekView.mCurDayTextPaint.setColor(color);
            }
        }
        int height = attrs == null ? 0 : readDimension(context, attrs, "calendar_height");
        if (height <= 0) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,
                    getResources().getDisplayMetrics());
        }
        addView(weekView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private static WeekView createWeekView(Context context, String className) {
        if (className != null && className.length() > 0) {
            try {
                Class<?> cls = Class.forName(className, true, context.getClassLoader());
                return (WeekView) cls.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new IllegalArgumentException("week_view " + className + " cannot be built", e);
            }
        }
        return new WeekView(context);
    }

    // ---- attributes (looked up by name in the app's res-auto namespace) ----

    private static int attrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    private static TypedArray obtain(Context context, AttributeSet attrs, String name) {
        int id = attrId(context, name);
        if (id == 0) {
            return null;
        }
        return context.obtainStyledAttributes(attrs, new int[]{id});
    }

    private static String readString(Context context, AttributeSet attrs, String name) {
        TypedArray a = obtain(context, attrs, name);
        if (a == null) {
            return null;
        }
        try {
            return a.getString(0);
        } finally {
            a.recycle();
        }
    }

    private static int readColor(Context context, AttributeSet attrs, String name) {
        TypedArray a = obtain(context, attrs, name);
        if (a == null) {
            return 0;
        }
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    private static int readDimension(Context context, AttributeSet attrs, String name) {
        TypedArray a = obtain(context, attrs, name);
        if (a == null) {
            return 0;
        }
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    // ---- API used by the app ----

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    /** Limits the selectable days (months 1-12, both ends included). */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minRange = Calendar.of(minYear, minMonth, minDay);
        maxRange = Calendar.of(maxYear, maxMonth, maxDay);
        if (selected.compareTo(minRange) < 0) {
            selected = minRange;
        } else if (selected.compareTo(maxRange) > 0) {
            selected = maxRange;
        }
        weekView.invalidate();
    }

    public Calendar getMaxRangeCalendar() {
        return maxRange;
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Selects today, when it is within the range. */
    public void scrollToCurrent() {
        selectFromCode(Calendar.today());
    }

    /** Selects that day (month 1-12), when it is within the range. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        selectFromCode(Calendar.of(year, month, day));
    }

    private void selectFromCode(Calendar calendar) {
        if (!isInRange(calendar)) {
            return;
        }
        selected = calendar;
        weekView.invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
    }

    // ---- called by the WeekView ----

    boolean isInRange(Calendar calendar) {
        return calendar.compareTo(minRange) >= 0 && calendar.compareTo(maxRange) <= 0;
    }

    /** The 7 days, Sunday first, of the selected day's week. */
    Calendar[] getShownWeek() {
        Calendar first = selected.plusDays(-selected.getWeekIndex());
        Calendar[] week = new Calendar[7];
        for (int i = 0; i < 7; i++) {
            week[i] = first.plusDays(i);
        }
        return week;
    }

    void onDayClicked(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        selected = calendar;
        weekView.invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, true);
        }
    }

    /** Moves the selection by weeks (+1 next, -1 previous), kept within the range. */
    void onWeekSwiped(int weeks) {
        Calendar target = selected.plusDays(7 * weeks);
        if (target.compareTo(minRange) < 0) {
            target = minRange;
        } else if (target.compareTo(maxRange) > 0) {
            target = maxRange;
        }
        if (target.equals(selected)) {
            return;
        }
        selectFromCode(target);
    }
}
