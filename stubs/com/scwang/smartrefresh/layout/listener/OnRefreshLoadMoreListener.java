package com.scwang.smartrefresh.layout.listener;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener: both refresh and load-more.
 */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
