/*
 * Shows one row of feeding statistics per day: the day number on its own line, with a month label
 * in a smaller, coloured font below it. Milk and water amounts, their counts and the total are
 * read from the item's rows by position, index 0 for milk and index 1 for water. Any exception
 * while reading them is printed, and the row keeps whatever text it had.
 */
package com.torvolin.smartfeeder.record.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.statistics.bean.StatisticsDataBean;

import java.util.Calendar;
import java.util.List;

public class RvStatisticsFeedAdapter extends BaseQuickAdapter<StatisticsDataBean, RvStatisticsFeedAdapter.RSDAHolder> {

    /**
     * Looks up the date field and the five amount and count fields of a statistics row once per
     * inflated view.
     */
    public static class RSDAHolder extends BaseViewHolder {

        private TextView tvMonthDay;
        private TextView tvMilkAmount;
        private TextView tvWaterAmount;
        private TextView tvMilkCount;
        private TextView tvWaterCount;
        private TextView tvTotalAmount;

        public RSDAHolder(View view) {
            super(view);
            tvMonthDay = view.findViewById(R.id.tvMonthDay);
            tvMilkAmount = view.findViewById(R.id.tvMilkAmount);
            tvWaterAmount = view.findViewById(R.id.tvWaterAmount);
            tvMilkCount = view.findViewById(R.id.tvMilkCount);
            tvWaterCount = view.findViewById(R.id.tvWaterCount);
            tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
        }

    }

    public RvStatisticsFeedAdapter(@Nullable List<StatisticsDataBean> data) {
        super(R.layout.item_rv_statistics_feed, data);
    }

    @Override
    protected void convert(@NonNull RSDAHolder holder, StatisticsDataBean item) {
        // MONTH is zero-based, hence +1.
        // Epochs are in seconds.
        int month = TimeUtils.getValueByCalendarField(item.getStartEpoch() * 1000L, Calendar.MONTH) + 1;
        int day = TimeUtils.getValueByCalendarField(item.getStartEpoch() * 1000L, Calendar.DAY_OF_MONTH);
        // The day is appended as a line and the month label follows it. Each setFontSize and
        // colour call styles only the span just appended, and the true flag marks the size as sp.
        SpanUtils.with(holder.tvMonthDay)
                .appendLine(String.valueOf(day))
                .setFontSize((int) ResourceUtils.getSp(R.dimen.sizeP5), true)
                .append(StringUtils.getString(R.string.unitMonth_f, month))
                .setForegroundColor(ResourceUtils.getColor(R.color.colorTextMain2))
                .setFontSize((int) ResourceUtils.getSp(R.dimen.sizeS1), true)
                .create();

        // With fewer than two rows, get(1) throws. For example, with one row only the milk amount
        // is set; the remaining fields keep the text from a previous bind.
        try {
            holder.tvMilkAmount.setText(StringUtils.getString(R.string.unit_ML_f, item.getRows().get(0).getAmount()));
            holder.tvWaterAmount.setText(StringUtils.getString(R.string.unit_ML_f, item.getRows().get(1).getAmount()));
            holder.tvMilkCount.setText(StringUtils.getString(R.string.unit_times_f, item.getRows().get(0).getCount()));
            holder.tvWaterCount.setText(StringUtils.getString(R.string.unit_times_f, item.getRows().get(1).getCount()));
            // The total is the milk amount plus the water amount; for example, 120 and 80 give
            // 200.
            holder.tvTotalAmount.setText(StringUtils.getString(R.string.unit_ML_f,
                    item.getRows().get(0).getAmount() + item.getRows().get(1).getAmount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
