/*
 * Binds one day's records into swipeable list rows and deletes records from the server. The
 * `convert` method styles each row from `RecordUtils.getFunctionStyle`, then wires its content,
 * clicks, swipe and, for feeding rows, a nested list of child rows. The expand flag is stored on
 * each bean, so a recycled holder redraws the state the user left. Deleting asks for confirmation
 * and sends an HTTP DELETE. On success the row is either removed locally or the owning activity
 * reloads the whole day.
 */
package com.torvolin.smartfeeder.home.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.AnimatorUtils;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.home.Events;
import com.torvolin.smartfeeder.home.WholeDayRecordActivity;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

import java.util.Collections;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.EventBus;

public class RvWholeDayRecordAdapter extends BaseQuickAdapter<RecordRowBean, RvWholeDayRecordAdapter.RWDRAHolder> {

    /**
     * Used only to make the activity reload the day's records after some feeding deletions.
     */
    private WholeDayRecordActivity wholeDayRecordActivity;

    public RvWholeDayRecordAdapter(@Nullable List<RecordRowBean> data, WholeDayRecordActivity wholeDayRecordActivity) {
        super(R.layout.item_rv_whole_day_record, data);
        this.wholeDayRecordActivity = wholeDayRecordActivity;
    }

    @Override
    protected void convert(@NonNull RWDRAHolder helper, RecordRowBean item) {
        // The style depends on both data type and record type, and supplies the colour, icon and
        // title used below.
        RecordUtils.FunctionStyle functionStyle = RecordUtils.getFunctionStyle(item.getDataType(), item.getRecordType());
        // 背景色
        helper.clMain.getBackground().setTint(ResourceUtils.getColor(functionStyle.getColorThemeId()));
        // The expandable child area takes the same theme colour, but as a plain background instead
        // of a tint on the existing drawable.
        helper.elChild.setBackgroundColor(ResourceUtils.getColor(functionStyle.getColorThemeId()));
        // 展开状态（无动画）
        helper.elChild.setExpanded(item.isExpand(), false);
        // 功能图片
        helper.ivFunctionImg.setImageResource(functionStyle.getImgRes());
        // 功能标题
        helper.tvFunctionTitle.setText(functionStyle.getTitle());
        // 时间
        helper.tvTime.setText(TimeUtils.getString(item.getStartEpoch() * 1000L, MyTimeUtils.hm, 0, 1));

        // ivExpand
        setIvExpand(helper, item);
        // content
        setContent(helper, item);
        // clMain
        setClMain(helper, item);
        // slMain
        setSlMain(helper, item);
        // feeding child
        initFeedChild(helper, item);

    }

