/*
 * Week-row renderer for the haibin calendar. onPreviewHook sizes a circle radius from the cell
 * dimensions, then selected and scheme days get a filled circle behind their number. onDrawText
 * picks a text paint per day: selected days use the select paint, and scheme days use the scheme
 * paint unless they are today. Unmarked days from the end of today onward get the disabled color,
 * and earlier ones get the primary color, while the current day keeps its own paint.
 */
package com.torvolin.smartfeeder.record.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.Keep;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

@Keep//For obfuscation
public class RecordWeekView extends WeekView {
    private int mRadius;

    public RecordWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // The radius is the smaller cell side divided by 2.5, so a 100x80 cell gives 80 / 2.5 = 32
        // px; it is set here so both circle-drawing callbacks below share it.
        mRadius = (int) (Math.min(mItemWidth, mItemHeight) / 2.5f);
        mSchemePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        // Returning false tells WeekView not to go on to onDrawScheme for a selected day, so only
        // the selected circle is drawn.
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx, mTextBaseLine, calendar.isCurrentDay() ? mCurDayTextPaint : mSchemeTextPaint);
        } else {
            // 今天之后的日期显示为不可用颜色
            if (calendar.getTimeInMillis() >= MyTimeUtils.getTodayHourLastMills()) {
                // mCurMonthTextPaint is shared across days, so its color is reset on every call;
                // without the else branch a disabled color would carry over to the next day drawn.
                mCurMonthTextPaint.setColor(ResourceUtils.getColor(R.color.colorDisable));
            } else {
                mCurMonthTextPaint.setColor(ResourceUtils.getColor(R.color.colorPrimary));
            }
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
        }
    }
}
