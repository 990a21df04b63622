/*
 * Lists devices with a switch per row that binds a device to, or unbinds it from, the member given
 * at construction. convert builds each row's label and sets the switch from the device's assigned
 * user. It then attaches a listener that turns user toggles into modifyDeviceBelong calls, which
 * send a PUT to bind or a DELETE to unbind and post a refresh event on success. The switch's view
 * tag passes state between the confirmation dialog and the listener: it marks a switch-on made by
 * the dialog, so that switch-on does not send a second request.
 */
package com.torvolin.smartfeeder.me.adapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.Events;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.JsonParamsHelper;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.me.bean.DevsBean;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RvDevBindBabyAdapter extends BaseQuickAdapter<DevsBean, RvDevBindBabyAdapter.RDBBAHolder> {
	/**
	 * Id of the member that the switches bind devices to; it decides each switch's starting state
	 * and goes into both request URLs.
	 */
	private String memberId;

	public RvDevBindBabyAdapter(@Nullable List<DevsBean> data, String memberId) {
		super(R.layout.item_me_dev_bind_baby, data);
		this.memberId = memberId;
	}

	@Override
	protected void convert(@NonNull RDBBAHolder helper, DevsBean item) {


		SpanUtils spanUtils = new SpanUtils();
		spanUtils.append(item.getName());
		// A device assigned to neither the logged-in user nor this member gets a suffix after a
		// space, in a smaller secondary color, naming the user it is currently assigned to.
		if (!TextUtils.equals(item.getAssignedUserId(), UserData.instance.getUserId()) &&
				!TextUtils.equals(item.getAssignedUserId(), memberId)) {
			spanUtils.appendSpace(16)
					.append(StringUtils.getString(R.string.me_device_added_on_other_baby_f, item.getAssignedUserName()))
					.setForegroundColor(ResourceUtils.getColor(R.color.colorTextMain2))
					.setFontSize((int) ResourceUtils.getSp(R.dimen.sizeS1), true);

		}
		helper.tvDevName.setText(spanUtils.create());

		/* detach the listener of a previous binding so resetting the state does not fire it */
		helper.stBindOrUnbind.setOnCheckedChangeListener(null);
		// The switch starts on only when the device is already assigned to this member.
		if (TextUtils.equals(memberId, item.getAssignedUserId())) {
			helper.stBindOrUnbind.setChecked(true);
		} else {
			helper.stBindOrUnbind.setChecked(false);
		}

		helper.stBindOrUnbind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.v("================", isChecked + "  onClick");
				if (isChecked) {
					// A non-empty tag means the confirmation dialog turned the switch on after it
					// had already sent the bind request, so the tag is only cleared and nothing is
					// sent.
					if (ObjectUtils.isEmpty(buttonView.getTag())) {
						/* bind */
						if (TextUtils.equals(item.getAssignedUserId(), UserData.instance.getUserId())) {
							/* own */
							modifyDeviceBelong(true, item);
						} else {
							/* assigned to another baby: ask for confirmation first; the switch goes back
							   off without this listener, so no unbind request is sent */
							buttonView.setOnCheckedChangeListener(null);
							// The switch goes back off while the listener is detached, so the off
							// state does not send an unbind; the listener is attached again so
							// later toggles are still handled.
							helper.stBindOrUnbind.setChecked(false);
							buttonView.setOnCheckedChangeListener(this);
							DialogUtils.instance.showTipsAndCommandDialog(ActivityUtils.getTopActivity(),
									ResourceUtils.getString(R.string.me_device_this_device_added_on_other_baby),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											modifyDeviceBelong(true, item);
											// The tag is set before the switch is turned on, so
											// the listener call that follows, with isChecked true,
											// takes the tag branch and sends nothing more.
											buttonView.setTag("checking");
											helper.stBindOrUnbind.setChecked(true);
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The switch was already set back to off, so this
											// setChecked changes nothing and the listener is not
											// called.
											helper.stBindOrUnbind.setChecked(false);
										}
									});
						}
					} else {
						buttonView.setTag(null);
					}

				} else {
					/* unbind */
					modifyDeviceBelong(false, item);
				}
			}
		});
	}

	/**
	 * Shows a loading indicator over the top activity, then sends the bind or unbind request for
	 * this member and device. Both outcomes dismiss the indicator, but only success posts
	 * EventRefreshAllData. On error the switch stays where the user left it.
	 */
	private void modifyDeviceBelong(boolean isBind, DevsBean devsBean) {
		ProgressManager.instance.showLoading(ActivityUtils.getTopActivity());
		if (isBind) {
			OkGo.<BaseResponse>put(Api.assignedDevsApi(memberId, devsBean.getId()))
					.upJson(JsonParamsHelper.assignedDevsJson())
					.execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
						@Override
						public void onSuccess(Response<BaseResponse> response) {
							ProgressManager.instance.dismiss();
							EventBus.getDefault().post(new Events.EventRefreshAllData());
						}

						@Override
						public void onError(Response<BaseResponse> response) {
							ProgressManager.instance.dismiss();
						}
					});
		} else {
			OkGo.<BaseResponse>delete(Api.undoDevsApi(memberId, devsBean.getId()))

					.execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
						@Override
						public void onSuccess(Response<BaseResponse> response) {
							ProgressManager.instance.dismiss();
							EventBus.getDefault().post(new Events.EventRefreshAllData());

						}

						@Override
						public void onError(Response<BaseResponse> response) {
							ProgressManager.instance.dismiss();

						}
					});
		}
	}

	public static class RDBBAHolder extends BaseViewHolder {
		private TextView tvDevName;
		private Switch stBindOrUnbind;

		public RDBBAHolder(View view) {
			super(view);
			tvDevName = view.findViewById(R.id.tvDevName);
			stBindOrUnbind = view.findViewById(R.id.stBindOrUnbind);
		}
	}
}
