/*
 * Shows one record type's statistics for the current member as a chart in a sliding panel, with a
 * list of rows below it. initView wires the views, and the intent's type decides between a
 * week/month switch and grow-up radio buttons. A one-shot global layout listener then sizes the
 * panel, builds the list adapter and starts the first refresh when an entry animation ends. Each
 * refresh either loads per-period statistics for the range in mStartCalendar and mEndCalendar and
 * then the detail records, or, for grow-up, loads detail records from birth to now. Picking a
 * chart point filters the details to that day, and tapping a feed row returns its start epoch to
 * the caller.
 */
package com.torvolin.smartfeeder.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.card.MaterialCardView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.utils.AnimatorUtils;
import com.torvolin.smartfeeder.common.utils.FormatUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.home.Events.EventLinePointCheck;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.adapter.RvStatisticsFeedAdapter;
import com.torvolin.smartfeeder.record.bean.FeedStatisticsBean;
import com.torvolin.smartfeeder.record.bean.RecordBean;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.record.chart.RecordStatisticsChartManager;
import com.torvolin.smartfeeder.statistics.HttpStatistics;
import com.torvolin.smartfeeder.statistics.adapter.RvStatisticsNormalAdapter;
import com.torvolin.smartfeeder.statistics.bean.NormalStatisticsBean;
import com.torvolin.smartfeeder.statistics.bean.StatisticsDataBean;
import com.torvolin.smartfeeder.usermanagement.bean.ExtraInfosBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own listener for clicks, list item taps, the month switch, the grow-up radio group
 * and the first global layout, so the overloaded onCheckedChanged methods are told apart by their
 * parameter types.
 */
