/*
 * View helpers: blank placeholder views, letter spacing that applies only while an EditText holds
 * text, and a pull-to-refresh listener that scales a target view as the header is dragged. Each
 * helper works only on the views it is given and registers listeners on them. It keeps no state of
 * its own beyond those listeners.
 */
package com.torvolin.smartfeeder.common.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvolin.smartfeeder.R;

public final class ViewUtils {
    public static View getEmptyView(ViewGroup.LayoutParams lp, Context context) {
        // The background defaults to the transparent color resource.
        return getEmptyView(lp,  new ColorDrawable(ResourceUtils.getColor(R.color.colorTransparent)), context);
    }

    public static View getEmptyView(ViewGroup.LayoutParams lp, Drawable bg, Context context) {
        // The placeholder takes the caller's layout params, so the caller decides its size.
        View placeHolder = new View(context);
        placeHolder.setLayoutParams(lp);
        placeHolder.setBackground(bg);
        return placeHolder;
    }

    // space: 每个字所占空间/字号
    public static void addLetterSpacing(EditText editText, float space) {
        // Each call adds a new watcher, so calling this twice on one EditText registers two.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty old text means the first character is being entered, so spacing switches
                // on then. Typing "a" into an empty field sets the spacing before "a" appears.
                if (ObjectUtils.isEmpty(charSequence)) {
                    editText.setLetterSpacing(space);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text became empty, for example after deleting the last character, so spacing
                // returns to 0 and the hint shows unspaced.
                if (ObjectUtils.isEmpty(s.toString())) {
                    editText.setLetterSpacing(0);
                }
            }
        });
    }

    public static void setSrlScaleRefresh(SmartRefreshLayout smartRefreshLayout, View target, OnRefreshListener onRefreshListener) {
        // This replaces any multi-purpose listener already set on the layout.
        smartRefreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Without a listener, the refresh is finished at once so the header does not stay
                // in its refreshing state.
                if (ObjectUtils.isNotEmpty(onRefreshListener)) {
                    onRefreshListener.onRefresh(refreshLayout);
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Scale grows linearly with drag percent: 0 gives 1.0, 0.5 gives 1.15, and 1.0
                // gives 1.3.
                target.setScaleX(1f + 0.3f * percent);
                target.setScaleY(1f + 0.3f * percent);
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            // Load-more and the footer callbacks are left empty, so this listener acts only on
            // refresh and header drag.
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }
        });
    }
}
