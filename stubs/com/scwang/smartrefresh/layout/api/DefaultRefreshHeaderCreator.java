package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for SmartRefreshLayout's DefaultRefreshHeaderCreator: makes the header of every
 * SmartRefreshLayout built after it is set.
 */
public interface DefaultRefreshHeaderCreator {

    @NonNull
    RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout);
}
