/*
 * Binds RecordRowBean rows into list items that show a title derived from the record's data type,
 * a formatted start time, optional content and an optional comment. The constructor's swipeEnable
 * flag picks the item layout and also decides whether each row's SwipeLayout can be swiped. Clicks
 * on clMain and ivDeleteRecord are registered as child clicks, so the owner of the adapter handles
 * them through its child-click listener.
 */
package com.torvolin.smartfeeder.statistics.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

import java.text.DateFormat;
import java.util.List;

public class RvStatisticsNormalAdapter extends BaseQuickAdapter<RecordRowBean, RvStatisticsNormalAdapter.RSNAHolder> {

    private boolean swipeEnable;
    private DateFormat timeFormat;

    public RvStatisticsNormalAdapter(@Nullable List<RecordRowBean> data, DateFormat timeFormat,
                                     boolean swipeEnable) {
        // The swipe flag chooses between two layouts. Both must contain every id RSNAHolder looks
        // up, or the matching holder fields are null and binding fails.
        super(swipeEnable ? R.layout.item_rv_statistics_normal_no_pic : R.layout.item_rv_statistics_normal, data);
        this.swipeEnable = swipeEnable;
        this.timeFormat = timeFormat;
    }

    @Override
    protected void convert(@NonNull RSNAHolder holder, RecordRowBean item) {
        RecordUtils.FunctionStyle functionStyle = RecordUtils.getFunctionStyle(item.getDataType(), 0);
        holder.tvTitle.setText(functionStyle.getTitle());
        // startEpoch is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic. A span of 0 with unit MSEC formats that moment itself, with no offset.
        holder.tvTime.setText(TimeUtils.getString(item.getStartEpoch() * 1000L, timeFormat, 0, TimeConstants.MSEC));

        // 内容
        String recordContent = RecordUtils.getRecordContent(item);
        // Both branches set visibility because holders are recycled: without the VISIBLE branch, a
        // row reused after an empty one would keep its content hidden.
        if (ObjectUtils.isEmpty(recordContent)) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(recordContent);
        }

        if (ObjectUtils.isEmpty(item.getComment())) {
            holder.tvComment.setVisibility(View.GONE);
        } else {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(item.getComment());
        }

        // Set on every bind, since a recycled holder may have come from an adapter state with a
        // different flag.
        holder.slMain.setSwipeEnabled(swipeEnable);
        holder.addOnClickListener(R.id.clMain, R.id.ivDeleteRecord);
    }

    /**
     * Looks up the row views once per inflated item, so convert does not search the view tree on
     * each bind.
     */
    public static class RSNAHolder extends BaseViewHolder {

        public SwipeLayout slMain;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvContent;
        public TextView tvComment;

        public RSNAHolder(View view) {
            super(view);
            slMain = view.findViewById(R.id.slMain);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTime = view.findViewById(R.id.tvTime);
            tvContent = view.findViewById(R.id.tvContent);
            tvComment = view.findViewById(R.id.tvComment);
        }
    }
}
