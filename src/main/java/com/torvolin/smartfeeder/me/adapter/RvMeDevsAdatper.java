/*
 * Shows DevsBean items as me_item_device rows, using RDAHolder to keep references to each row's
 * views. convert fills in the name, the sn through a format string, and the assigned user's name.
 * It also registers the row body, help icon and delete icon as child click targets, so the screen
 * that owns the adapter handles those taps.
 */
package com.torvolin.smartfeeder.me.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.me.bean.DevsBean;

import java.util.List;

/**
 * The adapter for the list of devices.
 */
public class RvMeDevsAdatper extends BaseQuickAdapter<DevsBean, RvMeDevsAdatper.RDAHolder> {
    public RvMeDevsAdatper(@Nullable List<DevsBean> data) {
        super(R.layout.me_item_device, data);
    }

    @Override
    protected void convert(@NonNull RDAHolder helper, DevsBean item) {
        helper.tvDeviceName.setText(item.getName());
        // The sn is placed into the me_device_mac_f format string rather than shown raw.
        helper.tvDeviceMacAddress.setText(StringUtils.getString(R.string.me_device_mac_f, item.getSn()));
        helper.tvBelongTo.setText(StringUtils.getString(R.string.me_device_belong_to_f, item.getAssignedUserName()));
        // These ids go to the adapter's item child click listener, which tells the three tap
        // targets apart by view id.
        helper.addOnClickListener(R.id.clMain, R.id.ivDeviceHelp, R.id.ivDeleteDevice);
    }

    /**
     * Kept public static with a View constructor so BaseQuickAdapter can create it for its generic
     * holder type.
     */
    public static class RDAHolder extends BaseViewHolder {
        private ImageView ivDeleteDevice;
        private ImageView ivDeviceHelp;

        private TextView tvDeviceName;
        private TextView tvDeviceMacAddress;
        private TextView tvBelongTo;
        private TextView tvBatterPercent;

        /**
         * Finds each view once per holder, so convert does no lookups on rebind.
         */
        public RDAHolder(View view) {
            super(view);
            ivDeleteDevice = view.findViewById(R.id.ivDeleteDevice);
            ivDeviceHelp = view.findViewById(R.id.ivDeviceHelp);
            tvDeviceName = view.findViewById(R.id.tvDeviceName);
            tvDeviceMacAddress = view.findViewById(R.id.tvDeviceMacAddress);
            tvBelongTo = view.findViewById(R.id.tvBelongTo);
            tvBatterPercent = view.findViewById(R.id.tvBatterPercent);
        }
    }
}
