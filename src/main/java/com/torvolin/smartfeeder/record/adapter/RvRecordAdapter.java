/*
 * Binds feeding records into a list, one row per top-level record, with an expandable block of
 * child rows when the record has items. convert fills in the type label, start time, amount,
 * duration and comment, then hands the same holder to helpers that set swipe, the expand arrow,
 * row clicks and the child rows. Rows that have children cannot be swiped or deleted as a whole;
 * rows without children and every child row open a delete confirmation. A confirmed delete sends a
 * DELETE request, then either removes the row here or asks the owning RecordFragment to reload.
 * Expanded state is kept on each RecordRowBean so a recycled view restores it on rebind.
 */
package com.torvolin.smartfeeder.record.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.AnimatorUtils;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.RecordFragment;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

import java.util.Collections;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class RvRecordAdapter extends BaseQuickAdapter<RecordRowBean, RvRecordAdapter.RRAHolder> {

    /**
     * Looks up each view of the parent row once per inflated item: the swipe container, the
     * clickable body, the expand arrow, the delete button, the text fields and the expandable
     * child area.
     */
    public static class RRAHolder extends BaseViewHolder {

        private SwipeLayout slMain;
        private ConstraintLayout clMain;
        private ImageView ivRecordType;
        private ImageView ivExpand;
        private ImageView ivDeleteRecord;
        private TextView tvRecordType;
        private TextView tvRecordStartTime;
        private TextView tvRecordDuration;
        private TextView tvRecordCapacity;
        private TextView tvComment;
        private ExpandableLayout elChild;
        private LinearLayout llContent;

        public RRAHolder(View view) {
            super(view);

            slMain = view.findViewById(R.id.slMain);
            clMain = view.findViewById(R.id.clMain);
            ivRecordType = view.findViewById(R.id.ivRecordType);
            ivExpand = view.findViewById(R.id.ivExpand);
            ivDeleteRecord = view.findViewById(R.id.ivDeleteRecord);
            tvRecordType = view.findViewById(R.id.tvRecordType);
            tvRecordStartTime = view.findViewById(R.id.tvRecordStartTime);
            tvRecordDuration = view.findViewById(R.id.tvRecordDuration);
            tvRecordCapacity = view.findViewById(R.id.tvRecordCapacity);
            tvComment = view.findViewById(R.id.tvComment);
            elChild = view.findViewById(R.id.elChild);
            llContent = view.findViewById(R.id.llContent);
        }
    }

    /**
     * Owning screen, asked to refresh its header or reload every record after a successful delete.
     */
    private RecordFragment recordFragment;

    public RvRecordAdapter(@Nullable List<RecordRowBean> data, RecordFragment recordFragment) {
        super(R.layout.item_rv_record, data);
        this.recordFragment = recordFragment;
    }

    @Override
    protected void convert(@NonNull RRAHolder holder, RecordRowBean item) {
        // Only the first data row gets the top margin; adapter positions count header views, so
        // with one header, position 1 is data index 0. The else branch resets the margin because a
        // recycled view keeps the layout params from its earlier bind.
        if (holder.getAdapterPosition() - getHeaderLayoutCount() == 0) {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.marginNormal));
        } else {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
        }

        // Any record type other than milk is shown with the water icon and label.
        if (item.getRecordType() == FuncConstance.FEED_TYPE_MILK) {
            holder.ivRecordType.setImageResource(R.drawable.record_milk);
            holder.tvRecordType.setText(R.string.record_milk);
        } else {
            holder.ivRecordType.setImageResource(R.drawable.record_water);
            holder.tvRecordType.setText(R.string.record_water);
        }

        // The suffix is appended after setText, which resets the label on every bind, so a
        // recycled view never repeats the suffix.
        if (item.isManual()) {
            holder.tvRecordType.append(ResourceUtils.getString(R.string.record_by_manual));
        }

        if (ObjectUtils.isEmpty(item.getComment())) {
            holder.tvComment.setVisibility(View.GONE);
        } else {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(item.getComment());
        }
        // Start epoch is in seconds; the 1000L factor makes the millisecond product long. With a
        // zero time span the formatted value is the start time itself.
        holder.tvRecordStartTime.setText(TimeUtils.getString(item.getStartEpoch() * 1000L, MyTimeUtils.hm, 0, 1));
        holder.tvRecordCapacity.setText(StringUtils.getString(R.string.unit_ML_f, item.getAmount()));
        // Restored without animation so a recycled view snaps straight to the state stored on the
        // bean.
        holder.elChild.setExpanded(item.isExpand(), false);

        setDuration(holder.tvRecordDuration, item);
        setSlMain(holder, item);
        setIvExpand(holder, item);
        setClMainClick(holder, item);
        initChildRecord(holder.llContent, item.getItems(), holder);
    }

    /**
     * Grouped records cannot be swiped open, and their delete listener is cleared so a recycled
     * view keeps no stale one. The position is read when the click happens, not when binding, so
     * it stays right after rows move; -1 marks the top-level record rather than a child.
     */
    private void setSlMain(RRAHolder holder, RecordRowBean item) {
        if (ObjectUtils.isNotEmpty(item.getItems())) {
            holder.slMain.setSwipeEnabled(false);
            holder.ivDeleteRecord.setOnClickListener(null);
        } else {
            holder.slMain.setSwipeEnabled(true);
            holder.ivDeleteRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRecord(holder.getAdapterPosition() - getHeaderLayoutCount(), -1);
                }
            });
        }
    }

    /**
     * The arrow points one way when expanded (0 degrees) and is turned 180 degrees when collapsed;
     * it is hidden when there are no children to show.
     */
    private void setIvExpand(RRAHolder holder, RecordRowBean item) {
        if (ObjectUtils.isNotEmpty(item.getItems())) {
            holder.ivExpand.setVisibility(View.VISIBLE);
            holder.ivExpand.setRotation(item.isExpand() ? 0 : 180);
        } else {
            holder.ivExpand.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on a grouped row starts the arrow animation from the current state, toggles the child
     * area with animation, then stores the layout's expanded state on the bean for later binds. A
     * tap on a row without children opens its detail screen, chosen by the record's data type.
     */
    private void setClMainClick(RRAHolder holder, RecordRowBean item) {
        holder.clMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ObjectUtils.isNotEmpty(item.getItems())) {
                    AnimatorUtils.toggleIvExpand(holder.elChild.isExpanded(), holder.ivExpand);
                    holder.elChild.toggle(true);
                    item.setExpand(holder.elChild.isExpanded());
                } else {
                    RecordUtils.jumpToActivity(item.getDataType(), item, false);
                }
            }
        });

        // Long-press opens the swipe menu only on rows without children; otherwise the listener is
        // cleared, since the view may be recycled from a swipeable row.
        if (ObjectUtils.isEmpty(item.getItems())) {
            holder.clMain.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.slMain.open();
                    return true;
                }
            });
        } else {
            holder.clMain.setOnLongClickListener(null);
        }
    }

    /**
     * Builds one swipeable child row per item inside llContent. An empty or null list clears every
     * child row so a recycled view shows none.
     */
    private void initChildRecord(LinearLayout llContent, List<RecordRowBean> items, RRAHolder holder) {
        if (ObjectUtils.isEmpty(items)) {
            llContent.removeAllViews();
            return;
        }
        // Reuse the existing child views when their count matches, otherwise rebuild them
        final boolean isUpdate = items.size() == llContent.getChildCount();
        if (!isUpdate) {
            llContent.removeAllViews();
        }

        // Sorts the bean's own list in place by the beans' natural order. Delete later reads
        // getItems().get(childPosition) from this same list, so the index bound below matches the
        // order shown.
        Collections.sort(items);

        for (int i = 0; i < items.size(); i++) {
            final RecordRowBean recordRowBean = items.get(i);
            // Stores the adapter position, which counts header views, not the data index.
            recordRowBean.setParentPosition(holder.getAdapterPosition());
            SwipeLayout slCLient = null;
            if (isUpdate) {
                slCLient = (SwipeLayout) llContent.getChildAt(i);
            } else {
                // Inflated without a parent, so the layout root's params are dropped and the
                // LinearLayout gives the view default ones when it is added.
                slCLient = (SwipeLayout) LayoutInflater.from(getRecyclerView().getContext()).inflate(R.layout.item_rv_record_child, null);
                llContent.addView(slCLient);
            }
            // Rebound on every pass, so reused child views always carry their current index.
            setChildDeleteListener(slCLient.findViewById(R.id.ivDeleteRecord), holder, i);

            TextView tvRecordStartTime = slCLient.findViewById(R.id.tvRecordStartTime);
            tvRecordStartTime.setText(TimeUtils.getString(recordRowBean.getStartEpoch() * 1000L, MyTimeUtils.hm, 0, 1));
            TextView tvContent = slCLient.findViewById(R.id.tvContent);
            tvContent.setText(RecordUtils.getRecordContent(recordRowBean));
            String comment = recordRowBean.getComment();
            TextView textView = slCLient.findViewById(R.id.tvComment);
            // Empty or null comments hide the field, so a recycled child never shows an old
            // comment.
            if (ObjectUtils.isEmpty(recordRowBean.getComment())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(comment);
            }
            slCLient.findViewById(R.id.clMain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordUtils.jumpToActivity(recordRowBean.getDataType(), recordRowBean, false);
                }
            });

            // Copy the listener can capture; slCLient is assigned in two branches and so is not
            // effectively final.
            SwipeLayout finalSlCLient = slCLient;
            slCLient.findViewById(R.id.clMain).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    finalSlCLient.open();
                    return true;
                }
            });
        }
    }

    /**
     * Duration is in seconds, split into whole minutes and the remainder; for example 135 becomes
     * 2 minutes and 15 seconds.
     */
    private void setDuration(TextView tvRecordDuration, RecordRowBean recordRowBean) {
        int minute = recordRowBean.getDuration() / 60;
        int second = recordRowBean.getDuration() % 60;
        tvRecordDuration.setText(StringUtils.getString(R.string.record_minute_second_f, minute, second));
    }

    /**
     * The child index is fixed at bind time, while the parent's data index is worked out when the
     * click happens.
     */
    private void setChildDeleteListener(View view, RRAHolder holder, int childPosition) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecord(holder.getAdapterPosition() - getHeaderLayoutCount(), childPosition);
            }
        });
    }

    /**
     * Asks for confirmation on the top activity. Only on confirm does it show a loading indicator,
     * find the record and send the delete request; position is a data index, and childPosition -1
     * means the top-level record.
     */
    private void deleteRecord(int position, int childPosition) {
        DialogUtils.instance.showTipsAndCommandDialog(
                ActivityUtils.getTopActivity(),
                ResourceUtils.getString(R.string.record_delete_question),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressManager.instance.showLoading(ActivityUtils.getTopActivity());

                        // Resolved after confirmation from the current data list, so both indices
                        // must still point at the same record by then.
                        RecordRowBean rowBean = childPosition != -1
                                ? getData().get(position).getItems().get(childPosition)
                                : getData().get(position);
                        // The delete URL is built from the feed record type and the chosen bean.
                        OkGo.<BaseResponse>delete(RecordUtils.getDeleteRecordApi(RecordUtils.TYPE_FEED, rowBean))
                                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {

                                    @Override
                                    public void onSuccess(Response<BaseResponse> response) {
                                        // Manual top-level records are removed locally and the
                                        // header is refreshed; other records, and feedings inside
                                        // a group, are reloaded in full from the fragment.
                                        if (rowBean.isManual() && childPosition == -1) {
                                            remove(position);
                                            recordFragment.initHeader();
                                        } else {
                                            recordFragment.getRowRecord();
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        // OkGo calls onFinish when the request ends, whether it
                                        // failed or succeeded, so the loading indicator is always
                                        // dismissed.
                                        ProgressManager.instance.dismiss();
                                    }
                                });
                    }
                });
    }

}
