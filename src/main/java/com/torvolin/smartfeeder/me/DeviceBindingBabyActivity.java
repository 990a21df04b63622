/*
 * Shows the list from UserAllData.instance.getAllMembersDevice() so a member, whose id arrives in
 * the intent extra, can be bound to a feeder. initView finds the views, and initData builds the
 * adapter on rvContent, so rvContent must already be set when initData runs. Each
 * EventGetAllDataSuccess reloads the list in place. When the list is empty, the empty view and a
 * toolbar action share one listener that opens DeviceAddActivity with the same member id and
 * closes this screen.
 */
package com.torvolin.smartfeeder.me;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.utils.ViewUtils;
import com.torvolin.smartfeeder.me.adapter.RvDevBindBabyAdapter;
import com.torvolin.smartfeeder.usermanagement.Events.EventGetAllDataSuccess;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.ArrayList;

/**
 * 给宝宝绑定智能喂食器的页面
 */
public class DeviceBindingBabyActivity extends BaseActivity {

    private RecyclerView rvContent;
    private TwinklingRefreshLayout trlParent;

    private RvDevBindBabyAdapter rvContentAdapter;

    private String memberId;

    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.me_baby_bind_device));
        rvContent = findViewById(R.id.rvContent);
        trlParent = findViewById(R.id.trlParent);
        // Pure scroll mode turns off pull-to-refresh and load-more and keeps only the overscroll
        // bounce.
        trlParent.setPureScrollModeOn();
        rvContent.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The value is handed both to the adapter and to DeviceAddActivity, and is null when the
        // extra is absent.
        memberId = getIntent().getStringExtra("extra_string_data"); // The child's id that bind to the device.

        // The adapter starts with an empty list, and initAdapterData later refills that same list
        // in place.
        rvContentAdapter = new RvDevBindBabyAdapter(new ArrayList<>(), memberId);
        rvContentAdapter.bindToRecyclerView(rvContent);
        rvContentAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Adds a blank top spacer, spacingNormal tall, converted from dp to pixels.
        rvContentAdapter.addHeaderView(ViewUtils.getEmptyView(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.spacingNormal))), this)
        );
        // With false, the spacer header is not drawn while the empty view is shown, so the empty
        // view sits at the top.
        rvContentAdapter.setHeaderAndEmpty(false);

        initAdapterData();
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // Rebuilds the rows whenever the shared user data reports a successful full load.
        if (event instanceof EventGetAllDataSuccess) {
            initAdapterData();
        }
    }

    private void initAdapterData() {
        // Clearing before addAll means repeated calls replace the rows rather than adding
        // duplicates.
        rvContentAdapter.getData().clear();
        rvContentAdapter.getData().addAll(UserAllData.instance.getAllMembersDevice());
        rvContentAdapter.notifyDataSetChanged();

        // This branch runs only when the list is empty, so only then are the empty view and the
        // toolbar add action set up.
        if (ObjectUtils.isEmpty(rvContentAdapter.getData())) {
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(DeviceBindingBabyActivity.this, DeviceAddActivity.class);
                    intent.putExtra("extra_string_data", memberId);
                    ActivityUtils.startActivity(intent);
                    // Closes this screen once the add screen has been started.
                    finish();
                }
            };

            final View emptyView = getLayoutInflater().inflate(R.layout.view_device_empty, rvContent, false);
            // Hides the second text line and replaces the first with a prompt to add a device.
            emptyView.findViewById(R.id.textViewEmpty2).setVisibility(View.GONE);
            ((TextView)emptyView.findViewById(R.id.textViewEmpty1)).setText(R.string.me_device_tip_you_have_not_device_go_add);
            emptyView.setOnClickListener(onClickListener);
            rvContentAdapter.setEmptyView(emptyView);
            setTvToolbarRight(R.string.me_device_add_device, onClickListener);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_me_dev_bind_baby;
    }
}
