package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): the chart's
 * description text; the app only switches it off, and the stand-in draws none.
 */
public class Description extends ComponentBase {
}