    /**
     * The arrow appears only for feeding rows that have children. INVISIBLE rather than GONE keeps
     * its space, so row layouts line up. Rotation comes from the bean's stored flag: 0 when
     * expanded, 180 when collapsed.
     */
    private void setIvExpand(RWDRAHolder helper, RecordRowBean item) {
        if (item.getDataType() == RecordUtils.TYPE_FEED) {
            if (ObjectUtils.isNotEmpty(item.getItems())) {
                helper.ivExpand.setVisibility(View.VISIBLE);
                helper.ivExpand.setImageResource(R.drawable.expand);
                helper.ivExpand.setRotation(item.isExpand() ? 0 : 180);
            } else {
                helper.ivExpand.setVisibility(View.INVISIBLE);
            }
        } else {
            helper.ivExpand.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Child views inside `llContent` are reused by index when their count equals the child count.
     * Otherwise they are all cleared and inflated again. For example, 3 children with 3 existing
     * views rebinds in place, while 3 children with 2 views rebuilds all 3. Every listener is set
     * again on each bind, which replaces the one left from the previous item.
     */
    private void initFeedChild(RWDRAHolder helper, RecordRowBean item) {
        List<RecordRowBean> children = item.getItems();

        // A recycled holder may still hold child views from another row, so null or empty children
        // clear them.
        if (ObjectUtils.isEmpty(children)) {
            helper.llContent.removeAllViews();
            return;
        }

        // 先判断是否要重用
        boolean reuse = children.size() == helper.llContent.getChildCount();
        if (!reuse) {
            helper.llContent.removeAllViews();
        }
        // Sorts the bean's own list in place, which needs `RecordRowBean` to be Comparable.
        // `deleteRecord` later indexes this same list with `childPosition`, so both indexes refer
        // to the sorted order.
        Collections.sort(children);
        // 此处用 for 而不用 foreach 的原因是 需要角标，因为要为删除绑定点击事件
        for (int i = 0; i < children.size(); i++) {
            RecordRowBean bean = children.get(i);
            SwipeLayout view;
            if (reuse) {
                view = (SwipeLayout) helper.llContent.getChildAt(i);
            } else {
                view = (SwipeLayout) LayoutInflater.from(getRecyclerView().getContext()).inflate(R.layout.item_rv_whole_day_record_feed_child, null);
                helper.llContent.addView(view);
            }
            // The child index is fixed at bind time. The row's adapter position is read only on
            // click, so it reflects any moves since binding.
            final int childPosition = i;
            // 删除监听
            view.findViewById(R.id.ivDeleteRecord).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRecord(helper.getAdapterPosition(), childPosition);
                }
            });
            // 内容
            ((TextView) view.findViewById(R.id.tvContent)).setText(RecordUtils.getRecordContent(bean));
            // time
            ((TextView) view.findViewById(R.id.tvTime)).setText(TimeUtils.getString(bean.getStartEpoch() * 1000L, MyTimeUtils.hm, 0, 1));
            // 备注
            String comment = bean.getComment();
            TextView tvComment = view.findViewById(R.id.tvComment);
            if (ObjectUtils.isEmpty(bean.getComment())) {
                tvComment.setVisibility(View.GONE);
            } else {
                tvComment.setVisibility(View.VISIBLE);
                tvComment.setText(comment);
            }
            // clMain
            int bgColor = ResourceUtils.getColor(RecordUtils.getFunctionStyle(bean.getDataType(), bean.getRecordType()).getColorThemeId());
            view.findViewById(R.id.clMain).getBackground().setTint(bgColor);
            view.findViewById(R.id.clMain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordUtils.jumpToActivity(bean.getDataType(), bean, false);
                }
            });
            // long click
            view.findViewById(R.id.clMain).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the child's swipe layout to reveal its delete button.
                    // Returning true stops the click from firing too.
                    view.open();
                    return true;
                }
            });
        }
    }

    /**
     * A feeding row with children can't be swiped, so those feedings are deleted one child at a
     * time. Every other row swipes normally.
     */
    private void setSlMain(RWDRAHolder helper, RecordRowBean item) {
        // 出现这种情况是因为喂食记录一个 item 中包含多个喂食
        if (item.getDataType() == RecordUtils.TYPE_FEED) {
            helper.slMain.setSwipeEnabled(ObjectUtils.isEmpty(item.getItems()));
        } else {
            helper.slMain.setSwipeEnabled(true);
        }
        helper.ivDeleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `childPosition` -1 tells `deleteRecord` to target the row itself rather than one
                // of its children.
                deleteRecord(helper.getAdapterPosition(), -1);
            }
        });
    }

    /**
     * For a feeding row with children, a click toggles the child area with animation. Every other
     * row opens its detail screen through `jumpToActivity`.
     */
    private void setClMain(RWDRAHolder helper, RecordRowBean item) {
        helper.clMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getDataType() == RecordUtils.TYPE_FEED) {
                    if (ObjectUtils.isEmpty(item.getItems())) {
                        RecordUtils.jumpToActivity(item.getDataType(), item, false);
                    } else {
                        // The arrow is animated from the state before the toggle on the next line.
                        AnimatorUtils.toggleIvExpand(helper.elChild.isExpanded(), helper.ivExpand);
                        helper.elChild.toggle(true);
                        // Writing the new state back to the bean lets `convert` restore it without
                        // animation when this row is rebound.
                        item.setExpand(helper.elChild.isExpanded());
                    }
                } else {
                    RecordUtils.jumpToActivity(item.getDataType(), item, false);
                }

            }
        });
        // Long press opens the swipe only for rows without children, whatever their type.
        // Otherwise the listener is cleared, so a recycled holder keeps no stale one.
        if (ObjectUtils.isEmpty(item.getItems())) {
            helper.clMain.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    helper.slMain.open();
                    return true;
                }
            });
        } else {
            helper.clMain.setOnLongClickListener(null);
        }
    }

    /**
     * Normally the title shows the record content and the comment gets its own line. When the
     * content is empty, the comment becomes the title and the comment line is hidden, so it is not
     * shown twice.
     */
    private void setContent(RWDRAHolder helper, RecordRowBean item) {
        String content = RecordUtils.getRecordContent(item);
        if (ObjectUtils.isEmpty(content)) {
            helper.tvTitle.setText(item.getComment());
            helper.tvComment.setVisibility(View.GONE);
        } else {
            helper.tvTitle.setText(content);
            if (ObjectUtils.isEmpty(item.getComment())) {
                helper.tvComment.setVisibility(View.GONE);
            } else {
                helper.tvComment.setVisibility(View.VISIBLE);
                helper.tvComment.setText(item.getComment());
            }
        }
    }

    /**
     * `position` is an adapter position. `childPosition` is -1 for the row itself, or else an
     * index into that row's sorted items. The bean is looked up only when the user confirms the
     * dialog, not when delete is tapped.
     */
    private void deleteRecord(int position, int childPosition) {
        DialogUtils.instance
            .showTipsAndCommandDialog(ActivityUtils.getTopActivity(), ResourceUtils.getString(R.string.record_delete_question), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecordRowBean rowBean;
                    if (childPosition == -1) {
                        rowBean = getData().get(position);
                    } else {
                        rowBean = getData().get(position).getItems().get(childPosition);
                    }
                    // The endpoint is chosen from the record's data type and the bean itself.
                    String api = RecordUtils.getDeleteRecordApi(rowBean.getDataType(), rowBean);
                    // The loading indicator shown here is dismissed in `onFinish`, not in
                    // `onSuccess`.
                    ProgressManager.instance.showLoading(ActivityUtils.getTopActivity());
                    // The request is tagged with the dialog listener instance.
                    OkGo.<BaseResponse>delete(api).tag(this).execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                        @Override
                        public void onSuccess(Response<BaseResponse> response) {
                            // Feeding records that are not manual, and feedings inside a group,
                            // are not removed locally; the activity reloads the day's records
                            // instead, and both kinds post a delete event.
                            if (rowBean.getDataType() == RecordUtils.TYPE_FEED) {
                                // Example: a manual feeding row with no children (`childPosition`
                                // -1) is removed from the list at once. Deleting child 1 of a
                                // grouped row calls `getRowRecord` to rebuild the list.
                                if (rowBean.isManual() && childPosition == -1) {
                                    remove(position);
                                } else {
                                    wholeDayRecordActivity.getRowRecord();
                                }
                                EventBus.getDefault().post(new Events.EventDeleteFeedRecord(rowBean));
                            } else {
                                // Other record types are always removed locally, and no event is
                                // posted for them.
                                remove(position);
                            }
                        }

                        @Override
                        public void onFinish() {
                            ProgressManager.instance.dismiss();
                        }
                    });
                }
            });
    }

    /**
     * Holds the row's view references, looked up once, so `convert` and its helpers don't repeat
     * `findViewById` on every bind.
     */
    public static class RWDRAHolder extends BaseViewHolder {

        private ImageView ivFunctionImg;
        private TextView tvFunctionTitle;
        private TextView tvTitle;
        private TextView tvComment;
        private TextView tvTime;
        private ImageView ivExpand;
        private ExpandableLayout elChild;
        /**
         * Container for the child feeding rows that `initFeedChild` inflates or reuses.
         */
        private LinearLayout llContent;
        private ConstraintLayout clMain;
        /**
         * The row's swipe layout. Opening it reveals `ivDeleteRecord`, and `setSlMain` enables or
         * disables it per item.
         */
        private SwipeLayout slMain;
        private ImageView ivDeleteRecord;

        public RWDRAHolder(View view) {
            super(view);
            ivFunctionImg = view.findViewById(R.id.ivFunctionImg);
            ivDeleteRecord = view.findViewById(R.id.ivDeleteRecord);
            clMain = view.findViewById(R.id.clMain);
            tvFunctionTitle = view.findViewById(R.id.tvFunctionTitle);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvComment = view.findViewById(R.id.tvComment);
            tvTime = view.findViewById(R.id.tvTime);
            ivExpand = view.findViewById(R.id.ivExpand);
            elChild = view.findViewById(R.id.elChild);
            llContent = view.findViewById(R.id.llContent);
            slMain = view.findViewById(R.id.slMain);
        }

    }
}
