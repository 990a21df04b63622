package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh.layout.api):
 * the members the app calls on the layout it gets in its listeners and in the default initializer.
 * Implemented by SmartRefreshLayout.
 */
public interface RefreshLayout {

    void finishRefresh();

    /** Ends the refresh after the given delay in milliseconds. */
    void finishRefresh(int delayed);

    void finishLoadMore();

    void setEnableHeaderTranslationContent(boolean enabled);

    void setEnableFooterTranslationContent(boolean enabled);

    void setEnableFooterFollowWhenNoMoreData(boolean enabled);

    void setEnableAutoLoadMore(boolean enabled);

    void setEnableOverScrollDrag(boolean enabled);

    void setEnableOverScrollBounce(boolean enabled);

    /** Content pixels moved per pixel of finger drag. */
    void setDragRate(float rate);
}
