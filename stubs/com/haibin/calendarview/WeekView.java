package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for the calendar view's week row (com.haibin.calendarview.WeekView): draws the 7 days
 * of the CalendarView's shown week in cells of mItemWidth x mItemHeight. For each draw it calls
 * onPreviewHook() once, then per day: onDrawSelected for the selected day (when it returns true
 * and the day has a scheme, onDrawScheme too), onDrawScheme for other days with a scheme, and
 * onDrawText. The app sets no schemes, so hasScheme is always false. Subclasses (RecordWeekView)
 * override these hooks and use the paints and sizes below; this class draws a filled circle for
 * the selection and the day numbers.
 * A tap selects the day under it; a horizontal swipe moves a week (see CalendarView).
 */
public class WeekView extends View {

    /** Cell size in px, set before onPreviewHook. */
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline of the day numbers within a cell. */
    protected float mTextBaseLine;

    protected final Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CalendarView calendarView;
    private final int touchSlop;
    private float downX;
    private float downY;

    public WeekView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        Paint[] textPaints = {mCurMonthTextPaint, mCurDayTextPaint, mSelectTextPaint, mSchemeTextPaint};
        for (Paint p : textPaints) {
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(textSize);
        }
        mCurMonthTextPaint.setColor(0xFF333333);
        mCurDayTextPaint.setColor(0xFFE75946);
        mSelectTextPaint.setColor(0xFFFFFFFF);
        mSchemeTextPaint.setColor(0xFF333333);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF4A90E2);
        mSchemePaint.setColor(0xFFDDDDDD);
    }

    void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    /** Called once per draw after the cell sizes are set. */
    protected void onPreviewHook() {
    }

    /**
     * Draws the selection of the day whose cell starts at x. Returns whether onDrawScheme should
     * also run for it (when it has a scheme).
     */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        float radius = Math.min(mItemWidth, mItemHeight) / 2.5f;
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, radius, mSelectedPaint);
        return true;
    }

    /** Draws the scheme mark of the day whose cell starts at x. */
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        float radius = Math.min(mItemWidth, mItemHeight) / 2.5f;
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, radius, mSchemePaint);
    }

    /** Draws the day number of the day whose cell starts at x. */
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        Paint paint = isSelected ? mSelectTextPaint
                : calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint;
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (calendarView == null) {
            return;
        }
        int left = getPaddingLeft();
        mItemWidth = (getWidth() - left - getPaddingRight()) / 7;
        mItemHeight = getHeight();
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
        onPreviewHook();
        Calendar selected = calendarView.getSelectedCalendar();
        Calendar[] week = calendarView.getShownWeek();
        for (int i = 0; i < week.length; i++) {
            Calendar day = week[i];
            int x = left + i * mItemWidth;
            boolean isSelected = day.equals(selected);
            // No schemes are set by the app.
            boolean hasScheme = false;
            if (isSelected) {
                boolean drawScheme = onDrawSelected(canvas, day, x, hasScheme);
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, day, x);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, day, x);
            }
            onDrawText(canvas, day, x, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (calendarView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(dy)) {
                    calendarView.onWeekSwiped(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    int cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
                    if (cell > 0) {
                        int index = (int) ((event.getX() - getPaddingLeft()) / cell);
                        if (index >= 0 && index < 7) {
                            calendarView.onDayClicked(calendarView.getShownWeek()[index]);
                        }
                    }
                    performClick();
                }
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
