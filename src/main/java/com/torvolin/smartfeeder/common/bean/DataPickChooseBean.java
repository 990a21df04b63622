package com.torvolin.smartfeeder.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of a DataPickDialog: its item texts and the unit shown beside it (may be "").
 */
public class DataPickChooseBean {
    private String unit = "";
    private List<String> itemText = new ArrayList<>();

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<String> getItemText() {
        return itemText;
    }

    public void setItemText(List<String> itemText) {
        this.itemText = itemText;
    }
}
