package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout's RefreshFooter (com.scwang.smartrefresh.layout.api): the view
 * shown below the content while pulling up and loading more.
 */
public interface RefreshFooter {

    View getView();

    /** Called by the layout when loading starts (true) and ends (false). */
    void setLoading(boolean loading);
}
