/*
 * A pull-to-refresh FrameLayout that moves its content by translationY during a vertical drag and
 * turns the drag into RefreshState changes. Releasing past the trigger height starts a refresh or
 * a load-more. The static creators and initializer are read only in the constructor, so they must
 * be set before a layout is built. Unlike the library, every movement here jumps at once, with no
 * animation.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout, 1.x API as the app calls it):
 * a plain pull-to-refresh FrameLayout holding its content child.
 * <ul>
 * <li>On construction it applies the static default initializer and creates its header and footer
 * with the static default creators (TheApplication sets them).</li>
 * <li>A vertical drag down while the content is at its top moves the content (dragRate px per
 * finger px, when header translation is on) and reports onHeaderMoving; releasing past
 * headerHeight x headerTriggerRate starts a refresh. A drag up at the end of the content, when
 * load-more is enabled and there is more data, starts loading more the same way.</li>
 * <li>autoRefresh()/autoLoadMore() start them at once. Refresh and load-more listeners
 * (OnRefreshListener, OnLoadMoreListener, OnRefreshLoadMoreListener, OnMultiPurposeListener) are
 * called when they start; finishRefresh/finishLoadMore end them. States go through RefreshState
 * (getState()).</li>
 * </ul>
 * setHeaderHeight takes dp, as the library does.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshInitializer sInitializer;
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshHeader header;
    private RefreshFooter footer;
    private RefreshState state = RefreshState.None;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;

    private boolean enableLoadMore;
    private boolean loadMoreSetByUser;
    private boolean noMoreData;
    private boolean enableHeaderTranslationContent = true;
    private boolean enableFooterTranslationContent = true;
    private boolean enableFooterFollowWhenNoMoreData;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollDrag;
    private boolean enableOverScrollBounce = true;
    private float dragRate = 0.5f;
    private float headerHeightDp = 100;
    private float footerHeightDp = 60;
    private float headerTriggerRate = 1f;
    private float footerTriggerRate = 1f;

    private final int touchSlop;
    private float downX;
    private float downY;
    /** 1 while dragging the header down, -1 while dragging the footer up, 0 otherwise. */
    private int dragging;
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (sInitializer != null) {
            sInitializer.initialize(context, this);
        }
        if (sHeaderCreator != null) {
            header = sHeaderCreator.createRefreshHeader(context, this);
        }
        if (sFooterCreator != null) {
            footer = sFooterCreator.createRefreshFooter(context, this);
        }
        if (header != null) {
            View v = header.getView();
            v.setVisibility(GONE);
            addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(headerHeightDp), Gravity.TOP));
        }
        if (footer != null) {
            View v = footer.getView();
            v.setVisibility(GONE);
            addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(footerHeightDp), Gravity.BOTTOM));
        }
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        sInitializer = initializer;
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    // ---- listeners and settings ----

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByUser) {
            enableLoadMore = listener != null;
        }
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        setOnLoadMoreListener(listener);
    }

    public void setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        loadMoreSetByUser = true;
        enableLoadMore = enabled;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (noMoreData && state == RefreshState.Loading) {
            finishLoadMore();
        }
    }

    /** Header height in dp. */
    public void setHeaderHeight(float heightDp) {
        headerHeightDp = heightDp;
        if (header != null) {
            header.getView().getLayoutParams().height = dp(heightDp);
            header.getView().requestLayout();
        }
    }

    public void setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
    }

    @Override
    public void setEnableHeaderTranslationContent(boolean enabled) {
        enableHeaderTranslationContent = enabled;
    }

    @Override
    public void setEnableFooterTranslationContent(boolean enabled) {
        enableFooterTranslationContent = enabled;
    }

    @Override
    public void setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        // This flag is only stored and is read nowhere here, whereas the library keeps the footer
        // following the content once there is no more data.
        enableFooterFollowWhenNoMoreData = enabled;
    }

    @Override
    public void setEnableAutoLoadMore(boolean enabled) {
        // This flag is only stored, so load-more starts only from a pull or autoLoadMore(). The
        // library also starts it when the list is scrolled to its end.
        enableAutoLoadMore = enabled;
    }

    @Override
    public void setEnableOverScrollDrag(boolean enabled) {
        // This flag is only stored and has no effect here, whereas the library lets the content be
        // dragged past its edges.
        enableOverScrollDrag = enabled;
    }

    @Override
    public void setEnableOverScrollBounce(boolean enabled) {
        // This flag is only stored, so there is no bounce after a fling, unlike in the library.
        enableOverScrollBounce = enabled;
    }

    @Override
    public void setDragRate(float rate) {
        dragRate = rate;
    }

    public RefreshState getState() {
        return state;
    }

    // ---- refresh and load more ----

    /** Starts a refresh at once (also while one runs, so a new request replaces the old one). */
    public boolean autoRefresh() {
        if (state == RefreshState.Loading) {
            return false;
        }
        // Unlike the library, which animates the header open before onRefresh is called, this
        // calls the refresh listeners at once.
        startRefresh();
        return true;
    }

    /** Starts loading more at once, when load-more is enabled and there is more data. */
    public boolean autoLoadMore() {
        if (state != RefreshState.None || !enableLoadMore || noMoreData) {
            return false;
        }
        startLoadMore();
        return true;
    }

    @Override
    public void finishRefresh() {
        if (state != RefreshState.Refreshing && state != RefreshState.PullDownToRefresh
                && state != RefreshState.ReleaseToRefresh) {
            return;
        }
        setState(RefreshState.RefreshFinish);
        if (header != null) {
            header.setRefreshing(false);
            header.getView().setVisibility(GONE);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onHeaderFinish(header, true);
        }
        // The content snaps back in one step, whereas the library animates the header closed.
        moveHeader(0, false);
        setState(RefreshState.None);
    }

    @Override
    public void finishRefresh(int delayed) {
        if (delayed <= 0) {
            finishRefresh();
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
            }
        }, delayed);
    }

    @Override
    public void finishLoadMore() {
        if (state != RefreshState.Loading && state != RefreshState.PullUpToLoad
                && state != RefreshState.ReleaseToLoad) {
            return;
        }
        setState(RefreshState.LoadFinish);
        if (footer != null) {
            footer.setLoading(false);
            footer.getView().setVisibility(GONE);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onFooterFinish(footer, true);
        }
        moveFooter(0, false);
        setState(RefreshState.None);
    }

    private void startRefresh() {
        int height = dp(headerHeightDp);
        if (header != null) {
            View v = header.getView();
            v.setVisibility(VISIBLE);
            v.bringToFront();
            header.setRefreshing(true);
        }
        if (state != RefreshState.Refreshing) {
            moveHeader(enableHeaderTranslationContent ? height : 0, false);
            if (header != null) {
                header.getView().setTranslationY(0);
            }
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderStartAnimator(header, height, maxDrag(height));
            }
            setState(RefreshState.Refreshing);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        int height = dp(footerHeightDp);
        if (footer != null) {
            View v = footer.getView();
            v.setVisibility(VISIBLE);
            v.bringToFront();
            footer.setLoading(true);
        }
        moveFooter(enableFooterTranslationContent ? height : 0, false);
        if (multiPurposeListener != null) {
            multiPurposeListener.onFooterStartAnimator(footer, height, maxDrag(height));
        }
        setState(RefreshState.Loading);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, old, newState);
        }
    }

    // ---- content movement ----

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    /** Content moved down by offset px (0 puts it back); reports onHeaderMoving. */
    private void moveHeader(int newOffset, boolean isDragging) {
        offset = newOffset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(enableHeaderTranslationContent ? newOffset : 0);
        }
        if (header != null && newOffset > 0) {
            header.getView().setTranslationY(Math.min(0, newOffset - dp(headerHeightDp)));
        }
        if (multiPurposeListener != null) {
            int height = dp(headerHeightDp);
            multiPurposeListener.onHeaderMoving(header, isDragging, height == 0 ? 0 : (float) newOffset / height,
                    newOffset, height, maxDrag(height));
        }
    }

    /** Content moved up by offset px (0 puts it back); reports onFooterMoving. */
    private void moveFooter(int newOffset, boolean isDragging) {
        // Only the content moves here: the footer view gets no translation, unlike the header in
        // moveHeader.
        offset = -newOffset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(enableFooterTranslationContent ? -newOffset : 0);
        }
        if (multiPurposeListener != null) {
            int height = dp(footerHeightDp);
            multiPurposeListener.onFooterMoving(footer, isDragging, height == 0 ? 0 : (float) newOffset / height,
                    newOffset, height, maxDrag(height));
        }
    }

    private int maxDrag(int height) {
        return height * 2;
    }

    // ---- pull gesture ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && state == RefreshState.None && !canScroll(getContentView(), -1, downX, downY)) {
                        dragging = 1;
                        downY = ev.getY();
                        return true;
                    }
                    if (dy < 0 && state == RefreshState.None && enableLoadMore && !noMoreData
                            && !canScroll(getContentView(), 1, downX, downY)) {
                        dragging = -1;
                        downY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = 0;
                // Keep the gesture so a drag over a non-scrolling content can start a pull.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (dragging == 0 && Math.abs(dy) > touchSlop && state == RefreshState.None) {
                    if (dy > 0) {
                        dragging = 1;
                    } else if (enableLoadMore && !noMoreData) {
                        dragging = -1;
                    }
                    downY = ev.getY();
                    dy = 0;
                }
                if (dragging == 1) {
                    int move = (int) Math.max(0, dy * dragRate);
                    int trigger = (int) (dp(headerHeightDp) * headerTriggerRate);
                    if (header != null && move > 0) {
                        header.getView().setVisibility(VISIBLE);
                        header.getView().bringToFront();
                    }
                    setState(move >= trigger ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    moveHeader(move, true);
                } else if (dragging == -1) {
                    int move = (int) Math.max(0, -dy * dragRate);
                    int trigger = (int) (dp(footerHeightDp) * footerTriggerRate);
                    if (footer != null && move > 0) {
                        footer.getView().setVisibility(VISIBLE);
                        footer.getView().bringToFront();
                    }
                    setState(move >= trigger ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    moveFooter(move, true);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    private void releaseDrag(boolean up) {
        int wasDragging = dragging;
        dragging = 0;
        if (wasDragging == 1) {
            int height = dp(headerHeightDp);
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderReleased(header, height, maxDrag(height));
            }
            if (up && state == RefreshState.ReleaseToRefresh) {
                startRefresh();
            } else {
                finishRefresh();
            }
        } else if (wasDragging == -1) {
            int height = dp(footerHeightDp);
            if (multiPurposeListener != null) {
                multiPurposeListener.onFooterReleased(footer, height, maxDrag(height));
            }
            if (up && state == RefreshState.ReleaseToLoad) {
                startLoadMore();
            } else {
                finishLoadMore();
            }
        }
    }

    /**
     * Whether the view under (x, y), or a descendant of it under that point, can still scroll in
     * the direction (-1 up, 1 down).
     */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
            float localY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScroll(child, direction, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
