/*
 * Shows one day of feeding records for the current member, with a calendar to pick the day and a
 * header with the day's milk and water totals. initView binds the views and initData builds the
 * adapter, header and calendar range, so initView must run first. Picking a date or pulling to
 * refresh calls getRowRecord, which fetches that day's rows, replaces the adapter list and calls
 * initHeader to recompute the totals. EventBus events change manual records in the list directly
 * and reload from the server for other records. The tag on rvRecord serves as a flag: a member
 * change sets it, and onResume reads and clears it.
 */
package com.torvolin.smartfeeder.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.bean.DataPickChooseBean;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.constant.RequestCodeConstance;
import com.torvolin.smartfeeder.common.dialog.DataPickDialog;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.utils.DialogUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.me.AddModifyBabyActivity;
import com.torvolin.smartfeeder.me.DeviceAddActivity;
import com.torvolin.smartfeeder.me.RemindFeedSetActivity;
import com.torvolin.smartfeeder.me.bean.DevsBean;
import com.torvolin.smartfeeder.record.adapter.RvRecordAdapter;
import com.torvolin.smartfeeder.record.bean.RecordBean;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.record.widget.FeederView;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordFragment extends BaseFragment implements View.OnClickListener,
        CalendarView.OnCalendarSelectListener {
    private TextView tvBabyName;
    private TextView tvCurrentMonth;
    private ImageView ivFeedRemind;
    private ImageView ivStatistics;
    private CalendarView cvCalender;
    private SmartRefreshLayout srlParent;
    private RecyclerView rvRecord;
    private RvRecordAdapter rvRecordAdapter;
    private View vHeader;
    private TextView tvMilkAmount;
    private TextView tvWaterAmount;
    private FeederView fvBody;
    private ImageView ivAddRecord;
    private View vEmpty;

    /**
     * Single reload path for the shown day; event handlers and calendar selection call it directly
     * as well as pull-to-refresh, and the method ignores the layout it is passed.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            getRowRecord();
        }
    };

    @Override
    public int getContentView() {
        return R.layout.fragment_record;
    }

    @Override
    public void initView() {
        showToolbar(false);

        tvBabyName = findViewById(R.id.tvBabyName);
        tvCurrentMonth = findViewById(R.id.tvCurrentMonth);
        ivFeedRemind = findViewById(R.id.ivFeedRemind);
        ivStatistics = findViewById(R.id.ivStatistics);
        cvCalender = findViewById(R.id.cvCalender);
        srlParent = findViewById(R.id.srlParent);
        rvRecord = findViewById(R.id.rvRecord);

        // Sizes the placeholder to the status bar height so the custom header starts below the
        // bar, since the toolbar is hidden.
        findViewById(R.id.vStatusHolder).setLayoutParams(new ConstraintLayout.LayoutParams
                (ConstraintLayout.LayoutParams.MATCH_PARENT, BarUtils.getStatusBarHeight()));

        // Inflated with no parent, so it has no layout params until initEmptyView gives it a
        // height.
        vEmpty = getLayoutInflater().inflate(R.layout.view_empty_no_data, null, false);

        ivFeedRemind.setOnClickListener(this);
        ivStatistics.setOnClickListener(this);
        rvRecord.setLayoutManager(new LinearLayoutManager(ActivityUtils.getTopActivity()));
        srlParent.setOnRefreshListener(refreshListener);
    }

    /**
     * The subscription is sticky, so an all-data event posted before this fragment registered is
     * still delivered; the data event is removed after handling so it is not delivered again.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event instanceof com.torvolin.smartfeeder.usermanagement.Events.EventGetAllDataSuccess) {
            setTvBabyName();
            refreshListener.onRefresh(srlParent);
            EventBus.getDefault().removeStickyEvent(event);
        }
        if (event instanceof com.torvolin.smartfeeder.usermanagement.Events.EventChangeCurrentMember) {
            // Flag for onResume, which updates the name and jumps to the newest day once the
            // fragment is shown again.
            rvRecord.setTag(true);
        }
        if (event instanceof Events.EventRefreshRecord) {
            scrollToNewestDay();
        }
        if (event instanceof com.torvolin.smartfeeder.common.Events.EventScrollToTopEvent
                && ((com.torvolin.smartfeeder.common.Events.EventScrollToTopEvent) event).tag ==1) {
            rvRecord.smoothScrollToPosition(0);
        }
        if (event instanceof Events.EventModifyRecordSuccess) {
            RecordRowBean rowBean = ((Events.EventModifyRecordSuccess) event).rowBean;
            if (rowBean.getDataType() == RecordUtils.TYPE_FEED) {
                // Start of the selected day in millis, used to test whether the changed record
                // falls on the day shown; getStartEpoch is in seconds and is cast to long before
                // multiplying by 1000, since for example 1700000000 * 1000 would overflow an int.
                long selectTimeMills = MyTimeUtils.getTimeMillsByYMD(cvCalender.getSelectedCalendar()
                                .getYear(),
                        cvCalender.getSelectedCalendar().getMonth(),
                        cvCalender.getSelectedCalendar().getDay());
                // Manual records are changed in the list directly; contains and indexOf depend on
                // RecordRowBean's equals to find the old copy.
                if (rowBean.isManual()) {
                    if (rvRecordAdapter.getData().contains(rowBean)) {
                        int index = rvRecordAdapter.getData().indexOf(rowBean);
                        if (MyTimeUtils.isInThisDay((long) rowBean.getStartEpoch() * 1000, selectTimeMills)) {
                            // The edited start time may reorder the list, hence the re-sort; if
                            // the record moved to another day it is removed instead.
                            rvRecordAdapter.getData().set(index, rowBean);
                            Collections.sort(rvRecordAdapter.getData());
                            rvRecordAdapter.notifyDataSetChanged();
                        } else {
                            rvRecordAdapter.getData().remove(index);
                            rvRecordAdapter.notifyDataSetChanged();
                        }
                        initHeader();
                    } else {
                        // A new manual record is added only if it belongs to the selected day;
                        // otherwise the list is left as it is.
                        if (MyTimeUtils.isInThisDay((long) rowBean.getStartEpoch() * 1000, selectTimeMills)) {
                            rvRecordAdapter.getData().add(rowBean);
                            Collections.sort(rvRecordAdapter.getData());
                            rvRecordAdapter.notifyDataSetChanged();
                            initHeader();
                        }
                    }
                } else {
                    // Non-manual records are reloaded from the server, but only when the change
                    // touches the shown day.
                    if (MyTimeUtils.isInThisDay((long) rowBean.getStartEpoch() * 1000, selectTimeMills)) {
                        refreshListener.onRefresh(srlParent);
                    }
                }
            }
        }

        if (event instanceof com.torvolin.smartfeeder.home.Events.EventDeleteFeedRecord) {
            RecordRowBean rowBean = ((com.torvolin.smartfeeder.home.Events.EventDeleteFeedRecord) event).rowBean;
            // A manual record is removed locally via adapter.remove, then the totals are
            // recomputed; a missing record is ignored.
            if (rowBean.isManual()) {
                if (rvRecordAdapter.getData().contains(rowBean)) {
                    int index = rvRecordAdapter.getData().indexOf(rowBean);
                    rvRecordAdapter.remove(index);
                    initHeader();
                }
            } else {
                long selectTimeMills = MyTimeUtils.getTimeMillsByYMD(cvCalender.getSelectedCalendar()
                                .getYear(),
                        cvCalender.getSelectedCalendar().getMonth(),
                        cvCalender.getSelectedCalendar().getDay());
                if (MyTimeUtils.isInThisDay((long) rowBean.getStartEpoch() * 1000, selectTimeMills)) {
                    refreshListener.onRefresh(srlParent);
                }
            }
        }
    }

    private void initEmptyView() {
        // Posted so the header has been laid out and getHeight returns its real height, not zero.
        vHeader.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = vEmpty.getLayoutParams();
                // Fills the space left under the header: for example a 2000px screen at density 3
                // gives 2000 - (696 + 400) = 904px with a 400px header.
                int height = ScreenUtils.getScreenHeight() - (ConvertUtils.dp2px(52 + 180) + vHeader.getHeight());

                if (ObjectUtils.isEmpty(params)) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else {
                    params.height = height;
                }
                vEmpty.setLayoutParams(params);
                rvRecordAdapter.setEmptyView(vEmpty);
            }
        });
    }

    /**
     * Inflates the header only once, then recomputes the totals from the whole adapter list each
     * call; rvRecordAdapter must already exist.
     */
    public void initHeader() {

        if (ObjectUtils.isEmpty(vHeader)) {
            vHeader = getLayoutInflater().inflate(R.layout.header_record, null, false);

            tvMilkAmount = vHeader.findViewById(R.id.tvMilkAmount);
            tvWaterAmount = vHeader.findViewById(R.id.tvWaterAmount);
            fvBody = vHeader.findViewById(R.id.fvBody);
            ivAddRecord = vHeader.findViewById(R.id.ivAddRecord);
            ivAddRecord.setOnClickListener(this);
        }

        int milk = 0;
        int water = 0;
        // Any row whose type is not milk counts as water; rows milk 120, water 30, milk 90 give
        // milk 210 and water 30.
        for (RecordRowBean recordRowBean : rvRecordAdapter.getData()) {
            if (recordRowBean.getRecordType() == FuncConstance.FEED_TYPE_MILK) {
                milk += recordRowBean.getAmount();
            } else {
                water += recordRowBean.getAmount();
            }
        }

        tvMilkAmount.setText(StringUtils.getString(R.string.unit_ML_f, milk));
        tvWaterAmount.setText(StringUtils.getString(R.string.unit_ML_f, water));
        fvBody.setMilkAndWater(milk, water);
    }

    @Override
    public void initData() {
        setTvBabyName();

        rvRecordAdapter = new RvRecordAdapter(new ArrayList<RecordRowBean>(), this);
        rvRecordAdapter.bindToRecyclerView(rvRecord);
        rvRecordAdapter.openLoadAnimation(1);

        // Creates vHeader, which addHeaderView needs; the totals start at 0 because the list is
        // still empty.
        initHeader();
        rvRecordAdapter.addHeaderView(vHeader);
        // Keeps the header visible while the empty view is shown.
        rvRecordAdapter.setHeaderAndEmpty(true);

        int[] todayYMD = MyTimeUtils.getTodayYMD();
        // The range ends today, so future days cannot be picked; no records load here, they come
        // with the sticky all-data event or a later selection.
        cvCalender.setRange(1970, 1, 1, todayYMD[0], todayYMD[1], todayYMD[2]);
        cvCalender.scrollToCurrent();
        setTvCurrentMonth();
        cvCalender.setOnCalendarSelectListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void setTvBabyName() {
        tvBabyName.setText(UserAllData.instance.getCurMemberName());
    }

    private void setTvCurrentMonth() {
        // Shows the month number of the selected date.
        tvCurrentMonth.setText(StringUtils.getString(R.string.unitMonth_f
                , cvCalender.getSelectedCalendar().getMonth()));
    }

    @Override
    public void onClick(View v) {
        if (v == ivAddRecord) {
            addRecord();
        } else if (v == ivStatistics) {
            // Both statistics and feed reminders need a current member; without one the add-baby
            // tip is shown instead.
            if (ObjectUtils.isEmpty(UserAllData.instance.getCurMember())) {
                showNoBabyTip();
                return;
            }

            Intent intent = new Intent(getActivity(), RecordStatisticsActivity.class);
            intent.putExtra("extra_long_data", RecordUtils.TYPE_FEED);
            intent.putExtra("extra_int_data2", RecordStatisticsActivity.CIRCLE_WEEK);
            // Started for a result so the date chosen in statistics can move the calendar in
            // onActivityResult.
            startActivityForResult(intent, RequestCodeConstance.REQUEST_CODE_GET_RECORD_DETAILS);
        } else if (v == ivFeedRemind) {
            if (ObjectUtils.isEmpty(UserAllData.instance.getCurMember())) {
                showNoBabyTip();
                return;
            }

            Intent intent = new Intent(getActivity(), RemindFeedSetActivity.class);
            // The member index is sent under the key named extra_long_data.
            intent.putExtra("extra_long_data", UserAllData.instance.getCurMemberIndex());
            ActivityUtils.startActivity(intent);
        }
    }

    private void scrollToNewestDay() {
        // The maximum range date is today as of the last setRange, so this jumps the calendar to
        // today.
        Calendar maxCal = cvCalender.getMaxRangeCalendar();
        cvCalender.scrollToCalendar(maxCal.getYear(), maxCal.getMonth(), maxCal.getDay(), true);
    }

    private void showNoBabyTip() {
        DialogUtils.instance.showTipsAndCommandDialog(
                getActivity(),
                null,
                ResourceUtils.getString(R.string.me_baby_no_baby),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddModifyBabyActivity.add(getActivity());
                    }
                },
                ResourceUtils.getString(R.string.me_baby_go_to_add),
                null, null);
    }

    private void addRecord() {
        // Without a member the add-baby tip is shown. Without devices, an owned baby gets a prompt
        // to bind one and a shared baby gets a plain tip. One device opens the record editor
        // directly, and more than one opens a picker.
        if (ObjectUtils.isEmpty(UserAllData.instance.getCurMember())) {
            showNoBabyTip();
            return;
        }

        List<DevsBean> devs = UserAllData.instance.getCurMembersDevs();
        if (ObjectUtils.isEmpty(devs)) {
            if (UserAllData.instance.getCurMember().isOwnBaby()) {
                // The member name is drawn in the primary colour, followed by a 16px space and the
                // no-device text.
                SpannableStringBuilder builder = new SpanUtils()
                        .append(UserAllData.instance.getCurMember().getName()).setForegroundColor(ResourceUtils.getColor(R.color.colorPrimary))
                        .appendSpace(16)
                        .append(ResourceUtils.getString(R.string.me_baby_no_device)).create();

                DialogUtils.instance.showTipsAndCommandDialog(
                        getActivity(),
                        null,
                        builder,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ActivityUtils.getTopActivity(), DeviceAddActivity.class);
                                intent.putExtra("extra_string_data", UserAllData.instance.getCurMemberId());
                                ActivityUtils.startActivity(intent);
                            }
                        },
                        ResourceUtils.getString(R.string.me_baby_go_to_bind),
                        null, null);
            } else {
                DialogUtils.instance.showTipsDialog(getActivity(),
                        ResourceUtils.getString(R.string.me_baby_no_device_shared));
            }
        } else {
            if (devs.size() == 1) {
                AddAndModifyRecordActivity.add(getActivity(), devs.get(0).getId());
            } else {
                showDeviceChooseDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodeConstance.REQUEST_CODE_GET_RECORD_DETAILS
                && ObjectUtils.isNotEmpty(data)) {
            // The result carries epoch seconds as an int under extra_long_data; the value is made
            // long before multiplying by 1000, and 0 is used when the extra is absent.
            long mills = ((long) data.getIntExtra("extra_long_data", 0)) * 1000;
            cvCalender.scrollToCalendar(
                    TimeUtils.getValueByCalendarField(mills, java.util.Calendar.YEAR),
                    TimeUtils.getValueByCalendarField(mills, java.util.Calendar.MONTH) + 1,
                    TimeUtils.getValueByCalendarField(mills, java.util.Calendar.DAY_OF_MONTH),
                    true);
        }
    }

    private void showDeviceChooseDialog() {
        DataPickChooseBean chooseBean = new DataPickChooseBean();
        List<String> itemData = new ArrayList<>();
        // The same list object is filled below, in the order of getDevs, so a picked position
        // indexes straight back into getDevs.
        chooseBean.setItemText(itemData);
        for (DevsBean devsBean : UserAllData.instance.getCurMember().getDevs()) {
            itemData.add(devsBean.getName());
        }

        DataPickDialog dialogChooseDevice = new DataPickDialog(getActivity(), null);
        dialogChooseDevice.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the first selected position, since the dialog is set to single choice.
                AddAndModifyRecordActivity.add(getActivity(), UserAllData.instance.getCurMember()
                                .getDevs().get(dialogChooseDevice.getSelectedItemPositions()[0])
                        .getId());
            }
        });
        dialogChooseDevice.setSingleData(chooseBean);
        dialogChooseDevice.setSingleChoose(itemData.size());
        dialogChooseDevice.show();
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Every selection, by click or by scroll, updates the labels and reloads the records for
        // the new day.
        setTvCurrentMonth();
        setTvBabyName();
        refreshListener.onRefresh(srlParent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the range grows to include today if the date has changed since it
        // was last set.
        setCvCalenderRange();

        // The tag is null until a member change sets it, so the emptiness check comes before the
        // Boolean unboxing; it is cleared so this runs once per change.
        if (ObjectUtils.isNotEmpty(rvRecord.getTag()) && (boolean) rvRecord.getTag()) {
            setTvBabyName();
            scrollToNewestDay();
            rvRecord.setTag(false);
        }
    }

    private void setCvCalenderRange() {
        long maxRangeMillis = cvCalender.getMaxRangeCalendar().getTimeInMillis();
        // True only once today's midnight is past the stored maximum, meaning the day changed; the
        // range is then reset and the calendar jumps to the new today.
        if (MyTimeUtils.getTodayHour0Min0Msec0() > maxRangeMillis) {
            int[] todayYMD = MyTimeUtils.getTodayYMD();
            cvCalender.setRange(1970, 1, 1, todayYMD[0], todayYMD[1], todayYMD[2]);
            scrollToNewestDay();
        }
    }

    public void getRowRecord() {
        Calendar selectedCalendar = cvCalender.getSelectedCalendar();
        // Start of the selected day in millis; the request sends it and the end time in seconds.
        long startTime = MyTimeUtils.getTimeMillsByYMD(selectedCalendar.getYear(),
                selectedCalendar.getMonth(),
                selectedCalendar.getDay());
        // last second of the selected day
        long endTime = startTime + 86400000L - 1000;

        if (ObjectUtils.isNotEmpty(UserAllData.instance.getCurMemberId())) {
            // Cancels any unfinished request tagged with this fragment, so a slow reply for an
            // earlier day cannot overwrite the rows for the new one.
            OkGo.getInstance().cancelTag(this);
            OkGo.<RecordBean>get(Api.getRowRecordApiNew(UserAllData.instance.getCurMemberId(),
                    startTime / 1000,
                    endTime / 1000))
                    .tag(this)
                    .execute(new JsonCallback<RecordBean>(RecordBean.class) {
                        @Override
                        public void onSuccess(Response<RecordBean> response) {
                            List<RecordRowBean> rowBeans = response.body().data.getRows();
                            Collections.sort(rowBeans);
                            // Gets the current list and the sorted new rows before the new rows
                            // replace the adapter data.
                            RecordUtils.reductionFeedList(rvRecordAdapter.getData(), rowBeans);
                            rvRecordAdapter.setNewData(rowBeans);
                            initHeader();
                        }

                        @Override
                        public void onFinish() {
                            srlParent.finishRefresh();
                            setEmpty();
                        }
                    });
        } else {
            // With no member id nothing is requested; the list is cleared and the totals reset to
            // 0.
            srlParent.finishRefresh();
            setEmpty();
            rvRecordAdapter.getData().clear();
            rvRecordAdapter.notifyDataSetChanged();
            initHeader();
        }
    }

    private void setEmpty() {
        // The empty view is installed once, when the adapter has none; its text is set on every
        // call.
        if (ObjectUtils.isEmpty(rvRecordAdapter.getEmptyView())) {
            initEmptyView();
        }
        TextView textView = vEmpty.findViewById(R.id.tvEmptyNoData);
        textView.setText(R.string.record_no_data);
    }
}
