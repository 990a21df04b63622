package com.just.agentweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb): an android.webkit.WebViewClient that
 * the app subclasses. It carries out the AgentWeb settings: web links (http, https and in-page
 * schemes) load in the WebView; other schemes go to another app only when allowed
 * (setOpenOtherPageWays) and are otherwise swallowed when interceptUnkownUrl is on; a failing
 * main page shows the AgentWeb error view.
 */
public class WebViewClient extends android.webkit.WebViewClient {
    private AgentWeb agentWeb;

    void attach(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("about")
                || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        if (agentWeb == null) {
            return false;
        }
        if (agentWeb.openOtherPageWays == null) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            } catch (ActivityNotFoundException e) {
                // nobody handles it: treated as unknown below
            }
        }
        return agentWeb.interceptUnknownUrl;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (agentWeb != null && request.isForMainFrame()) {
            agentWeb.showErrorView();
        }
    }
}
