package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stand-in for MPAndroidChart's IMarker (com.github.mikephil.charting.components): the view drawn
 * at the highlighted entry.
 */
public interface IMarker {

    /** Called with the entry when it becomes highlighted. */
    void refreshContent(Entry e, Highlight highlight);

    /** Offset from the entry's point to the marker's top-left corner. */
    MPPointF getOffset();

    /** Draws the marker for the entry at (posX, posY). */
    void draw(Canvas canvas, float posX, float posY);
}
