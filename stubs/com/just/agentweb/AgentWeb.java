/*
 * Builds a FrameLayout holding a WebView, an optional top progress bar and a lazily inflated error
 * view, and adds it to the builder's parent. The embedded WebViewClient calls back into
 * showErrorView when a main-frame page fails. UrlLoader and WebLifeCycle are inner classes that
 * act on this instance's WebView and frame. WebLifeCycle.onDestroy detaches the frame and destroys
 * the WebView, so no other call may follow it.
 */
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for AgentWeb (com.just.agentweb): hands on to android.webkit.WebView. The builder
 * puts a frame into the given parent holding a WebView, a thin progress bar at the top (the
 * indicator) and, after a main page failed, the error view (tapping it reloads). go(url) loads
 * the page; back, reload and the WebView's resume/pause/destroy are passed on.
 */
public class AgentWeb {

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity activity;
    private final FrameLayout frame;
    private final WebView webView;
    private ProgressBar indicator;
    private final int errorLayoutId;
    private final int errorClickViewId;
    private View errorView;
    final DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    final boolean interceptUnknownUrl;
    private final UrlLoader urlLoader = new UrlLoader();
    private final WebLifeCycle webLifeCycle = new WebLifeCycle();

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    private AgentWeb(AgentBuilder builder) {
        activity = builder.activity;
        errorLayoutId = builder.errorLayoutId;
        errorClickViewId = builder.errorClickViewId;
        openOtherPageWays = builder.openOtherPageWays;
        interceptUnknownUrl = builder.interceptUnknownUrl;

        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (builder.securityType == SecurityType.STRICT_CHECK) {
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (builder.indicatorColor != null) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setIndeterminate(false);
            indicator.setProgressTintList(ColorStateList.valueOf(builder.indicatorColor));
            int height = Math.max(1, (int) (builder.indicatorHeightDp
                    * activity.getResources().getDisplayMetrics().density + 0.5f));
            frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height, Gravity.TOP));
            indicator.setVisibility(View.GONE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });

        WebViewClient client = builder.webViewClient != null ? builder.webViewClient : new WebViewClient();
        client.attach(this);
        webView.setWebViewClient(client);

        if (builder.parent != null) {
            if (builder.layoutParams != null) {
                builder.parent.addView(frame, builder.layoutParams);
            } else {
                builder.parent.addView(frame);
            }
        }
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
        return this;
    }

    /** Steps back in the page history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    void showErrorView() {
        // With no error layout set (0 or -1), this stub shows nothing when a page fails, unlike
        // AgentWeb, which falls back to its own built-in error page.
        if (errorLayoutId == 0 || errorLayoutId == -1) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(activity).inflate(errorLayoutId, frame, false);
            frame.addView(errorView);
            View clickView = errorClickViewId == -1 ? errorView : errorView.findViewById(errorClickViewId);
            if (clickView == null) {
                clickView = errorView;
            }
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    webView.reload();
                }
            });
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public class UrlLoader {
        public void reload() {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            webView.reload();
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
        }

        public void onPause() {
            webView.onPause();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) frame.getParent();
            if (parent != null) {
                parent.removeView(frame);
            }
            webView.stopLoading();
            webView.setWebViewClient(new android.webkit.WebViewClient());
            webView.destroy();
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private Integer indicatorColor;
        private int indicatorHeightDp;
        private WebViewClient webViewClient;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private int errorLayoutId;
        private int errorClickViewId = -1;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A progress bar of this colour and height (dp) at the top while a page loads. */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        /** STRICT_CHECK turns off file and content access from pages. */
        public AgentBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        /** The layout shown when the main page fails; a tap on clickViewId (-1: anywhere) reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutId, int clickViewId) {
            this.errorLayoutId = layoutId;
            this.errorClickViewId = clickViewId;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        /** Links with a scheme no app handles are swallowed instead of loaded. */
        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
