package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts): the plain base of
 * LineChart. It holds the data, description, legend, marker, touch settings and the current
 * highlight.
 * <ul>
 * <li>highlightValue(x, dataSetIndex) highlights the entry of that data set nearest to x (no
 * listener call, as in the library).</li>
 * <li>A tap (ACTION_UP after ACTION_DOWN, with touch and highlight-per-tap enabled) highlights the
 * entry nearest to the tap and calls the OnChartValueSelectedListener with the Entry and a
 * Highlight.</li>
 * <li>Either way the marker's refreshContent(Entry, Highlight) runs at once (so its side effects
 * do not wait for a draw), and onDraw draws the marker at the entry.</li>
 * </ul>
 */
public abstract class Chart extends View {

    protected LineData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    private Highlight highlight;
    private Entry highlightedEntry;
    private OnChartValueSelectedListener selectionListener;
    private String noDataText = "No chart data available.";
    protected final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean dragDeceleration = true;
    protected boolean drawGridBackground;
    /** Extra offsets in dp. */
    protected float extraLeft;
    protected float extraTop;
    protected float extraRight;
    protected float extraBottom;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        legend.setTextColor(0xFF000000);
        noDataPaint.setColor(0xFFF7BD33);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(dp(12));
    }

    // ---- data ----

    /** Shows the data; any highlight is cleared. */
    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        onDataChanged();
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Called after setData so subclasses can recompute their ranges. */
    protected void onDataChanged() {
    }

    /**
     * The library animates the lines in; the stand-in draws them at once (the durations in
     * milliseconds are not used).
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    // ---- components ----

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
        if (marker != null && highlightedEntry != null) {
            refreshMarker();
        }
        invalidate();
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    // ---- settings ----

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDeceleration = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Extra space left of the plot, in dp. */
    public void setExtraLeftOffset(float offset) {
        extraLeft = offset;
    }

    /** Extra space right of the plot, in dp. */
    public void setExtraRightOffset(float offset) {
        extraRight = offset;
    }

    /** Extra space below the plot, in dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    // ---- highlight ----

    /** Highlights the entry of data set dataSetIndex nearest to x; the listener is not called. */
    public void highlightValue(float x, int dataSetIndex) {
        LineDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        if (set == null || set.getEntryCount() == 0) {
            clearHighlight();
            return;
        }
        Entry nearest = null;
        for (Entry e : set.getValues()) {
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                nearest = e;
            }
        }
        setHighlight(nearest, dataSetIndex);
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public Entry getHighlightedEntry() {
        return highlightedEntry;
    }

    private void clearHighlight() {
        highlight = null;
        highlightedEntry = null;
        invalidate();
    }

    private void setHighlight(Entry entry, int dataSetIndex) {
        highlightedEntry = entry;
        highlight = new Highlight(entry.getX(), entry.getY(), dataSetIndex);
        refreshMarker();
        invalidate();
    }

    private void refreshMarker() {
        if (marker == null || highlightedEntry == null) {
            return;
        }
        marker.refreshContent(highlightedEntry, highlight);
        if (marker instanceof MarkerView) {
            ((MarkerView) marker).measureAndLayout();
        }
    }

    /**
     * Index pair {dataSetIndex, entryIndex} of the entry drawn nearest to the view point (px, py),
     * or null when there is none.
     */
    protected abstract int[] findNearestEntry(float px, float py);

    /** View x of the entry's point. */
    protected abstract float pixelX(float x);

    /** View y of the entry's point. */
    protected abstract float pixelY(float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                if (highlightPerTap && data != null) {
                    int[] found = findNearestEntry(event.getX(), event.getY());
                    if (found == null) {
                        clearHighlight();
                        if (selectionListener != null) {
                            selectionListener.onNothingSelected();
                        }
                    } else {
                        Entry e = data.getDataSetByIndex(found[0]).getValues().get(found[1]);
                        setHighlight(e, found[0]);
                        if (selectionListener != null) {
                            selectionListener.onValueSelected(e, highlight);
                        }
                    }
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null && noDataText.length() > 0) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            }
            return;
        }
        drawChart(canvas);
        if (marker != null && highlightedEntry != null) {
            marker.draw(canvas, pixelX(highlightedEntry.getX()), pixelY(highlightedEntry.getY()));
        }
    }

    /** Draws axes, legend and lines. */
    protected abstract void drawChart(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
