/*
 * Marker shown above a tapped point on the statistics chart for every type except grow-up.
 * refreshContent writes the value with its unit into the layout's text view and posts an
 * EventLinePointCheck through EventBus when the selected x differs from the previous one.
 * getOffset places the marker centered 10 dp above the point.
 */
package com.torvolin.smartfeeder.record.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.home.Events;
import com.torvolin.smartfeeder.home.utils.RecordUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 喂养统计首页 折线图  点击圆点后
 */

public class RecordStatisticsChartMarkerView extends MarkerView {
    private TextView mTextView;
    private int dataType;
    private Entry preEntry;
    /**
     * A single instance is reused for every post with its entry overwritten, so a subscriber that
     * keeps it will see the entry change.
     */
    private Events.EventLinePointCheck eventLinePointCheck;

    public RecordStatisticsChartMarkerView(Context context, int dataType) {
        super(context, R.layout.layout_statistics_chart_marker);
        eventLinePointCheck = new Events.EventLinePointCheck();
        this.dataType = dataType;
        mTextView = findViewById(R.id.textViewCapacity);
    }

    public RecordStatisticsChartMarkerView(Context context) {
        this(context, RecordUtils.TYPE_FEED);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void refreshContent(Entry e, Highlight highlight) {
        //获取单位
        String strUnit = RecordUtils.getChartValueUnit(dataType);
        // Sleep shows one decimal place, while other types round half up, so 2.5 becomes 3 and 2.4
        // becomes 2.
        String str = dataType == RecordUtils.TYPE_SLEEP ? String.valueOf(
                FormatUtils.getPointerFloat(e.getY(),
                        1)) : String.valueOf((int) (e.getY() + 0.5f));
        mTextView.setText(str + strUnit);
        // 选中点变化时通知
        if (ObjectUtils.isEmpty(preEntry)) {
            preEntry = e;
            eventLinePointCheck.entry = e;
            EventBus.getDefault().post(eventLinePointCheck);
        } else if (preEntry.getX() != e.getX()) {
            preEntry = e;
            eventLinePointCheck.entry = e;
            EventBus.getDefault().post(eventLinePointCheck);
        }
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height plus 10 dp, so it
        // sits centered above the point.
        return new MPPointF(-(getWidth() >> 1), -getHeight() - ConvertUtils.dp2px(10));
    }
}
