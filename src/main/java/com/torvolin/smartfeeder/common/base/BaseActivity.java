/*
 * Runs the shared screen setup in a fixed order: inflate the layout, build the toolbar and its
 * right-side slots, call initView, then initData, and only after that register with EventBus.
 * Every toolbar helper checks for a view with id toolbar and does nothing without one, so a layout
 * may leave it out. Subclasses override notFirstInResume for work done on returning to the screen,
 * and override onEvent to receive events. Hiding the keyboard on outside taps is handled here for
 * every subclass.
 */
package com.torvolin.smartfeeder.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.lzy.okgo.OkGo;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.MyKeyboardUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shared lifecycle: inflates getContentView(), sets up the optional toolbar, and stays registered
 * with EventBus until finish() or onDestroy().
 */
public abstract class BaseActivity extends CoreBaseActivity {
  public Toolbar toolbar;
  public TextView tvToolbarRight;
  public ImageView ivToolbarRight;
  public View viewToolbarRight;
  public View root;

  /**
   * Starts true and is cleared by the first onResume, so that notFirstInResume skips that first
   * resume.
   */
  public boolean isFirstIn = true;

  /**
   * Hook for resumes after the first. Example: opening the screen makes no call; opening another
   * screen and coming back makes one.
   */
  public void notFirstInResume() {
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //init toolbar and root layout
    if (getContentView() != 0) {
      root = getLayoutInflater().inflate(getContentView(), null);
      setContentView(root);
      // The toolbar slots exist before initView, so a subclass can call setTvToolbarRight from
      // there.
      initToolbarAndLayout();
      initView();
    }
    initData(savedInstanceState);
    Log.v("BaseActivity", this + "");
    // Registration comes after initData, so a sticky event arrives only once views and data are
    // set up. EventBus rejects classes that have no subscriber methods, and onEvent below gives
    // every subclass one.
    EventBus.getDefault().register(this);
    Log.v("BaseActivity", "onCreate" + "  " + getLocalClassName());
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.v("BaseActivity", "onStart" + "  " + getLocalClassName());
  }

  @Override
  protected void onResume() {
    super.onResume();
    //skip the first resume right after creation
    if (!isFirstIn) {
      notFirstInResume();
    }
    isFirstIn = false;
    Log.v("BaseActivity", "onResume" + "  " + getLocalClassName());
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.v("BaseActivity", "onPause" + "  " + getLocalClassName());
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.v("BaseActivity", "onStop" + "  " + getLocalClassName());
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    Log.v("BaseActivity", "onRestart" + "  " + getLocalClassName());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Destroyed without finish(), e.g. on recreation: released here instead.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
      OkGo.getInstance().cancelTag(this);
    }
    Log.v("BaseActivity", "onDestroy" + "  " + getLocalClassName());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.v("BaseActivity", "onNewIntent" + "  " + getLocalClassName());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(Event event) {
    Log.v("BaseActivity", "onEvent" + "  " + event.getClass().getName() + "  " + getLocalClassName());
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only the first touch of a gesture is checked, and every event is still passed to the normal
    // dispatch afterwards.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (MyKeyboardUtils.isShouldHideKeyboard(v, ev)) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void finish() {
    // EventBus registration and requests tagged with this activity are released here, or in
    // onDestroy when the activity is destroyed without finish().
    EventBus.getDefault().unregister(this);
    OkGo.getInstance().cancelTag(this);
    super.finish();
  }

  public void setToolbarElevation(float elevation) {
    if (ObjectUtils.isNotEmpty(toolbar)) {
      // The elevation is given in dp and converted to pixels.
      toolbar.setElevation(ConvertUtils.dp2px(elevation));
    }
  }

  public void setToolbarBg(int resId) {
    if (ObjectUtils.isNotEmpty(toolbar)) {
      toolbar.setBackground(ResourceUtils.getDrawable(resId));
    }
  }

  /**
   * 显示隐藏toolbar
   */
  public void showToolbar(boolean show) {
    if (ObjectUtils.isNotEmpty(toolbar)) {
      toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * 初始化toolbar
   */
  private void initToolbarAndLayout() {
    //set for status bar
    BarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.colorBlackTrans40));
    //common toolbar
    toolbar = findViewById(R.id.toolbar);
    if (ObjectUtils.isNotEmpty(toolbar)) {
      // The navigation button goes through onBackPressed, so a subclass's own back handling also
      // applies to the toolbar arrow.
      toolbar.setNavigationOnClickListener(v -> onBackPressed());
      initTvToolbarRight();
      initIvToolbarRight();
    }
  }

