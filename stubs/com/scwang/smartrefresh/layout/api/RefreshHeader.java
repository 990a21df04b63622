package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout's RefreshHeader (com.scwang.smartrefresh.layout.api): the view
 * shown above the content while pulling down and refreshing.
 */
public interface RefreshHeader {

    View getView();

    /** Called by the layout when refreshing starts (true) and ends (false). */
    void setRefreshing(boolean refreshing);
}
