package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components): a vertical axis
 * (the chart has a left and a right one); labels are drawn left of the plot.
 */
public class YAxis extends AxisBase {

    private boolean drawTopYLabelEntry = true;

    /** true fixes the axis minimum at 0; false lets the data set it. */
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) {
            setAxisMinimum(0f);
        } else {
            resetAxisMinimum();
        }
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return drawTopYLabelEntry;
    }
}
