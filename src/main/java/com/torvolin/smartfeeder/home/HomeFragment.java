/*
 * Drives the home screen: a swipeable photo pager with one page per member, the current member's
 * name and birth text, a summary of today's records, and a five-column grid that opens each record
 * type. Data arrives through the event bus. initData and pull-to-refresh post EventRefreshAllData,
 * and the sticky all-data success event rebuilds the pager, the name text and today's summary
 * before being removed. Swiping to another photo makes that member current in UserAllData,
 * refreshes the same views and broadcasts EventChangeCurrentMember. The wave view and the
 * drag-hint animation run only between onResume and onPause.
 */
package com.torvolin.smartfeeder.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.utils.AnimatorUtils;
import com.torvolin.smartfeeder.common.utils.GlideUtils;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.utils.ViewUtils;
import com.torvolin.smartfeeder.common.widget.PagerIndicator;
import com.torvolin.smartfeeder.common.widget.WaveView;
import com.torvolin.smartfeeder.home.bean.BabyDayRecordBean;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.usermanagement.bean.MembersBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener,
        SlidingUpPanelLayout.PanelSlideListener,
        OnRefreshListener {

    private ViewPager vpBabyPicture;
    private TextView tvGrowRecord;
    private TextView tvBabyNameAndBirth;
    private ImageView ivDrag;
    private WaveView wvHome;

    private RecyclerView rvRecordsType;
    private RvFunctionAdapter rvRecordsTypeAdapter;
    private TextView tvFeed;
    private TextView tvShit;
    private TextView tvSleep;
    private Animation alphaAnimation;
    private PagerIndicator piHome;
    private SmartRefreshLayout srlParent;
    private ConstraintLayout clBabyRecord;

    @Override
    public int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    public void onResume() {
        // The first entry skips the fetch because the all-data success event triggers it after
        // initData's refresh. Later resumes refetch so today's summary is current.
        if (!isFirstIn) {
            getBabyRecordData();
        }
        // Started here and stopped or cancelled in onPause, so the wave and the drag hint animate
        // only while the fragment is resumed.
        wvHome.start();
        ivDrag.startAnimation(alphaAnimation);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        wvHome.stop();
        alphaAnimation.cancel();
    }

    @Override
    public void initView() {
        SlidingUpPanelLayout suplParent = findViewById(R.id.suplRoot);

        srlParent = findViewById(R.id.srlParent);
        vpBabyPicture = findViewById(R.id.vpBabyPicture);
        piHome = findViewById(R.id.piHome);
        tvGrowRecord = findViewById(R.id.tvGrowRecord);
        tvBabyNameAndBirth = findViewById(R.id.tvBabyNameAndBirth);
        ivDrag = findViewById(R.id.ivDrag);
        wvHome = findViewById(R.id.wvHome);

        rvRecordsType = findViewById(R.id.rvRecordsType);
        clBabyRecord = findViewById(R.id.clBabyRecord);
        tvFeed = findViewById(R.id.tvFeed);
        tvShit = findViewById(R.id.tvShit);
        tvSleep = findViewById(R.id.tvSleep);

        tvGrowRecord.setOnClickListener(this);
        clBabyRecord.setOnClickListener(this);
        rvRecordsType.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        vpBabyPicture.addOnPageChangeListener(onPageChangeListener);
        // The panel keeps 264dp of height while collapsed, and its state changes drive the drag
        // icon through onPanelStateChanged.
        suplParent.setPanelHeight(ConvertUtils.dp2px(264));
        suplParent.addPanelSlideListener(this);

        // A pull of half the 200 header height, that is 100, triggers a refresh.
        // setSrlScaleRefresh ties the refresh layout to the photo pager, with this fragment passed
        // as the listener.
        srlParent.setHeaderHeight(200);
        srlParent.setHeaderTriggerRate(.5f);
        ViewUtils.setSrlScaleRefresh(srlParent, vpBabyPicture, this);
    }

    @Override
    public void initData() {
        // The grid lists every function that RecordUtils.getAllFunctions returns, and onItemClick
        // maps a tap back to its function type by position.
        rvRecordsTypeAdapter = new RvFunctionAdapter(RecordUtils.getAllFunctions());
        rvRecordsTypeAdapter.bindToRecyclerView(rvRecordsType);
        rvRecordsTypeAdapter.setOnItemClickListener(this);

        alphaAnimation = AnimatorUtils.getInfinityAlpha();
        // Posting here starts the initial load; the result comes back as the usermanagement
        // all-data success or fail event handled in onEvent.
        EventBus.getDefault().post(new com.torvolin.smartfeeder.common.Events.EventRefreshAllData());
    }

    @Override
    public void onClick(View v) {
        if (v == tvGrowRecord) {
            //启动统计界面
            ActivityUtils.startActivity(HomeStatisticsMainActivity.class);
        } else if (v == clBabyRecord) {
            //启动整日甘特图
            ActivityUtils.startActivity(WholeDayRecordActivity.class);
        }
    }

    /**
     * Sticky delivery means a success event posted before this fragment subscribed still reaches
     * it. Removing the event after handling keeps it from being delivered again on the next
     * registration.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event instanceof com.torvolin.smartfeeder.usermanagement.Events.EventGetAllDataSuccess) {
            // Both success and failure end the pull-to-refresh, so a failed load does not leave
            // the header refreshing.
            srlParent.finishRefresh();
            initVpBabyPicture();
            setTvBabyNameAndBirth();
            getBabyRecordData();
            EventBus.getDefault().removeStickyEvent(event);
        }
        if (event instanceof com.torvolin.smartfeeder.usermanagement.Events.EventGetAllDataFail) {
            srlParent.finishRefresh();
        }
        if (event instanceof Events.EventRefreshHomeBabyRecord) {
            getBabyRecordData();
        }
        if (event instanceof com.torvolin.smartfeeder.usermanagement.Events.EventAllDataClean) {
            // Because getItemPosition returns POSITION_NONE, this drops every page and rebuilds
            // them from the member data as it stands after the clean.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Relies on the map's insertion order: the first three entries go to the feed, shit and sleep
     * views in that order. Extra entries are ignored, and a shorter map leaves the remaining views
     * showing their old text. Each view shows the key, a line break, then the value at the sizeS1
     * font size.
     */
    private void setBabyRecordTvs(LinkedHashMap<String, String> items) {
        int index = 0;
        for (Map.Entry<String, String> entry : items.entrySet()) {
            SpannableStringBuilder stringBuilder = new SpanUtils().append(entry.getKey()).appendLine()
                    .append(entry.getValue())
                    .setFontSize((int) ResourceUtils.getSp(R.dimen.sizeS1), true)
                    .create();
            if (index == 0) {
                tvFeed.setText(stringBuilder);
            } else if (index == 1) {
                tvShit.setText(stringBuilder);
            } else if (index == 2) {
                tvSleep.setText(stringBuilder);
            }
            index++;
        }
    }

    /**
     * 获取宝宝当天记录
     */
    private void getBabyRecordData() {
        // The query window runs from getTodayHour0Min0Msec0 to now, both converted from
        // milliseconds to seconds. With no current member the summary is made INVISIBLE, which
        // keeps its layout space.
        if (ObjectUtils.isNotEmpty(UserAllData.instance.getCurMemberId())) {
            OkGo.<BabyDayRecordBean>get(Api.getHomeBabyRecordApi(UserAllData.instance.getCurMemberId(),
                    MyTimeUtils.getTodayHour0Min0Msec0() / 1000, TimeUtils.getNowMills() / 1000))
                    .execute(new JsonCallback<BabyDayRecordBean>(BabyDayRecordBean.class) {
                        @Override
                        public void onSuccess(Response<BabyDayRecordBean> response) {
                            // The fade-in runs only when the summary was not visible, so repeated
                            // refreshes update the text without replaying the animation. Only
                            // onSuccess is overridden here.
                            if (clBabyRecord.getVisibility() != View.VISIBLE) {
                                clBabyRecord.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeIn)
                                        .duration(800)
                                        .playOn(clBabyRecord);
                            }
                            setBabyRecordTvs(response.body().data.getItems());
                        }
                    });
        } else {
            clBabyRecord.setVisibility(View.INVISIBLE);
        }
    }

    private void setTvBabyNameAndBirth() {
        MembersBean curMember = UserAllData.instance.getCurMember();
        if (ObjectUtils.isNotEmpty(curMember)) {
            tvBabyNameAndBirth.setVisibility(View.VISIBLE);
            // SpanUtils.with binds the builder to tvBabyNameAndBirth, so the create() call below
            // writes the styled text into it. The name is bold with a shadow, and the birth line
            // follows at the normal size.
            SpanUtils spanUtils = SpanUtils.with(tvBabyNameAndBirth)
                    .append(curMember.getName())
                    .setFontSize((int) ResourceUtils.getSp(R.dimen.sizeP4), true)
                    .setShadow(14, 0, 0, ResourceUtils.getColor(R.color.colorBlackTrans7f))
                    .setBold()
                    .appendLine()
                    .append(curMember.getBabyBirth())
                    .setFontSize((int) ResourceUtils.getSp(R.dimen.sizeNormal), true)
                    .setShadow(14, 0, 0, ResourceUtils.getColor(R.color.colorBlackTrans7f));
            // A member whose owner id differs from the logged-in user's id gets an extra blank
            // line and a shared-from line naming the owner.
            if (!TextUtils.equals(curMember.getOwnerId(), UserData.instance.getUserId())) {
                spanUtils.appendLine()
                        .appendLine(StringUtils.getString(R.string.me_baby_shared_from_f, curMember.getOwnerName()))
                        .setFontSize((int) ResourceUtils.getSp(R.dimen.sizeS1), true)
                        .setShadow(14, 0, 0, ResourceUtils.getColor(R.color.colorBlackTrans7f));
            }
            spanUtils.create();
        } else {
            // With no current member the text is hidden with GONE and cleared, so no old name
            // remains in it.
            tvBabyNameAndBirth.setVisibility(View.GONE);
            tvBabyNameAndBirth.setText("");
        }
    }

    private void initVpBabyPicture() {
        // The adapter is set once, and later calls only notify it, which with POSITION_NONE
        // rebuilds every page. The indicator is rebound to the pager on each call.
        if (ObjectUtils.isNotEmpty(vpBabyPicture.getAdapter())) {
            pagerAdapter.notifyDataSetChanged();
        } else {
            vpBabyPicture.setAdapter(pagerAdapter);
        }
        piHome.setUpWithViewPgaer(vpBabyPicture);
        int curMemberIndex = UserAllData.instance.getCurMemberIndex();
        // An index of -1 is skipped, leaving the pager on its present page.
        if (curMemberIndex != -1) {
            vpBabyPicture.setCurrentItem(curMemberIndex);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Only the collapsed and expanded states flip the drag icon; other panel states leave it
        // as it is.
        if (newState == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED) {
            AnimatorUtils.toggleIvExpand(false, ivDrag);
        } else if (newState == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED) {
            AnimatorUtils.toggleIvExpand(true, ivDrag);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        EventBus.getDefault().post(new com.torvolin.smartfeeder.common.Events.EventRefreshAllData());
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The current member changes first so that the name text and today's fetch that follow
            // read the new member. The broadcast then lets other subscribers follow the switch.
            UserAllData.instance.setCurMemberByPosition(position);
            setTvBabyNameAndBirth();
            getBabyRecordData();
            EventBus.getDefault().post(new com.torvolin.smartfeeder.usermanagement.Events.EventChangeCurrentMember());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        View ivFunctionImg = view.findViewById(R.id.ivFunctionImg);
        // The 200 ms pulse plays on the tapped icon, and the jump happens only in onAnimationEnd,
        // so the record screen opens after the pulse finishes. The function type is looked up by
        // the clicked position.
        YoYo.with(Techniques.Pulse)
                .duration(200)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        RecordUtils.jumpToActivity(rvRecordsTypeAdapter.getData().get(position).getFunctionType(), null, true);
                    }
                }).playOn(ivFunctionImg);

    }

    private class RvFunctionAdapter extends BaseQuickAdapter<RecordUtils.FunctionBean, BaseViewHolder> {
        public RvFunctionAdapter(@Nullable List<RecordUtils.FunctionBean> data) {
            super(R.layout.item_rv_home_function, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, RecordUtils.FunctionBean item) {
            ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
            // Every grid cell is forced to 80dp tall, whatever height the item layout declares.
            layoutParams.height = ConvertUtils.dp2px(80);
            helper.itemView.setLayoutParams(layoutParams);
            helper.setText(R.id.tvFunctionTitle, item.getFunctionName());
            helper.setImageResource(R.id.ivFunctionImg, item.getImgRes());
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            Log.v("homeFragment", "getCount  " + UserAllData.instance.getAllMembersSize());
            return UserAllData.instance.getAllMembersSize();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            Log.v("homeFragment", "isViewFromObject  " + (view == o));
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A missing member at this index passes an empty avatar string to GlideUtils along
            // with the home_baby_default drawable.
            String avatar = ObjectUtils.isNotEmpty(UserAllData.instance.getMemberByIndex(position)) ? UserAllData.instance.getAllMembers().get(position).getAvatar() : "";
            ImageView ivBabyPicture = new ImageView(container.getContext());
            ivBabyPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtils.loadIntoImageView(container.getContext(), avatar, ivBabyPicture, -1, R.drawable.home_baby_default);
            // The ImageView itself is both added to the container and returned as the page key.
            // That is why isViewFromObject compares with == and destroyItem removes the key as a
            // view.
            container.addView(ivBabyPicture);
            Log.v("homeFragment", "instantiateItem");
            return ivBabyPicture;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Log.v("homeFragment", "destroyItem  " + position);
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 返回 POSITION_NONE，notifyDataSetChanged 时刷新所有 page
            Log.v("homeFragment", "getItemPosition  " + object.getClass().getName());
            return POSITION_NONE;
        }
    };
}
