/*
 * Base for screens shown as fragments: it inflates the subclass layout once and keeps it, wires an
 * optional toolbar found by id, and runs the subclass setup hooks. On each view cycle,
 * onCreateView inflates and sets up the toolbar, but only on its first call. Then
 * onActivityCreated runs initView, then initData, then registers with EventBus. Last,
 * onDestroyView cancels OkGo requests tagged with this fragment and unregisters from EventBus.
 * Every lifecycle callback also logs at verbose level with the concrete class name.
 */
package com.torvolin.smartfeeder.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.lzy.okgo.OkGo;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    /**
     * Set in onAttach and never reset, so it still holds the last host after onDetach.
     */
    public Activity activity;
    /**
     * Kept across view destruction, so a later onCreateView returns this same view and skips
     * toolbar setup; findViewById relies on it being set.
     */
    public View parentView;// 布局视图
    public Toolbar toolbar;
    /**
     * True until the first onResume finishes, then false for the life of the instance, so
     * subclasses can tell the first resume from later ones.
     */
    public boolean isFirstIn=true;

    /**
     * Text view added at the toolbar's trailing edge; stays null when the layout has no toolbar.
     */
    public TextView tvToolbarRight;

    /**
     * 初始化界面
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 设置布局
     *
     * @return 布局资源id
     */
    public abstract int getContentView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach  " + this.getClass().getName());
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate  " + this.getClass().getName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart  " + this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume  " + this.getClass().getName());
        // Set after super.onResume, so code running after this method returns always reads false.
        isFirstIn=false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop  " + this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause  " + this.getClass().getName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated  " + this.getClass().getName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(TAG, "onDetach  " + this.getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy  " + this.getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(TAG, "onDestroyView  " + this.getClass().getName());
        // Requests tagged with this fragment are cancelled so they stop once the view is gone.
        OkGo.getInstance().cancelTag(this);
        // Pairs with the register call in onActivityCreated, so each view cycle registers and
        // unregisters once.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated  " + this.getClass().getName());
        // initView runs before initData, so data loading can use the views found there;
        // registration comes last, so events arrive only after both.
        initView();
        initData();
        EventBus.getDefault().register(this);
    }

    /**
     * Gives every subclass at least one subscriber method, which EventBus needs before register
     * accepts the class; it only logs the event's class name, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        Log.v(TAG, "onEvent  " + event.getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView  " + this.getClass().getName());
        // A kept view is returned as is; inflating with attachToRoot false leaves attaching to the
        // fragment manager.
        if (parentView == null) {
            parentView = inflater.inflate(this.getContentView(), container, false);
            initToolbarAndLayout();
        }
        return parentView;
    }

    private void initToolbarAndLayout() {
        // A layout without a view of id toolbar leaves toolbar null, and the toolbar methods below
        // then do nothing.
        toolbar = parentView.findViewById(R.id.toolbar);
        if (ObjectUtils.isNotEmpty(toolbar)) {
            // The navigation icon acts like the back key through onBackPressed.
            toolbar.setNavigationOnClickListener((v) -> {
                onBackPressed();
            });
            initTvToolbarRight();
        }
    }

    /**
     * Needs toolbar to be set. It builds the right text view only once: text size sizeP1, colour
     * colorPrimary, horizontal padding paddingNormal2 converted from dp to px, vertical padding 8
     * dp.
     */
    public void initTvToolbarRight() {
        if (ObjectUtils.isEmpty(tvToolbarRight)) {
            tvToolbarRight = new TextView(toolbar.getContext());
            // The tag lets the view be found later with findViewWithTag.
            tvToolbarRight.setTag("tvRight");
            tvToolbarRight.setTextSize(ResourceUtils.getSp(R.dimen.sizeP1));
            tvToolbarRight.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
            int paddingHor = ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.paddingNormal2));
            int paddingVer = ConvertUtils.dp2px(8);
            tvToolbarRight.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
            tvToolbarRight.setBackgroundResource(R.drawable.ripple_click_no_bg);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
            // END with CENTER_VERTICAL places it at the trailing edge, vertically centred in the
            // toolbar.
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            toolbar.addView(tvToolbarRight, lp);
        }
    }

    public void showToolbar(boolean isShow) {
        if (ObjectUtils.isNotEmpty(toolbar)) {
            toolbar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * resId is a string resource; each call makes the text view visible and replaces any earlier
     * listener, and nothing happens without a toolbar.
     */
    public void setTvToolbarRight(int resId,View.OnClickListener onClickListener){
        if (ObjectUtils.isNotEmpty(tvToolbarRight)) {
            tvToolbarRight.setVisibility(View.VISIBLE);
            tvToolbarRight.setText(resId);
            tvToolbarRight.setOnClickListener(onClickListener);
        }
    }

    public void setToolbarTitle(String title) {
        if (ObjectUtils.isNotEmpty(toolbar)) {
            toolbar.setTitle(title);
        }
    }

    public void setToolbarBg(int resId) {
        if (ObjectUtils.isNotEmpty(toolbar)) {
            toolbar.setBackground(ResourceUtils.getDrawable(resId));
        }
    }

    /**
     * Forwards to the host activity; when detached, getActivity is null and nothing happens.
     */
    public void onBackPressed() {
        if (ObjectUtils.isNotEmpty(getActivity())) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Searches only the inflated layout; before the first onCreateView parentView is null and this
     * throws a NullPointerException.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return parentView.findViewById(id);
    }
}
