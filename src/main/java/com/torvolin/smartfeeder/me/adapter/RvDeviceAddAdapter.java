/*
 * Shows discovered Bluetooth devices by name and MAC address, each row with an add button whose
 * taps go to the adapter's child-click listener.
 */
package com.torvolin.smartfeeder.me.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.ble.bean.MyBleDevice;

import java.util.List;

public class RvDeviceAddAdapter extends BaseQuickAdapter<MyBleDevice, RvDeviceAddAdapter.DBAHolder> {

	public RvDeviceAddAdapter(@Nullable List<MyBleDevice> data) {
		super(R.layout.item_me_add_device, data);

	}

	@Override
	protected void convert(@NonNull DBAHolder helper, MyBleDevice item) {
		helper.tvDeviceName.setText(item.getDevice().name);
		helper.tvDeviceMac.setText(item.getDevice().address);
		// Registering btnAdd sends its clicks to the listener set with setOnItemChildClickListener
		// on this adapter, which receives the row position.
		helper.addOnClickListener(R.id.btnAdd);
	}

	public static class DBAHolder extends BaseViewHolder {
		private TextView tvDeviceName;
		private TextView tvDeviceMac;

		public DBAHolder(View view) {
			super(view);
			tvDeviceName = view.findViewById(R.id.tvDeviceName);
			tvDeviceMac = view.findViewById(R.id.tvDeviceMac);
		}
	}
}