  /**
   * 初始化tvToolbarRight
   */
  public void initTvToolbarRight() {
    // Created once, and only when a toolbar exists and the view has not been made yet.
    if (!ObjectUtils.isEmpty(toolbar) && !ObjectUtils.isNotEmpty(tvToolbarRight)) {
      tvToolbarRight = new TextView(toolbar.getContext());
      tvToolbarRight.setTag("tvRight");
      tvToolbarRight.setTextSize(ResourceUtils.getSp(R.dimen.sizeP1));
      tvToolbarRight.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
      int horizontalPadding = ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.paddingNormal2));
      int verticalPadding = ConvertUtils.dp2px(8);
      tvToolbarRight.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      tvToolbarRight.setBackgroundResource(R.drawable.ripple_click_no_bg);
      // Stays hidden until setTvToolbarRight fills it in and shows it.
      tvToolbarRight.setVisibility(View.GONE);
      // -2 is WRAP_CONTENT; the view sits at the end of the toolbar, centred vertically.
      Toolbar.LayoutParams longParams = new Toolbar.LayoutParams(-2, -2);
      longParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
      toolbar.addView(tvToolbarRight, longParams);
    }
  }

  public void setTvToolbarRight(int resId, View.OnClickListener listener) {
    // Does nothing without a toolbar, because the text view is then never created.
    if (ObjectUtils.isNotEmpty(tvToolbarRight)) {
      tvToolbarRight.setVisibility(View.VISIBLE);
      tvToolbarRight.setText(resId);
      tvToolbarRight.setOnClickListener(listener);
    }
  }

  public void setViewToolbarRight(View view) {
    // Accepts only a non-null view that has no parent, and only when a toolbar exists. Each
    // accepted call adds one more view, and the field keeps the latest.
    if (!ObjectUtils.isEmpty(view) && !ObjectUtils.isNotEmpty(view.getParent()) && !ObjectUtils.isEmpty(toolbar)) {
      viewToolbarRight = view;
      // A 40 dp square with an 8 dp right margin.
      Toolbar.LayoutParams longParams = new Toolbar.LayoutParams(ConvertUtils.dp2px(40),//
          ConvertUtils.dp2px(40));
      longParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
      longParams.rightMargin = ConvertUtils.dp2px(8);
      toolbar.addView(viewToolbarRight, longParams);
    }
  }

  /**
   * 初始化ivToolbarRight
   */
  public void initIvToolbarRight() {
    // Follows the same create-once rule as the text view.
    if (!ObjectUtils.isEmpty(toolbar) && !ObjectUtils.isNotEmpty(ivToolbarRight)) {
      ivToolbarRight = new ImageView(toolbar.getContext());
      ivToolbarRight.setTag("ivRight");
      ivToolbarRight.setBackgroundResource(R.drawable.ripple_click_no_bg_with_oval_mask);
      ivToolbarRight.setVisibility(View.GONE);
      //show whole content
      ivToolbarRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      Toolbar.LayoutParams longParams = new Toolbar.LayoutParams(ConvertUtils.dp2px(40),//
          ConvertUtils.dp2px(40));
      longParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
      longParams.rightMargin = ConvertUtils.dp2px(8);
      toolbar.addView(ivToolbarRight, longParams);
    }
  }

  public void setIvToolbarRight(int resId, View.OnClickListener listener) {
    // Does nothing without a toolbar, because the image view is then never created.
    if (ObjectUtils.isNotEmpty(ivToolbarRight)) {
      ivToolbarRight.setVisibility(View.VISIBLE);
      ivToolbarRight.setImageResource(resId);
      ivToolbarRight.setOnClickListener(listener);
    }
  }

  public void setToolbarTitle(String title) {
    if (ObjectUtils.isNotEmpty(toolbar)) {
      toolbar.setTitle(title);
    }
  }

  public void setToolbarNavIcon(int resId) {
    if (ObjectUtils.isNotEmpty(toolbar)) {
      toolbar.setNavigationIcon(resId);
    }
  }

  /**
   * Returning 0 skips inflation, and with it the toolbar setup and initView.
   */
  public abstract int getContentView();

  public abstract void initData(Bundle savedInstanceState);

  public abstract void initView();
}
