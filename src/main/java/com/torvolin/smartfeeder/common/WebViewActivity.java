/*
 * Shows one web page whose title and address come from Intent extras, hosted by an AgentWeb
 * instance placed inside a pull-to-refresh layout. startLoad runs from initData, so mAgentWeb
 * exists before the resume, pause, back and finish handlers forward to it. Pulling down reloads
 * the page, and back steps through the page history before it closes the screen.
 */
package com.torvolin.smartfeeder.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebViewClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

public class WebViewActivity extends BaseActivity implements OnRefreshListener {
  private AgentWeb mAgentWeb;
  private SmartRefreshLayout srlParent;
  private String title;
  private String url;

  @Override
  public int getContentView() {
    return R.layout.activity_web_view;
  }

  @Override
  public void initView() {
    srlParent = findViewById(R.id.srlParent);
    srlParent.setOnRefreshListener(this);
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    Intent intent = getIntent();
    title = intent.getStringExtra("title");
    url = intent.getStringExtra("extra_url");
    setToolbarTitle(title);
    startLoad();
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    // The refresh indicator closes after a fixed 2000 ms delay, not when the reload finishes.
    mAgentWeb.getUrlLoader().reload();
    refreshLayout.finishRefresh(2000);
  }

  @Override
  public void onBackPressed() {
    // back() returns false once the page has no history left, and only then does the screen close.
    if (!mAgentWeb.back()) {
      finish();
    }
  }

  @Override
  public void finish() {
    // The web view is destroyed before the activity finishes and before the process is ended.
    mAgentWeb.getWebLifeCycle().onDestroy();
    super.finish();
    // The screen runs in its own ":web" process (see the manifest), so this ends only that
    // process and the WebView with it.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @Override
  protected void onResume() {
    // The web view is resumed before the activity's own onResume, and it is paused before onPause
    // in the same way.
    mAgentWeb.getWebLifeCycle().onResume();
    super.onResume();
  }

  @Override
  protected void onPause() {
    mAgentWeb.getWebLifeCycle().onPause();
    super.onPause();
  }

  /**
   * 启动浏览器加载
   */
  private void startLoad() {
    // -1 by -1 is MATCH_PARENT in both directions; the progress indicator uses the primary color
    // with a height of 2.
    mAgentWeb = AgentWeb.with(this)
        .setAgentWebParent(srlParent, new SmartRefreshLayout.LayoutParams(-1, -1))
        .useDefaultIndicator(ResourceUtils.getColor(R.color.colorPrimary), 2)
        .setWebViewClient(new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
            Log.v("onPageFinished", url + "  url");
            super.onPageFinished(view, url);
          }
        })
        .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
        .setMainFrameErrorView(R.layout.agentweb_error_page, -1).setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW).interceptUnkownUrl()//拦截找不到相关页面的Scheme
        .createAgentWeb()
        .ready()
        .go(url);
  }

  /**
   * The activity argument only supplies the Intent's context; ActivityUtils performs the start.
   */
  public static void gotoWeb(String title, String url, Activity activity) {
    Intent intent = new Intent(activity, WebViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("extra_url", url);
    ActivityUtils.startActivity(intent);
  }
}
