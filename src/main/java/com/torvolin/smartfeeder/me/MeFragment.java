/*
 * Shows the signed-in parent's avatar and nickname above a list of family members inside a
 * sliding-up panel, and lets the user add a member, edit one, share one by QR code, remove a
 * share, or claim a shared member by scanning a code. The list and header are filled from the
 * UserAllData and UserData singletons, and setData refills them when EventGetAllDataSuccess
 * arrives. initData binds the adapter to the RecyclerView found in initView, so initView must run
 * first. Network calls go through OkGo tagged with this fragment. After a server-side change, the
 * code posts EventRefreshAllData instead of editing the cached data directly.
 */
package com.torvolin.smartfeeder.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.Events.EventRefreshAllData;
import com.torvolin.smartfeeder.common.Events.EventScrollToTopEvent;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.GlideUtils;
import com.torvolin.smartfeeder.common.utils.QrCodeFuncUtils;
import com.torvolin.smartfeeder.common.utils.QrCodeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.me.adapter.RvMeBabyAdapter;
import com.torvolin.smartfeeder.usermanagement.Events.EventGetAllDataSuccess;
import com.torvolin.smartfeeder.usermanagement.Events.EventRefreshUserNicknam;
import com.torvolin.smartfeeder.usermanagement.Events.EventRefreshUserPortrait;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;
import com.torvolin.smartfeeder.usermanagement.data.UserData;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe: “我的”界面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {
    private CircleImageView meCivParentPortrait;
    private TextView tvHelp;
    private TextView tvParentName;
    private RvMeBabyAdapter rvMeBabyAdapter;
    private RecyclerView rvBabyContent;

    @Override
    public void initView() {
        meCivParentPortrait = findViewById(R.id.meCivParentPortrait);
        tvHelp = findViewById(R.id.tvHelp);
        tvParentName = findViewById(R.id.tvParentName);
        // Posted so it runs after layout, when the height is known. The panel keeps everything but
        // 116dp visible. For example, a 2000px parent at density 3 gives 2000 - 348 = 1652px.
        parentView.post(() -> ((SlidingUpPanelLayout) parentView).setPanelHeight(parentView.getHeight() -
                ConvertUtils.dp2px(116.0F)));
        ((SlidingUpPanelLayout) parentView).addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The list only accepts touches while the panel rests expanded or collapsed; any
                // other state, such as dragging, disables it so the drag goes to the panel.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    rvBabyContent.setEnabled(true);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    rvBabyContent.setEnabled(true);
                } else {
                    rvBabyContent.setEnabled(false);
                }
            }
        });
        rvBabyContent = findViewById(R.id.rvBabyContent);
        rvBabyContent.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the full rebinds in onResume and the single-row removals in
        // deleteShare redraw without animation.
        rvBabyContent.setItemAnimator(null);
        tvHelp.setOnClickListener(this);
        meCivParentPortrait.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The adapter starts with the cached member list; setData replaces it later through
        // setNewData.
        rvMeBabyAdapter = new RvMeBabyAdapter(UserAllData.instance.getAllMembers());
        rvMeBabyAdapter.bindToRecyclerView(rvBabyContent);
        // Keeps the footer visible even when the empty view shows, so with zero members the add
        // and scan actions are still reachable.
        rvMeBabyAdapter.setHeaderFooterEmpty(true, true);
        // Clearing first means the footer is present only once if initData runs again.
        rvMeBabyAdapter.removeAllFooterView();
        rvMeBabyAdapter.addFooterView(getRvBabyFooter());
        rvMeBabyAdapter.setOnItemChildClickListener(this);
    }

    /**
     * 设置家长和宝宝数据
     */
    private void setData() {
        // Replaces the whole adapter list, so header, footer and rows are all rebound from the
        // current cache.
        rvMeBabyAdapter.setNewData(UserAllData.instance.getAllMembers());
        tvParentName.setText(UserData.instance.getNickName());
        GlideUtils.loadIntoImageView(getActivity(), UserData.instance.getAvatar(), meCivParentPortrait, R.drawable.me_default_user_portrait);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful QR scan result is handled; a cancelled scan or null data does nothing.
        // The scanned text arrives under "extra_string_data" and getBabyByQr validates it.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodeConstance.REQUEST_CODE_QR_SCAN) {
            if (ObjectUtils.isNotEmpty(data)) {
                String shareQrCode = data.getStringExtra("extra_string_data");
                getBabyByQr(shareQrCode);
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_me;
    }

    @Override
    public void onClick(View v) {
        // tvAddBaby and tvQrScanGetBaby live in the list footer and have no fields, so they are
        // matched by id. The portrait and help views are matched by reference.
        if (v.getId() == R.id.tvAddBaby) {
            AddModifyBabyActivity.add(getActivity());
        } else if (v == meCivParentPortrait) {
            ActivityUtils.startActivity(MyInfoActivity.class);
        } else if (v.getId() == R.id.tvQrScanGetBaby) {
            // The scanner only starts after the camera permission group is granted at runtime; a
            // denial shows an explanation dialog instead.
            AndPermission.with(getContext()).runtime().permission(Permission.Group.CAMERA)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            QrCodeUtils.startScan(MeFragment.this);
                        }
                    }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    DialogUtils.instance.showNoPermissionDialog(getActivity(), ResourceUtils.getString(R.string.please_open_camera_permission_to_scan_qr_code));
                }
            }).start();
        } else if (v == tvHelp) {
            ActivityUtils.startActivity(HelpActivity.class);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Event event) {
        // The base class sees every event first; the checks below are independent, so one event
        // could match several types.
        super.onEvent(event);
        if (event instanceof EventGetAllDataSuccess) {// 获取数据成功后更新ui
            // Because the subscription is sticky, a success event posted before this fragment
            // registered is still delivered on registration.
            setData();
            // Removing the sticky event stops it from being delivered again the next time any
            // subscriber registers.
            EventBus.getDefault().removeStickyEvent(event);
        }
        if (event instanceof EventScrollToTopEvent) {
            // Tag 2 marks a scroll-to-top request meant for this screen. The list returns to its
            // first row and the panel collapses.
            if (((EventScrollToTopEvent) event).tag == 2) {
                rvBabyContent.scrollToPosition(0);
                ((SlidingUpPanelLayout) parentView).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
        if (event instanceof EventRefreshUserPortrait) {
            GlideUtils.loadIntoImageView(getActivity(), UserData.instance.getAvatar(), meCivParentPortrait, R.drawable.me_default_user_portrait);
        }
        if (event instanceof EventRefreshUserNicknam) {
            tvParentName.setText(UserData.instance.getNickName());
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();
        if (viewId == R.id.civBabyPortrait || viewId == R.id.tvBabyName) {
            // The adapter position is passed as the member index to edit.
            AddModifyBabyActivity.modify(ActivityUtils.getTopActivity(), position);
        } else if (viewId == R.id.tvQrScan) {
            Intent intent = new Intent(ActivityUtils.getTopActivity(), ShareBabyActivity.class);
            // The member position is sent under "extra_long_data" for ShareBabyActivity to read.
            intent.putExtra("extra_long_data", position);
            ActivityUtils.startActivity(intent);
        } else if (viewId == R.id.ivDeleteShare) {
            // Removal only happens after the user confirms in the dialog.
            DialogUtils.instance.showTipsAndCommandDialog(ActivityUtils.getTopActivity(), ResourceUtils.getString(R.string.me_baby_delete_share),
                    ResourceUtils.getString(R.string.me_baby_delete_share_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The member is read from the adapter's data at confirmation time,
                            // using the position captured at click time.
                            deleteShare(position, rvMeBabyAdapter.getData().get(position));
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row from the adapter's current data each time the screen resumes.
        rvMeBabyAdapter.notifyDataSetChanged();
    }

    /**
     * 获取宝宝列表的脚布局
     */
    private View getRvBabyFooter() {
        // Inflated with no parent, so the root's XML layout parameters are dropped; the margins
        // are set in code below instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.footer_rv_me_baby, null, false);
        view.findViewById(R.id.tvAddBaby).setOnClickListener(this);
        TextView tvQrScanGetBaby = view.findViewById(R.id.tvQrScanGetBaby);
        // The label has two parts: the main text, an 8-space gap, then the tip. SpanUtils applies
        // the smaller sizeS1 font and the secondary colour only to the last appended part, the
        // tip.
        SpanUtils.with(tvQrScanGetBaby).append(ResourceUtils.getString(R.string.me_baby_qr_scan_get_baby)).appendSpace(8).append(ResourceUtils.getString(R.string.me_baby_qr_scan_get_baby_tip))
                .setFontSize((int) ResourceUtils.getSp(R.dimen.sizeS1), true).setForegroundColor(ResourceUtils.getColor(R.color.colorTextMain2)).create();
        tvQrScanGetBaby.setOnClickListener(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each dimension resource is read as a dp value and converted to pixels for the margin.
        lp.leftMargin = ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.marginNormal2));
        lp.topMargin = ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.marginNormal));
        lp.rightMargin = ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.marginNormal2));
        lp.bottomMargin = ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.marginNormal));
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 二维码扫宝宝二维码获取宝宝
     */
    private void getBabyByQr(final String shareQrCode) {
        // Text that is not recognised as a share-baby code never reaches the server and only shows
        // a long error toast.
        if (QrCodeFuncUtils.isShareBabyCode(shareQrCode)) {
            ProgressManager.instance.showLoading(getActivity());
            // Sends the scanned code as JSON; the tag lets deleteShare cancel this request.
            OkGo.<BaseResponse>post(Api.getSharedBabyByQrApi()).tag(this)
                    .upJson(JsonParamsHelper.getSharedBabyByQrJson(shareQrCode))
                    .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                        @Override
                        public void onSuccess(Response<BaseResponse> response) {
                            ToastUtils.showShort(com.torvolin.smartfeeder.R.string.me_baby_get_baby_success);
                            // The member list is not edited here; other subscribers reload the
                            // cached data from this event.
                            EventBus.getDefault().post(new EventRefreshAllData());
                        }

                        @Override
                        public void onFinish() {
                            // Runs after success or failure, so the loading indicator is always
                            // dismissed.
                            ProgressManager.instance.dismiss();
                        }

                        @Override
                        public void notOkCode(int responseCode) {
                            // The base handling runs first. A timeout or a code the server cannot
                            // find also shows the "code no longer usable" toast.
                            super.notOkCode(responseCode);
                            if (responseCode == HttpConstance.CODE_TIMEOUT || responseCode == HttpConstance.CODE_SHARE_CODE_NOT_FOUND) {
                                ToastUtils.showShort(com.torvolin.smartfeeder.R.string.me_baby_qr_code_useless);
                            }
                        }
                    });
        } else {
            ToastUtils.showLong(R.string.me_baby_share_code_error);
        }
    }

    /**
     * 移除共享某个宝宝给这个Ta
     */
    private void deleteShare(final int posititon, final MembersBean membersBean) {
        ProgressManager.instance.showLoading(ActivityUtils.getTopActivity());
        // Cancels every in-flight request tagged with this fragment, including a pending QR
        // lookup, before sending the delete.
        OkGo.getInstance().cancelTag(this);
        // The share is removed on the server by current user id and the member's id.
        OkGo.<BaseResponse>delete(Api.cancelShareBabyApi(UserData.instance.getUserId(), membersBean.getId())).tag(this)
                .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // Drops the row locally at the position captured when the dialog was
                        // opened, without waiting for the cache reload.
                        rvMeBabyAdapter.remove(posititon);
                        EventBus.getDefault().post(new EventRefreshAllData());// 移除成功后更新所有缓存数据，在首页中更新ui
                    }

                    @Override
                    public void onFinish() {
                        ProgressManager.instance.dismiss();
                    }
                });
    }
}
