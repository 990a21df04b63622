package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for SmartRefreshLayout's DefaultRefreshInitializer: applied to every SmartRefreshLayout
 * when it is constructed.
 */
public interface DefaultRefreshInitializer {

    void initialize(@NonNull Context context, @NonNull RefreshLayout layout);
}
