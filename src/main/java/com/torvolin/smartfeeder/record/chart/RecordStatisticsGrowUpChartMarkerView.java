/*
 * Marker for the grow-up chart. refreshContent formats the tapped y value with R.string.unitCM_f
 * for growUpType 1 or 3 and with R.string.unitKG_f for any other value. getOffset places the
 * marker centered 10 dp above the point.
 */
package com.torvolin.smartfeeder.record.chart;

import android.content.Context;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.torvolin.smartfeeder.R;

public class RecordStatisticsGrowUpChartMarkerView extends MarkerView {
    private TextView mTextView;
    private int growUpType;

    public RecordStatisticsGrowUpChartMarkerView(Context context, int growUpType) {
        super(context, R.layout.layout_statistics_chart_marker);
        this.growUpType = growUpType;
        mTextView = findViewById(R.id.textViewCapacity);
    }

    public RecordStatisticsGrowUpChartMarkerView(Context context) {
        // Defaults to growUpType 1, which takes the same unitCM_f branch as 3.
        this(context, 1);
    }

    /**
     * The new type applies from the next refreshContent call; text already shown is not redone.
     */
    public void setGrowUpType(int growUpType) {
        this.growUpType = growUpType;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {


        // Only 1 and 3 use unitCM_f; 2 and every other value fall through to unitKG_f.
        switch (growUpType) {
            case 1:
            case 3:
                mTextView.setText(StringUtils.getString(R.string.unitCM_f
                        , e.getY()));
                break;
            default:

                mTextView.setText(StringUtils.getString(R.string.unitKG_f
                        , e.getY()));
                break;
        }

    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its height plus 10 dp, matching the
        // other statistics marker.
        return new MPPointF(-(getWidth() >> 1), -getHeight() - ConvertUtils.dp2px(10));
    }
}
