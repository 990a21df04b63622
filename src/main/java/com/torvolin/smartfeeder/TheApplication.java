/*
 * Sets up process-wide services each time the application process starts. onCreate calls a fixed
 * chain of private init methods, and each one configures one library or registration through
 * static or singleton state. Order matters where steps share state: `Utils.init(this)` comes first
 * so later steps that go through `Utils.getApp()` find the application. The debug-only server
 * override is applied to `Api.API_HOST` before any screen can make a request. Foreground changes
 * leave this class as EventBus posts, while HTTP, BLE, push, upgrade and refresh-layout behaviour
 * are fixed here once for the whole process.
 */
package com.torvolin.smartfeeder;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import cn.jpush.android.api.JPushInterface;
import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.Utils;
import com.ficat.easyble.BleManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.torvolin.smartfeeder.common.Events;
import com.torvolin.smartfeeder.common.ble.BLEConstant;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.progress.AlertDialogProgressWindow;
import com.torvolin.smartfeeder.common.receiver.BluetoothAndLocationStateReceive;
import com.torvolin.smartfeeder.common.utils.ForegroundCallbacks;
import com.torvolin.smartfeeder.common.utils.MySPUtils;
import com.torvolin.smartfeeder.common.utils.NotificationUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.me.SettingActivity;
import com.torvolin.smartfeeder.usermanagement.LoginActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserData;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class TheApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs once per process, so logging the process name shows which
        // process triggered this pass.
        Log.v("TheApplication", "oncreate  " + ProcessUtils.getCurrentProcessName());

        // Must stay first: the receiver registration below reaches the application through
        // `Utils.getApp()`.
        Utils.init(this);
        initApiHost();

        registerBluetoothAndLocationStateReceive();
        NotificationUtils.instanc.initSystemChannel();

        //AppCompatDelegate:使用vectorDrawable 时、使用setImageResource()避免异常。
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        initOkgo();

        initProgressManager();

        initBleManager();

        initJpush();
        initBugly();

        //初始化刷新布局
        initRefreshLayout();
        initAppStatusListener();
    }

    /**
     * Only in debug builds, this replaces `Api.API_HOST` with a server address saved under
     * `key_server_address` in the system preferences. An empty or missing value returns early and
     * keeps the default host. Release builds skip the override entirely.
     */
    private void initApiHost() {
        if (AppUtils.isAppDebug()) {
            String serverAddress = MySPUtils.getString(MySPUtils.NAME_SYSTEM, "key_server_address", "");
            if (ObjectUtils.isEmpty(serverAddress)) {
                return;
            }
            Api.API_HOST = serverAddress;
        }
    }

    /**
     * Turns the foreground/background transitions reported by ForegroundCallbacks into
     * EventAppBackFrontSwitch posts on the default EventBus. It posts true when the app comes to
     * the front and false when it goes to the back, so subscribers need no lifecycle hooks of
     * their own.
     */
    private void initAppStatusListener() {
        ForegroundCallbacks.init(this).addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                EventBus.getDefault().post(new Events.EventAppBackFrontSwitch(true));

            }

            @Override
            public void onBecameBackground() {
                EventBus.getDefault().post(new Events.EventAppBackFrontSwitch(false));

            }
        });
    }

    /**
     * 蓝牙、位置服务状态变化监听
     */
    private void registerBluetoothAndLocationStateReceive() {
        // One receiver instance listens for both Bluetooth adapter state changes and location
        // provider changes. It is registered on the application context and no reference to it is
        // kept, so it stays registered for the life of the process.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        Utils.getApp().registerReceiver(new BluetoothAndLocationStateReceive(), filter);
    }

    private void initBleManager() {
        // Configures the shared BleManager singleton before any scan or connection. Logging
        // follows the debug flag, and the connect timeout comes from `BLEConstant`, narrowed to
        // int for the option field.
        BleManager instance = BleManager.getInstance(this);
        BleManager.Options options = new BleManager.Options();
        options.loggable = AppUtils.isAppDebug();
        //使用自定义的连接超时时间
        options.connectTimeout = (int) BLEConstant.CONNECT_OVER_FAIL_TIME;
        instance.option(options);
    }

    private void initProgressManager() {
        // Makes `AlertDialogProgressWindow` the window that the shared ProgressManager shows.
        ProgressManager.instance.init(AlertDialogProgressWindow.instance);
    }

    private void initOkgo() {
        // The master account id and device id are read once here, at process start, and added as
        // common headers. Requests made later carry these start-time values unless the headers are
        // changed elsewhere.
        HttpHeaders headers = new HttpHeaders();
        headers.put("masterAccountId", UserData.instance.getUserId());
        headers.put("devId", SystemUtil.getDeviceId());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // Debug builds log full request and response bodies; release builds log none.
        loggingInterceptor.setPrintLevel(AppUtils.isAppDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO);                               //log颜色级别，决定了log在控制台显示的颜色
        builder.addInterceptor(loggingInterceptor);


        //超时时间设置，10秒
        builder.readTimeout(HttpConstance.TIME_OUT_READ, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(HttpConstance.TIME_OUT_WRITE, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(HttpConstance.TIME_OUT_CONNECT, TimeUnit.MILLISECONDS);   //全局的连接超时时间


        // No response cache and a retry count of 0 mean each request goes to the network once, and
        // a failure reaches the caller without an automatic retry.
        OkGo.getInstance()
                .setCacheMode(CacheMode.NO_CACHE)
                .addCommonHeaders(headers)                                  //设置全局公共头
                .setOkHttpClient(builder.build())
                .setRetryCount(0)
                .init(this);


    }

    private void initJpush() {
        // Keeps JPush debug logging off and limits the notification shade to the two most recent
        // JPush notifications. It also turns off JPush's own crash handler.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        JPushInterface.setLatestNotificationNumber(this, 2);
        JPushInterface.stopCrashHandler(this);
    }

    /**
     * The Beta upgrade options are static fields, so they are all assigned before the two init
     * calls at the end, which pick them up. The check period works out to 2 × 60 × 1000 = 120000
     * ms. The custom layout `dialog_upgrade_app` replaces the stock upgrade dialog.
     */
    private void initBugly() {
        /***** Beta高级设置，合理使用，按需设置 ****/
        // true表示app启动自动初始化升级模块，false不好自动初始化
        Beta.autoInit = true;
        // true表示初始化时自动检查升级
        Beta.autoCheckUpgrade = true;
        // 设置升级检查周期为2分钟
        Beta.upgradeCheckPeriod = 2 * 60 * 1000;
        // 延迟初始化sdk的时间，这里不延迟
        Beta.initDelay = 0;
        // 设置通知栏大图标，largeIconId为项目中的图片资源
        Beta.largeIconId = R.mipmap.app_icon;
        // 设置状态栏小图标，smallIconId为项目中的图片资源Id
        Beta.smallIconId = R.mipmap.app_icon;
        Beta.showInterruptedStrategy = true;
        // The upgrade dialog may appear only on top of these three activities.
        Beta.canShowUpgradeActs.add(LoginActivity.class);
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Beta.canShowUpgradeActs.add(SettingActivity.class);
        //自定义升级界面布局
        Beta.upgradeDialogLayoutId = R.layout.dialog_upgrade_app;
        //关闭热更新
        Beta.enableHotfix = false;


        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The second argument follows the debug flag, matching the BLE and HTTP logging set above.
        Beta.init(getApplicationContext(), AppUtils.isAppDebug());
    }

    /**
     * Registers global defaults that SmartRefreshLayout applies to refresh layouts created after
     * this call. One initializer sets scrolling behaviour, and two creators supply the Material
     * header and the ball-pulse footer. Running this in onCreate ensures the defaults exist before
     * any activity inflates a refresh layout.
     */
    private void initRefreshLayout() {
        SmartRefreshLayout.setDefaultRefreshInitializer(new DefaultRefreshInitializer() {
            @Override
            public void initialize(@NonNull Context context, @NonNull RefreshLayout layout) {
                //为所有页面设置全局的样式
                layout.setEnableHeaderTranslationContent(true);//设置启用头部平移
                layout.setEnableFooterTranslationContent(true);//设置启用尾部平移
                layout.setEnableFooterFollowWhenNoMoreData(false);//设置启用当没有更多数据时是否允许加载跟随动画
                layout.setEnableAutoLoadMore(false); //设置启用自动加载
                layout.setEnableOverScrollDrag(true); //设置是否启用越界拖动（仿苹果效果）
                layout.setEnableOverScrollBounce(true);
                // A rate of 0.65 moves the header less than the finger: dragging 100 px shifts the
                // content about 65 px.
                layout.setDragRate(0.65f);//设置拖动比率
            }
        });

        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                MaterialHeader header = new MaterialHeader(context);
                header.setShowBezierWave(false);

                // The spinner uses these three primary-colour shades, and the Bézier wave behind
                // it is turned off.
                header.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary3, R.color.colorPrimary6);

                return header;
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                BallPulseFooter footer = new BallPulseFooter(context);
                // The footer balls use colorBackground2 at rest and colorPrimary while loading.
                footer.setNormalColor(ResourceUtils.getColor(R.color.colorBackground2));
                footer.setAnimatingColor(ResourceUtils.getColor(R.color.colorPrimary));
                return footer;
            }
        });
    }
}
