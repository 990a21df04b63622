package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components): the
 * settings shared by the chart's axes, legend and description.
 */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor = 0xFF000000;
    /** Text size in dp. */
    protected float textSize = 10f;
    /** Extra offset in dp. */
    protected float yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /** Offset in dp. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
