/*
 * Hosts the three main tabs in a ViewPager driven by the bottom navigation bar, and decides from
 * the user's cached data whether Bluetooth data receiving runs. initView wires the views and
 * initData builds the tab adapter. getAllData fetches all user data, stores it in UserAllData,
 * posts a sticky success event, then calls commandRecordServiceAndScan, which starts receiving
 * only when a device and at least one member exist and the Bluetooth check passes. EventBus events
 * for Bluetooth, location, foreground switches and device adding rerun that decision, and a
 * refresh event or a new intent reruns the fetch.
 */
package com.torvolin.smartfeeder.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.Events;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.common.widget.NoScrollViewPager;
import com.torvolin.smartfeeder.home.HomeFragment;
import com.torvolin.smartfeeder.me.MeFragment;
import com.torvolin.smartfeeder.record.RecordFragment;
import com.torvolin.smartfeeder.record.helper.RecordHelper;
import com.torvolin.smartfeeder.usermanagement.NoBabyActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;
import com.torvolin.smartfeeder.usermanagement.response.UserAllDataResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Public static flag, set to true at creation and not reset anywhere in this class.
     */
    public static boolean isAppAlive;

    private BottomNavigationView navigationView;
    /**
     * Public; onNavigationItemSelected reads its current item to tell a reselect from a tab
     * change.
     */
    public NoScrollViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class's creation
        // steps run.
        isAppAlive = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher instead of finishing, so this activity and its tabs
        // stay in memory.
        ActivityUtils.startHomeActivity();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        showToolbar(false);
        navigationView = findViewById(R.id.navigationView);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setNoScroll(true);
        // With three pages, a limit of 3 keeps every tab attached, and the no-op destroyItem below
        // keeps any tab fragment from being torn down when switching.
        viewPager.setOffscreenPageLimit(3);
        // A null tint list shows the menu icons in their own drawable colors rather than tinted.
        navigationView.setItemIconTintList(null);
        navigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initDataInIo();
    }

    /**
     * Priority 9 with POSTING: EventBus allows cancelEventDelivery only on the posting thread, and
     * a higher-priority subscriber that cancels an event, such as DeviceAddActivity at 10, keeps
     * it from reaching this method.
     */
    @Override
    @Subscribe(priority = 9, threadMode = ThreadMode.POSTING)
    public void onEvent(Event event) {
        super.onEvent(event);

        if (event instanceof Events.EventRefreshAllData) {
            getAllData();
        }

        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventToggleBluetooth) {
            // Cancelled so subscribers below priority 9 do not also react to the toggle.
            EventBus.getDefault().cancelEventDelivery(event);
            commandRecordServiceAndScan();
        }

        if (event instanceof com.torvolin.smartfeeder.common.ble.Events.EventToggleLocation) {
            commandRecordServiceAndScan();
        }

        // Only the switch to front counts, and isFirstIn skips it on the first entry.
        if ((event instanceof Events.EventAppBackFrontSwitch) && ((Events.EventAppBackFrontSwitch) event).isFront && !isFirstIn) {
            //App由后台切换到前台,重新开启或停止数据接收
            commandRecordServiceAndScan();
        }

        // Posted by DeviceAddActivity.finish, so leaving the add screen restarts or stops
        // receiving with the updated device data.
        if (event instanceof com.torvolin.smartfeeder.me.Events.EventFinishAddDevice) {
            commandRecordServiceAndScan();
        }

        //切换到RecordFragment
        if (event instanceof com.torvolin.smartfeeder.me.Events.EventSwithRecordFragment) {
            navigationView.setSelectedItemId(R.id.main_navigation_record);
        }
    }

    private void initDataInIo() {
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new RecordFragment());
        fragments.add(new MeFragment());

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible tab resumed; the others
        // stop at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int i) {
                // Positions 0, 1 and 2 match the indexes onNavigationItemSelected maps the menu
                // ids to.
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                //不销毁页面
            }
        });
    }

    //已绑定设备且有宝宝时开启数据接收,否则停止
    private void commandRecordServiceAndScan() {
        // Needs both a bound device and a non-empty member list; if the Bluetooth and location
        // check fails, receiving is stopped just as when either is missing.
        if (UserAllData.instance.hasDevice() && ObjectUtils.isNotEmpty(UserAllData.instance.getAllMembers())) {
            SystemUtil.checkBle(new SystemUtil.LocationBlueToothCallback() {
                @Override
                public void success() {
                    RecordHelper.instance.startReceiveData();
                }

                @Override
                public void fail(int reason) {
                    RecordHelper.instance.stopReceiveData();
                }
            });
        } else {
            RecordHelper.instance.stopReceiveData();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Any id other than me or record, including home, falls through to index 0.
        int index = 0;
        switch (item.getItemId()) {
            case R.id.main_navigation_me:
                index = 2;
                break;
            case R.id.main_navigation_record:
                index = 1;
                break;
        }

        int currentId = viewPager.getCurrentItem();
        // Reselecting the visible tab does not move the pager but posts a scroll-to-top event for
        // that index; tapping record while on page 1 posts EventScrollToTopEvent(1).
        if (index == currentId) {
            EventBus.getDefault().post(new Events.EventScrollToTopEvent(index));
        } else {
            viewPager.setCurrentItem(index);
        }

        // Returning true marks the tapped item as selected in the bar.
        return true;
    }

    private void getAllData() {
        // Tagged with this activity so OkGo can cancel the request by that tag.
        OkGo.<UserAllDataResponse>get(Api.userAllDataApi())
                .tag(this)
                .execute(new JsonCallback<UserAllDataResponse>(UserAllDataResponse.class) {
                    // setAllData runs before the sticky event and the receiving decision so both
                    // see the fresh device and member lists; postSticky lets subscribers that
                    // register later still get the last success event.
                    @Override
                    public void onSuccess(Response<UserAllDataResponse> response) {
                        //获取用户数据
                        UserAllData.instance.setAllData(response.body().data);

                        //发布获取数据成功事件
                        EventBus.getDefault().postSticky(new com.torvolin.smartfeeder.usermanagement.Events.EventGetAllDataSuccess());

                        //开启或停止数据接收
                        commandRecordServiceAndScan();

                        //如果没有宝宝信息,则提示添加宝宝
                        if (ObjectUtils.isEmpty(UserAllData.instance.getAllMembers())) {
                            ActivityUtils.startActivity(NoBabyActivity.class);
                        }
                    }

                    @Override
                    public void onError(Response<UserAllDataResponse> response) {
                        super.onError(response);
                        // On failure only a toast and a non-sticky failure event follow, so only
                        // subscribers registered now hear about it.
                        ToastUtils.showShort(R.string.get_data_fail);
                        EventBus.getDefault().post(new com.torvolin.smartfeeder.usermanagement.Events.EventGetAllDataFail());
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //标志为0时不刷新数据
        int flag = intent.getIntExtra("extra_long_data", -1);
        // A missing extra reads as -1 and still refreshes; only an explicit 0 skips the fetch.
        if (flag == 0) {
            return;
        }
        getAllData();
    }

}
