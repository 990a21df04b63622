package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): the custom
 * entries the app sets and how they are laid out; the stand-in draws them in one row above the
 * plot, left to right.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        /** Drawn as a square. */
        DEFAULT,
        CIRCLE
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendVerticalAlignment {
        TOP
    }

    private List<LegendEntry> entries = new ArrayList<>();
    private LegendDirection direction = LegendDirection.LEFT_TO_RIGHT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
    private boolean drawInside;
    /** Space between entries in dp. */
    private float xEntrySpace = 6f;

    public void setCustom(List<LegendEntry> entries) {
        this.entries = entries == null ? new ArrayList<LegendEntry>() : entries;
    }

    public List<LegendEntry> getEntries() {
        return entries;
    }

    public void setDirection(LegendDirection direction) {
        this.direction = direction;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    /** Space between entries in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
