package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's MPPointF (com.github.mikephil.charting.utils): a float point,
 * used for the marker offset.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