public class RecordStatisticsActivity extends BaseActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Values of statisticCircle; CIRCLE_WEEK is also the default when the intent carries none.
     */
    public final static int CIRCLE_WEEK = 1;
    public final static int CIRCLE_MONTH = 2;
    /**
     * Record type read from the intent under "extra_long_data", defaulting to
     * RecordUtils.TYPE_FEED; it chooses the adapter, the request and the chart mode.
     */
    private int dataType;
    /**
     * Start and end of the shown range, shared by the arrows, the scope text and getStatistics;
     * the end is always derived from the start, never moved on its own.
     */
    private Calendar mStartCalendar = Calendar.getInstance();
    private Calendar mEndCalendar = Calendar.getInstance();
    private SmartRefreshLayout srlParent;
    private ImageView ivBack;
    private ImageView ivPreWeek;
    private ImageView ivNextWeek;
    private TextView tvTimeScope;
    private RecyclerView rvContent;

    private BaseQuickAdapter rvContentAdapter;
    private View empty;

    private int statisticCircle;    // circle type, 1. week 2. month
    private LinearLayout llMain;
    private SlidingUpPanelLayout suplRoot;
    private LineChart lcData;
    private RadioGroup rgGrowUp;

    /**
     * Filled only by the non-feed statistics request; onEvent maps a chart point's x value to an
     * index in this list.
     */
    private ArrayList<RecordRowBean> normalStatisticsRowBean = new ArrayList<>();   // statistics rows from network
    /**
     * Filled by getSingleNormalDetailsData and kept so chart-point filtering and grow-type changes
     * can reuse it without a new request.
     */
    private ArrayList<RecordRowBean> normalRecordRowBeans = new ArrayList<>();   // detail records from network

    @Override
    public void initView() {
        // 初始化控件
        srlParent = findViewById(R.id.srlParent);
        ivBack = findViewById(R.id.ivBack);
        ivPreWeek = findViewById(R.id.ivPreWeek);
        ivNextWeek = findViewById(R.id.ivNextWeek);
        tvTimeScope = findViewById(R.id.tvTimeScope);
        rvContent = findViewById(R.id.rvContent);
        rvContent.setLayoutManager(new LinearLayoutManager(this));

        //注册监听器
        ivBack.setOnClickListener(this);
        ivPreWeek.setOnClickListener(this);
        ivNextWeek.setOnClickListener(this);
        // Each pull or autoRefresh runs refreshListener, which is the single entry point for
        // loading data.
        srlParent.setOnRefreshListener(refreshListener);

        // 设置下拉刷新
        // 设置刷新头部尺寸
        srlParent.setEnableLoadMore(false);
        srlParent.setEnableHeaderTranslationContent(false);
        srlParent.setHeaderHeight(200);
        srlParent.setHeaderTriggerRate(0.5f);

        // 状态栏背景颜色和状态栏高度一致
        View vStatusHolder = findViewById(R.id.vStatusHolder);
        ViewGroup.LayoutParams layoutParams = vStatusHolder.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        vStatusHolder.setLayoutParams(layoutParams);

        // Must run last here because it registers the layout listener that reads the sizes of
        // views found in this method.
        initSideLayout();
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // 生长统计：从出生到现在
            if (dataType == RecordUtils.TYPE_GROW_UP) {
                try {
                    // Birth is stored as epoch seconds, so it is multiplied by 1000 to get
                    // milliseconds. If it is missing or cannot be parsed, the exception is logged,
                    // no request is sent and the refresh ends.
                    String birthSecond = UserAllData.instance.getCurMember().getExtraInfos().getBirth();
                    getSingleNormalDetailsData(Long.parseLong(birthSecond) * 1000, TimeUtils.getNowMills());
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.finishRefresh();
                }
            } else {        // 其他类型统计
                // For week and month types the range comes from mStartCalendar and mEndCalendar
                // rather than from birth.
                getStatistics();
            }
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_record_statistics;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so a click from any other view that uses this listener
        // falls through every branch and does nothing.
        if (v == ivBack) {
            onBackPressed();
        } else if (v == ivPreWeek) {
            // Moving by a month keeps day 1 as the start, because every month has a first day; a
            // week step keeps the Monday start.
            if (statisticCircle == CIRCLE_WEEK)
                mStartCalendar.add(Calendar.DAY_OF_MONTH, -7);
            else
                mStartCalendar.add(Calendar.MONTH, -1);
            // The end is recomputed from the new start, so a month step picks up the new month's
            // own length.
            setEndCalendar();
            // Updates the label first, then asks the refresh layout to refresh, which reloads the
            // data for the new range.
            onCalendarChanged();
        } else if (v == ivNextWeek) {
            if (statisticCircle == CIRCLE_WEEK)
                mStartCalendar.add(Calendar.DAY_OF_MONTH, 7);
            else
                mStartCalendar.add(Calendar.MONTH, 1);
            setEndCalendar();
            onCalendarChanged();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (dataType == RecordUtils.TYPE_FEED) {
            // The cast holds only because feed rows come from the FeedStatisticsBean statistics
            // list; the other types skip this branch.
            StatisticsDataBean statisticsDataBean = (StatisticsDataBean) rvContentAdapter.getData().get(position);
            Intent intent = new Intent();
            // The start epoch is returned under the same key that carries the record type into
            // this screen, and the screen closes at once.
            intent.putExtra("extra_long_data", statisticsDataBean.getStartEpoch());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching realigns the start to a Monday or to day 1 before the label and data refresh.
        statisticCircle = isChecked ? RecordStatisticsActivity.CIRCLE_MONTH : RecordStatisticsActivity.CIRCLE_WEEK;
        switchWeekOrMonthCircle();
        onCalendarChanged();
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // point on detail record
        if (event instanceof EventLinePointCheck) {
            if (dataType == RecordUtils.TYPE_FEED)       // FEED not support select
                return;

            EventLinePointCheck pointCheck = (EventLinePointCheck) event;

            // The chart's x value is used as a zero-based index into the statistics rows; for
            // example, x = 2.0 selects the third row.
            int select = (int) pointCheck.entry.getX();
            // 根据筛选条件过滤
            if (select <= normalStatisticsRowBean.size() - 1) {
                RecordRowBean bean = normalStatisticsRowBean.get(select);
                long startEpoch = bean.getStartEpoch();
                // Epochs here are in seconds, so the window covers one day: a row starting at S
                // matches details from S to S + 86399.
                long endEpoch = startEpoch + 24 * 60 * 60 - 1;

                ArrayList<RecordRowBean> filterList = new ArrayList<>();
                for (RecordRowBean it: normalRecordRowBeans) {
                    if (it.getStartEpoch() >= startEpoch && it.getStartEpoch() <= endEpoch) {
                        filterList.add(it);
                    }
                }
                // The list shows only that day's details; an empty result still replaces the old
                // list.
                rvContentAdapter.setNewData(filterList);
                if (ObjectUtils.isEmpty(filterList)) {
                    empty.setVisibility(View.VISIBLE);
                }
            } else {
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With no detail records there is nothing to redraw, so a radio change before the first
        // load is ignored.
        if (ObjectUtils.isEmpty(normalRecordRowBeans))
            return;
        // Redraws the chart from the cached details with the newly checked grow type; no request
        // is sent.
        RecordStatisticsChartManager.refreshChart(lcData, normalRecordRowBeans, dataType, getGrowType());
    }

    @Override
    public void onGlobalLayout() {
        // for remove repeated initialize
        llMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The panel is sized before updateData because setRvEmpty, called from it, needs the
        // laid-out heights; the refresh starts only after the panel animation, by which time the
        // adapter exists.
        updatePanel();
        updateData();

    }

    // update list and chart data
    private void updateData() {
        // Reads the same extras as initSideLayout so the adapter and circle match the controls
        // already shown.
        dataType = getIntent().getIntExtra("extra_long_data", RecordUtils.TYPE_FEED);
        statisticCircle = getIntent().getIntExtra("extra_int_data2", RecordStatisticsActivity.CIRCLE_WEEK);
        switchWeekOrMonthCircle();

        // Statistics rv
        if (dataType == RecordUtils.TYPE_FEED) {
            // The feed type gets its own adapter; grow-up rows show date and time because they
            // span from birth, while the other types show hours and minutes within the range.
            rvContentAdapter = new RvStatisticsFeedAdapter(new ArrayList<>());
        } else if (dataType == RecordUtils.TYPE_GROW_UP) {
            rvContentAdapter = new RvStatisticsNormalAdapter(new ArrayList<>(), MyTimeUtils.ymdhm, false);
        } else {
            rvContentAdapter = new RvStatisticsNormalAdapter(new ArrayList<>(), MyTimeUtils.hm, false);
        }
        rvContentAdapter.bindToRecyclerView(rvContent);
        // With this set, the birth header added for grow-up stays visible together with the empty
        // view.
        rvContentAdapter.setHeaderAndEmpty(true);
        rvContentAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Item taps reach onItemClick, which acts only for the feed type.
        rvContentAdapter.setOnItemClickListener(this);

        // add empty view
        setRvEmpty();

        // hide week/month switch for grow up type
        if (dataType == RecordUtils.TYPE_GROW_UP) {
            // Grow-up always covers birth to now, so the range arrows and label are hidden and
            // updateTimeScopeText is never called for it.
            ivPreWeek.setVisibility(View.GONE);
            tvTimeScope.setVisibility(View.GONE);
            ivNextWeek.setVisibility(View.GONE);
        } else
            updateTimeScopeText();
    }

    // switch between week and month circle
    private void switchWeekOrMonthCircle() {
        if (statisticCircle == RecordStatisticsActivity.CIRCLE_WEEK) {
            // Weeks run Monday to Sunday whatever the locale's first day, so a Sunday stays in the
            // week that began the Monday before.
            mStartCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            mStartCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            mStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Clearing the time fields puts the start at local midnight, so range math starts from the
        // first millisecond of the day.
        mStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mStartCalendar.set(Calendar.MINUTE, 0);
        mStartCalendar.set(Calendar.SECOND, 0);
        mStartCalendar.set(Calendar.MILLISECOND, 0);
        if (statisticCircle == RecordStatisticsActivity.CIRCLE_WEEK) {
            // 86400 * 7 * 1000 - 1000 = 604,799,000 ms still fits in an int, so the end lands one
            // second before the next Monday, Sunday at 23:59:59.
            mEndCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis() + 86400 * 7 * 1000 - 1000);
        } else {
            setEndCalendar();
        }
    }

    /**
     * Gives the last second of the period that starts at mStartCalendar; callers must set the
     * start first.
     */
    private void setEndCalendar() {
        if (statisticCircle == RecordStatisticsActivity.CIRCLE_WEEK) {
            mEndCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis() + 86400 * 7 * 1000 - 1000);
        } else {
            // The long literal keeps the product from overflowing int: a 31-day month is
            // 2,678,400,000 ms, so the end is day 31 at 23:59:59 counted from midnight of day 1.
            long diffMillis = 86400 * 1000L * mStartCalendar.getActualMaximum(Calendar.DATE) - 1000;
            mEndCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis() + diffMillis);
        }
    }

    // set rv empty view
    private void setRvEmpty() {
        // Called after layout, so these heights are real; earlier they would be zero.
        int panelHeight = llMain.getHeight();
        empty = getLayoutInflater().inflate(R.layout.view_empty_no_data, rvContent, false);

        // set total empty height
        ViewGroup.LayoutParams layoutParams = empty.getLayoutParams();
        // Sized to the root height minus llMain, which matches the panel height set in
        // updatePanel.
        layoutParams.height = suplRoot.getHeight() - panelHeight;
        empty.setLayoutParams(layoutParams);

        // Starts invisible so no 'no data' view flashes before the first load; load callbacks make
        // it visible once a request ends.
        empty.setVisibility(View.INVISIBLE);
        rvContentAdapter.setEmptyView(empty);
    }

    private void updateTimeScopeText() {
        long startTime = mStartCalendar.getTimeInMillis();
        long endTime = mEndCalendar.getTimeInMillis();
        int year = mStartCalendar.get(Calendar.YEAR);
        if (statisticCircle == RecordStatisticsActivity.CIRCLE_WEEK) {
            // A week is shown as start and end month-day plus the start's year, so a week crossing
            // a year end shows the earlier year.
            String scopeStart = TimeUtils.getString(startTime, MyTimeUtils.mmddCN, 0, 1);
            String scopeEnd = TimeUtils.getString(endTime, MyTimeUtils.mmddCN, 0, 1);
            tvTimeScope.setText(StringUtils.getString(R.string.record_month_day2month_day_year_f, scopeStart, scopeEnd, year));
        } else {
            // A month shows the start's month and year only, since the end is always in the same
            // month.
            String scope = TimeUtils.getString(mStartCalendar.getTimeInMillis(), MyTimeUtils.mmCN, 0, 1);
            tvTimeScope.setText(StringUtils.getString(R.string.record_month_year_f, scope, year));
        }
    }

    private void onCalendarChanged() {
        updateTimeScopeText();
        // Triggers refreshListener through the refresh layout, which also shows the refresh
        // header.
        srlParent.autoRefresh();
    }

    private void addBabyBirthGrowUpHeader() {
        // The header is only ever added here, so one header means it already exists; this stops
        // each refresh from adding another birth row.
        if (rvContentAdapter.getHeaderLayoutCount() == 1) {
            return;
        }
        ExtraInfosBean extraInfosBean = UserAllData.instance.getCurMember().getExtraInfos();

        RvStatisticsNormalAdapter.RSNAHolder statisticsBabyRecordHolder =
                new RvStatisticsNormalAdapter.RSNAHolder(getLayoutInflater().inflate(R.layout.item_rv_statistics_normal, rvContent, false));
        statisticsBabyRecordHolder.itemView.setBackgroundColor(ResourceUtils.getColor(R.color.colorPrimary5));
        statisticsBabyRecordHolder.slMain.setSwipeEnabled(false);
        // Routes header clicks to onClick, which matches none of its branches for this view.
        statisticsBabyRecordHolder.itemView.findViewById(R.id.clMain).setOnClickListener(this);
        try {
            String birthSecond = extraInfosBean.getBirth();
            // Birth is stored in seconds; if it is missing or unparsable the exception is logged
            // and the time text stays as inflated.
            statisticsBabyRecordHolder.tvTime.setText(TimeUtils.getString(Long.parseLong(birthSecond) * 1000, MyTimeUtils.ymdhm, 0, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        statisticsBabyRecordHolder.tvComment.setVisibility(View.GONE);
        statisticsBabyRecordHolder.tvTitle.setText(R.string.home_baby_born);
        // Joins height, weight and head circumference at birth with R.string.comma_SBC, each with
        // its unit and FormatUtils.getDefaultValue for absent values.
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getString(R.string.body_height)).append(StringUtils.getString(R.string.unitCM_f, FormatUtils.getDefaultValue(extraInfosBean.getHeightOnBirth())))
        .append(ResourceUtils.getString(R.string.comma_SBC))
        .append(ResourceUtils.getString(R.string.body_weight)).append(StringUtils.getString(R.string.unitKG_f, FormatUtils.getDefaultValue(extraInfosBean.getWeightOnBirth())))
        .append(ResourceUtils.getString(R.string.comma_SBC))
        .append(ResourceUtils.getString(R.string.head_circumference)).append(StringUtils.getString(R.string.unitCM_f, FormatUtils.getDefaultValue(extraInfosBean.getHeadCircumferenceOnBirth())));
        statisticsBabyRecordHolder.tvContent.setText(sb);

        statisticsBabyRecordHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The explicit LinearLayout params make the header fill the list's width and wrap its
        // content.
        rvContentAdapter.addHeaderView(statisticsBabyRecordHolder.itemView);
    }

    private void initSideLayout() {
        suplRoot = findViewById(R.id.suplRoot);
        llMain = findViewById(R.id.llMain);
        Group groupSwitch = findViewById(R.id.groupSwitch);
        lcData = findViewById(R.id.lcData);
        Switch scIsCircleMonth = findViewById(R.id.scIsCircleMonth);
        rgGrowUp = findViewById(R.id.rgGrowUp);

        RecordStatisticsChartManager.initChart(lcData);
        // Read here so the right control is wired before any layout; updateData reads the same
        // extra again later.
        dataType = getIntent().getIntExtra("extra_long_data", RecordUtils.TYPE_FEED);
        // Grow-up gets the measurement radio group; every other type gets the week/month switch.
        if (dataType == RecordUtils.TYPE_GROW_UP) {
            groupSwitch.setVisibility(View.GONE);
            rgGrowUp.setVisibility(View.VISIBLE);
            rgGrowUp.setOnCheckedChangeListener(this);
        } else {
            rgGrowUp.setVisibility(View.GONE);
            groupSwitch.setVisibility(View.VISIBLE);
            scIsCircleMonth.setOnCheckedChangeListener(this);
        }


        // panel and data are initialized once llMain has been laid out
        llMain.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void updatePanel() {
        // 设置面板高度
        suplRoot.setPanelHeight(suplRoot.getHeight() - llMain.getHeight());

        // 滑动面板
        MaterialCardView mcvMain = findViewById(R.id.mcvMain);
        mcvMain.setVisibility(View.VISIBLE);

        // set bottom layout height
        ConstraintLayout clBottom = findViewById(R.id.clBottom);
        ViewGroup.LayoutParams layoutParams = clBottom.getLayoutParams();
        // The bottom area is the root height minus 120 dp, converted to pixels for the current
        // density.
        layoutParams.height = suplRoot.getHeight() - ConvertUtils.dp2px(120);
        clBottom.setLayoutParams(layoutParams);

        // 设置动画
        AnimatorUtils.startTranslationXY(mcvMain, 1000, 0, 1000, 0, 400, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The first data load waits for the card's entry animation to end, and runs the
                // listener directly rather than through autoRefresh.
                refreshListener.onRefresh(srlParent);
            }
        });


        // 薄暗层点击关闭 Panel
        View vLayer = findViewById(R.id.vLayer);
        vLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dim layer collapses the panel and hides the layer right away rather
                // than waiting for the state callback.
                suplRoot.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                vLayer.setVisibility(View.GONE);
            }
        });


        // While the panel is moving or in any state other than expanded or collapsed, the list is
        // disabled; the dim layer shows only when expanded.
        suplRoot.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    vLayer.setVisibility(View.VISIBLE);
                    rvContent.setEnabled(true);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    vLayer.setVisibility(View.GONE);
                    rvContent.setEnabled(true);
                } else
                    rvContent.setEnabled(false);
            }
        });
    }

    private void getStatistics() {
        long timeScopeStart = mStartCalendar.getTimeInMillis();
        long timeScopeEnd = mEndCalendar.getTimeInMillis();

        // Cancels requests still pending under this activity's tag, so a response for an older
        // range cannot overwrite the new one.
        OkGo.getInstance().cancelTag(this);

        // Statistics data
        if (dataType == RecordUtils.TYPE_FEED) {
            // The API takes seconds, so both millisecond bounds are divided by 1000.
            OkGo.<FeedStatisticsBean>get(Api.getStatisticsApi(UserAllData.instance.getCurMemberId(),
                    (timeScopeStart / 1000), (timeScopeEnd / 1000))
            ).tag(this).execute(new JsonCallback<FeedStatisticsBean>(FeedStatisticsBean.class) {
                @Override
                public void onSuccess(Response<FeedStatisticsBean> response) {
                    // Feed statistics are shown directly in the list, and the chart is drawn from
                    // the same adapter data with no grow type.
                    rvContentAdapter.setNewData(response.body().data.getStatistics());
                    // refresh chart
                    RecordStatisticsChartManager.refreshChart(lcData, rvContentAdapter.getData(), RecordUtils.TYPE_FEED, -1);
                }

                @Override
                public void onFinish() {
                    srlParent.finishRefresh();
                    // Shown after every feed request, success or error; the adapter displays it
                    // only while its list is empty.
                    empty.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Non-feed types build their URL through RecordUtils from the type and the same
            // second-based range.
            OkGo.<NormalStatisticsBean>get(RecordUtils.getStatisticsApi(dataType, UserAllData.instance.getCurMemberId(),
                    (timeScopeStart / 1000), (timeScopeEnd / 1000))
            ).tag(this).execute(new JsonCallback<NormalStatisticsBean> (NormalStatisticsBean.class) {
                @Override
                public void onSuccess(Response<NormalStatisticsBean> response) {
                    normalStatisticsRowBean.clear();
                    // Replaces the cached rows so chart-point indexes refer to this range only.
                    normalStatisticsRowBean.addAll(response.body().data.getStatistics());

                    // The detail request is chained after the statistics succeed, reusing the
                    // millisecond bounds; on error it is never sent.
                    getSingleNormalDetailsData(timeScopeStart, timeScopeEnd);
                }

                @Override
                public void onError(Response<NormalStatisticsBean> response) {
                    super.onError(response);
                    // The chart and list keep their old content on error; only the empty view is
                    // revealed.
                    empty.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    // Ends the header's spinner; the chained detail request ends it again in its
                    // own finish.
                    srlParent.finishRefresh();
                }
            });
        }
    }

    // Get detail record data from network and refresh chart
    private void getSingleNormalDetailsData(long timeScopeStart, long timeScopeEnd) {
        // Takes millisecond bounds, unlike the statistics APIs; the two -1 arguments and this are
        // passed to HttpStatistics as they stand.
        HttpStatistics.getNormalRecord(UserAllData.instance.getCurMemberId(), timeScopeStart, timeScopeEnd, dataType,  -1, -1, this,
                new HttpStatistics.NormalRecordBeanCallback() {
            @Override
            public void success(RecordBean body) {
                normalRecordRowBeans.clear();
                normalRecordRowBeans.addAll(body.data.getRows());
                // Grow-up draws and lists the detail records themselves; other types chart the
                // per-period statistics and leave the list until a point is picked.
                if (dataType == RecordUtils.TYPE_GROW_UP) {
                    if (ObjectUtils.isNotEmpty(normalRecordRowBeans)) {
                        addBabyBirthGrowUpHeader();
                    }
                    RecordStatisticsChartManager.refreshChart(lcData, normalRecordRowBeans, dataType, getGrowType());

                    // The adapter is given the cached list instance itself, so later clears of
                    // normalRecordRowBeans act on the shown data.
                    rvContentAdapter.setNewData(normalRecordRowBeans);

                } else {
                    // The list is not refilled here, so it keeps whatever a previous point
                    // selection set.
                    RecordStatisticsChartManager.refreshChart(lcData, normalStatisticsRowBean, dataType, -1);
                }
            }

            @Override
            public void error(Response<RecordBean> response) {
            }

            @Override
            public void finish() {
                if (dataType == RecordUtils.TYPE_GROW_UP) {
                    // For grow-up the empty view is revealed after every detail request ends;
                    // other types reveal it in onEvent or on statistics error.
                    empty.setVisibility(View.VISIBLE);
                }
                // Ends the refresh whether the request succeeded or failed.
                srlParent.finishRefresh();

            }
        });

    }

    /**
     * Maps the checked radio button to the grow type passed to the chart: 1 height, 2 weight, 3
     * head circumference, and -1 when none is checked.
     */
    public int getGrowType() {
        int growType = -1;      // -1: no grow type selected
        switch (rgGrowUp.getCheckedRadioButtonId()) {
            case R.id.rbBodyHeight:
                growType = 1;
                break;
            case R.id.rbBodyWeight:
                growType = 2;
                break;
            case R.id.rbHeadCircle:
                growType = 3;
                break;
        }
        return growType;
    }
}
