package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's LegendEntry (com.github.mikephil.charting.components): one legend
 * item, a form (drawn in formColor, formSize in dp) and its label. With the defaults only the
 * label shows.
 */
public class LegendEntry {

    public String label;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    public float formSize = Float.NaN;
    /** Transparent by default: no form is drawn. */
    public int formColor = 0;

    public LegendEntry() {
    }
}
