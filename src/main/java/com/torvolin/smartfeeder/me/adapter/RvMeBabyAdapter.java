/*
 * Shows a card per member with avatar, name, birth date, a current-member marker and controls that
 * differ between the user's own babies and babies shared with them. Each bind creates a new
 * three-column grid of the member's devices through RvBabyDeviceAdapter. Own babies get an extra
 * add-device tile at the front of that grid. Clicks on the portrait, name, QR and delete-share
 * views go to this adapter's child-click listener. Holders are reused across members, so each case
 * clears the listeners that the other case registers.
 */
package com.torvolin.smartfeeder.me.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.GlideUtils;
import com.torvolin.smartfeeder.me.DeviceAddActivity;
import com.torvolin.smartfeeder.me.DeviceInfoActivity;
import com.torvolin.smartfeeder.me.bean.DevsBean;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RvMeBabyAdapter extends BaseQuickAdapter<MembersBean, RvMeBabyAdapter.RBAHolder> {

	public RvMeBabyAdapter(@Nullable List<MembersBean> data) {
		super(R.layout.item_rv_me_baby, data);
	}

	@Override
	protected void convert(@NonNull RBAHolder helper, MembersBean item) {
		//头像
		GlideUtils.loadIntoImageView(helper.civBabyPortrait.getContext(), item.getAvatar(), helper.civBabyPortrait, R.drawable.home_baby_default);
		//姓名
		helper.tvBabyName.setText(item.getName());
		//出生日期
		helper.tvBornTotalTime.setText(item.getBabyBirth());

		//自己的下方显示"二维码扫描图片"，移除删除图标；叔叔的下方显示"移除分享图标"，去除二维码扫描图片
		if (item.isOwnBaby()) {
			// The shared-from text is cleared because a reused holder may still show a previous
			// shared baby's owner.
			helper.tvSharedFrom.setText("");
			helper.ivDeleteShare.setVisibility(View.GONE);
			helper.ivDeleteShare.setOnClickListener(null);
			helper.addOnClickListener(R.id.civBabyPortrait, R.id.tvBabyName);

			helper.groupQrScan.setVisibility(View.VISIBLE);
			helper.addOnClickListener(R.id.tvQrScan);
		} else {
			helper.tvSharedFrom.setText(StringUtils.getString(R.string.me_baby_shared_from_f, item.getOwnerName()));
			helper.ivDeleteShare.setVisibility(View.VISIBLE);
			helper.addOnClickListener(R.id.ivDeleteShare);

			// A reused holder may still have the own-baby click registrations, so the portrait,
			// name and QR views are detached and only the delete-share icon reports clicks.
			helper.civBabyPortrait.setOnClickListener(null);
			helper.tvBabyName.setOnClickListener(null);
			helper.groupQrScan.setVisibility(View.GONE);
			helper.tvQrScan.setOnClickListener(null);
		}

		// The current-member marker shows only on the member whose id equals the current member id
		// held by UserAllData.
		if (TextUtils.equals(UserAllData.instance.getCurMemberId(), item.getId())) {
			helper.tvCurrentBaby.setVisibility(View.VISIBLE);
		} else {
			helper.tvCurrentBaby.setVisibility(View.GONE);
		}

		setDeviceUi(helper, item);//设备

	}

	/**
	 * item中的ui：RecyclerView
	 *
	 * @param helper ViewHolder
	 * @param item   成员
	 */
	private void setDeviceUi(RBAHolder helper, MembersBean item) {
		// A null device list is replaced on the member itself, so later getDevs calls on this bean
		// return an empty list instead of null.
		if (item.getDevs() == null) {
			item.setDevs(new ArrayList<>());
		}
		// The list is copied so that inserting the add tile below leaves the member's own list
		// unchanged; without the copy, each rebind would add one more tile.
		List<DevsBean> devsBeans = new ArrayList<>(item.getDevs());

		//device的ui
		if (item.isOwnBaby()) {
			//自己的宝宝，第一个显示一个加号
			helper.groupBabyDevice.setVisibility(View.VISIBLE);
			helper.rvBabyDevice.setLayoutManager(new GridLayoutManager(helper.itemView.getContext(), 3, RecyclerView.VERTICAL, false));
			// The add tile at index 0 comes first in the grid; with two devices the grid holds
			// three tiles and fills exactly one row.
			devsBeans.add(0, new DevsBean(true));
			RvBabyDeviceAdapter rvBabyDeviceAdapter = new RvBabyDeviceAdapter(item, devsBeans);
			rvBabyDeviceAdapter.bindToRecyclerView(helper.rvBabyDevice);
		} else {
			// Shared babies get no add tile, so their device section is hidden when they have no
			// devices.
			if (ObjectUtils.isEmpty(item.getDevs())) {
				helper.groupBabyDevice.setVisibility(View.GONE);
			} else {
				helper.groupBabyDevice.setVisibility(View.VISIBLE);
				helper.rvBabyDevice.setLayoutManager(new GridLayoutManager(helper.itemView.getContext(), 3, RecyclerView.VERTICAL, false));
				RvBabyDeviceAdapter rvBabyDeviceAdapter = new RvBabyDeviceAdapter(item, devsBeans);
				rvBabyDeviceAdapter.bindToRecyclerView(helper.rvBabyDevice);
			}
		}


	}

	/**
	 * RecyclerView：宝宝下的设备列表
	 */
	private static class RvBabyDeviceAdapter extends BaseQuickAdapter<DevsBean, RvBabyDeviceAdapter.RBDAHolder> {
		/**
		 * The member whose devices are listed; its id is passed to the add screen, and whether it
		 * is the user's own baby decides if device tiles respond to clicks.
		 */
		private MembersBean membersBean;

		public RvBabyDeviceAdapter(MembersBean membersBean, List<DevsBean> data) {
			super(R.layout.item_rv_baby_device, data);
			this.membersBean = membersBean;
		}

		@Override
		protected void convert(@NonNull RBDAHolder helper, DevsBean item) {
			// Items reporting isEmpty() are drawn as the add-device tile, which opens
			// DeviceAddActivity with the member id under "extra_string_data".
			if (item.isEmpty()) {
				helper.tvBabyDeviceName.setText(R.string.me_device_add_device);
				helper.ivBabyDevicePic.setImageResource(R.drawable.me_baby_add);
				helper.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityUtils.getTopActivity(), DeviceAddActivity.class);
						intent.putExtra("extra_string_data", membersBean.getId());
						ActivityUtils.startActivity(intent);
					}
				});

			} else {
				helper.tvBabyDeviceName.setText(item.getName());
				helper.ivBabyDevicePic.setImageResource(R.drawable.me_baby_device_small);

				// Only devices of the user's own baby open DeviceInfoActivity, with the device
				// passed as a serializable extra; otherwise the listener is cleared because a
				// reused tile may still have one.
				if (membersBean.isOwnBaby()) {
					helper.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ActivityUtils.getTopActivity(), DeviceInfoActivity.class);
							intent.putExtra("extra_serializable_data", item);
							ActivityUtils.startActivity(intent);
						}
					});
				} else {
					//如果是叔叔的设备列表，点击事件为空
					helper.itemView.setOnClickListener(null);
				}
			}

			// The tile's column in the three-column grid sets its alignment so a row spans edge to
			// edge. Position 4 gives 4 % 3 = 1, the middle column, so its content is centered;
			// columns 0 and 2 align to start and end.
			int column = helper.getAdapterPosition() % 3;
			if (column == 0) {
				helper.llItem.setGravity(Gravity.START);
			} else if (column == 2) {
				helper.llItem.setGravity(Gravity.END);
			} else {
				helper.llItem.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}

		private static class RBDAHolder extends BaseViewHolder {
			private ImageView ivBabyDevicePic;
			private TextView tvBabyDeviceName;
			private LinearLayout llItem;


			public RBDAHolder(View view) {
				super(view);
				ivBabyDevicePic = view.findViewById(R.id.ivBabyDevicePic);
				tvBabyDeviceName = view.findViewById(R.id.tvBabyDeviceName);
				// The item layout's root view is cast to LinearLayout, so the root must be one or
				// creating the holder fails.
				llItem = (LinearLayout) view;
			}
		}
	}

	public static class RBAHolder extends BaseViewHolder {
		private CircleImageView civBabyPortrait;
		private TextView tvQrScan;
		private ImageView ivDeleteShare;
		private TextView tvBabyName;
		private TextView tvCurrentBaby;
		private TextView tvBornTotalTime;
		private TextView tvSharedFrom;
		private Group groupQrScan;
		private Group groupBabyDevice;
		private RecyclerView rvBabyDevice;

		public RBAHolder(View view) {
			super(view);
			civBabyPortrait = view.findViewById(R.id.civBabyPortrait);
			tvQrScan = view.findViewById(R.id.tvQrScan);
			ivDeleteShare = view.findViewById(R.id.ivDeleteShare);
			tvBabyName = view.findViewById(R.id.tvBabyName);
			tvCurrentBaby = view.findViewById(R.id.tvCurrentBaby);
			tvBornTotalTime = view.findViewById(R.id.tvBornTotalTime);
			tvSharedFrom = view.findViewById(R.id.tvSharedFrom);
			groupQrScan = view.findViewById(R.id.groupQrScan);
			groupBabyDevice = view.findViewById(R.id.groupBabyDevice);
			rvBabyDevice = view.findViewById(R.id.rvBabyDevice);


		}
	}


}
