package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for SmartRefreshLayout's DefaultRefreshFooterCreator: makes the footer of every
 * SmartRefreshLayout built after it is set.
 */
public interface DefaultRefreshFooterCreator {

    @NonNull
    RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout);
}
