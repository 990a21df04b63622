/*
 * Lists the accounts a member is shared with and lets the user revoke one. initData reads the
 * member from the Serializable extra and binds its shared accounts to a BaseQuickAdapter. Tapping
 * a row's cancel view asks for confirmation, then sends a DELETE for that account and member. On
 * success it posts EventRefreshAllData rather than editing the list itself. The list is replaced
 * only when an EventUpdateMember arrives, such as the one ShareBabyActivity posts after
 * EventGetAllDataSuccess.
 */
package com.torvolin.smartfeeder.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.Events.EventRefreshAllData;
import com.torvolin.smartfeeder.common.Events.EventUpdateMember;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.GlideUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;
import com.torvolin.smartfeeder.usermanagement.bean.SharedAccountsBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 分享宝宝列表
 */
public class ShareBabyListActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener {

    private RecyclerView rvContent;
    private RvContentAdapter rvContentAdapter;

    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.shareList));
        rvContent = findViewById(R.id.rvContent);
        // The top padding, with clipToPadding off, leaves a gap above the first row but lets rows
        // scroll through that gap.
        rvContent.setPadding(0, ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.paddingNormal)), 0, 0);
        rvContent.setClipToPadding(false);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Read once from the intent; its id is used for every cancel request.
     */
    private MembersBean shareBaby;

    @Override
    public void initData(Bundle savedInstanceState) {
        shareBaby = (MembersBean) getIntent().getSerializableExtra("extra_serializable_data");
        // The adapter starts with the member's shared accounts as carried in the intent.
        rvContentAdapter = new RvContentAdapter(shareBaby.getSharedAccounts());
        rvContentAdapter.bindToRecyclerView(rvContent);
        rvContentAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        rvContentAdapter.setOnItemChildClickListener(this);
        // Shown instead of rows when the list is empty.
        rvContentAdapter.setEmptyView(R.layout.view_empty_no_data, rvContent);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        int viewId = view.getId();
        // Only the cancel view is registered for child clicks, in convert, so other views never
        // reach this method.
        if (viewId == R.id.tvCancelShare) {
            DialogUtils.instance.showTipsAndCommandDialog(this,
                    ResourceUtils.getString(R.string.cancel_share_tip),
                    ResourceUtils.getString(R.string.me_baby_cancel_result_tip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is fixed at tap time, and the account id is read from
                            // the adapter's data only when the user confirms.
                            cancelShare(position,rvContentAdapter.getData().get(position).getId());
                        }
                    });
        }
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if(event instanceof EventUpdateMember){
            EventUpdateMember updateMember= (EventUpdateMember) event;
            // The whole list is replaced with the shared accounts of the member carried by the
            // event.
            rvContentAdapter.setNewData(updateMember.membersBean.getSharedAccounts());
        }
    }

    private void cancelShare(final int position, String sharedId) {
        ProgressManager.instance.showLoading(ShareBabyListActivity.this);
        // The DELETE names both the shared account and this member, and is tagged with the
        // activity.
        OkGo.<BaseResponse>delete(Api.cancelShareBabyApi(sharedId,shareBaby.getId()))
                .tag(this)
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class){
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // The row is not removed here; the screen waits for the reload to send
                        // back the updated member.
                        EventBus.getDefault().post(new EventRefreshAllData());
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the loading indicator always closes.
                        ProgressManager.instance.dismiss();
                    }
                });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_share_baby_list;
    }

    /**
     * The second type argument tells BaseQuickAdapter which holder class to create for each row.
     * Being static, it keeps no reference to the activity.
     */
    private static class RvContentAdapter extends BaseQuickAdapter<SharedAccountsBean, RvContentAdapter.RCAHolder> {

        public RvContentAdapter(@Nullable List<SharedAccountsBean> data) {
            super(R.layout.item_rv_share_baby_list, data);
        }

        @Override
        protected void convert(@NonNull RCAHolder helper, SharedAccountsBean item) {
            // If the account has no usable avatar, the default portrait is shown.
            GlideUtils.loadIntoImageView(helper.civPortrait.getContext(), item.getAvatar(), helper.civPortrait, R.drawable.me_default_user_portrait);
            helper.tvUserName.setText(item.getName());
            // Registers the cancel view so taps on it reach onItemChildClick with this row's
            // position.
            helper.addOnClickListener(R.id.tvCancelShare);
        }

        private static class RCAHolder extends BaseViewHolder {
            private CircleImageView civPortrait;
            private TextView tvUserName;
            private TextView tvCancelShare;

            /**
             * Looks up the row's views once when the holder is created, so convert does no
             * lookups.
             */
            public RCAHolder(View view) {
                super(view);
                civPortrait = view.findViewById(R.id.civPortrait);
                tvUserName = view.findViewById(R.id.tvUserName);
                tvCancelShare = view.findViewById(R.id.tvCancelShare);
            }
        }
    }
}
