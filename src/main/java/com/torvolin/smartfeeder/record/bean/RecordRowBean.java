package com.torvolin.smartfeeder.record.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One record of any kind. dataType picks the kind (RecordUtils.TYPE_FEED 1 .. TYPE_EAT_MEDICINE
 * 9) and so which fields are filled:
 * 1 feed: recordType (1 milk, 2 water), deviceId, duration, amount (mL), manual, and items when
 * the row groups several feeds; 2 lactation: duration, nipple; 3 side dish: diet; 4 sleep:
 * endEpoch, duration; 5 stool: shape, color; 6 growth: height, weight, headCircumference;
 * 7 cry; 8 temperature; 9 medicine: name, dosage. Every kind has id, startEpoch and comment.
 * In statistics rows count is the number of records of a period and todayStatistics marks the
 * period that contains today. Times are epoch seconds, durations seconds.
 * <p>
 * Natural order is newest first (startEpoch descending). Two rows are equal when they have the
 * same id and dataType, so a row re-fetched from the server matches the one shown before.
 */
public class RecordRowBean implements Serializable, Comparable<RecordRowBean> {
    private int id;
    private int dataType;
    private int recordType;
    private String deviceId;
    private int startEpoch;
    private int endEpoch;
    private int duration;
    private int amount;
    private int count;
    private String comment;
    private String nipple;
    private String diet;
    private String shape;
    private String color;
    private String name;
    private String dosage;
    private float height;
    private float weight;
    private float headCircumference;
    private float temperature;
    private boolean manual;
    private List<RecordRowBean> items;
    private boolean todayStatistics;

    // Client only, not sent by the server: whether a grouped row is shown expanded, and the
    // adapter position of the row that holds this one as a child.
    private boolean expand;
    private int parentPosition;

    public int getId() {
        return id;
    }

    public int getDataType() {
        return dataType;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStartEpoch() {
        return startEpoch;
    }

    public void setStartEpoch(int startEpoch) {
        this.startEpoch = startEpoch;
    }

    public int getEndEpoch() {
        return endEpoch;
    }

    public void setEndEpoch(int endEpoch) {
        this.endEpoch = endEpoch;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getNipple() {
        return nipple;
    }

    public void setNipple(String nipple) {
        this.nipple = nipple;
    }

    public String getDiet() {
        return diet;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeadCircumference() {
        return headCircumference;
    }

    public void setHeadCircumference(float headCircumference) {
        this.headCircumference = headCircumference;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public boolean isManual() {
        return manual;
    }

    public List<RecordRowBean> getItems() {
        return items;
    }

    public boolean isTodayStatistics() {
        return todayStatistics;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    /**
     * Newest first; rows starting at the same second keep a fixed order by id, newest id first.
     */
    @Override
    public int compareTo(RecordRowBean o) {
        if (startEpoch != o.startEpoch) {
            return startEpoch > o.startEpoch ? -1 : 1;
        }
        return Integer.compare(o.id, id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecordRowBean)) {
            return false;
        }
        RecordRowBean other = (RecordRowBean) obj;
        return id == other.id && dataType == other.dataType;
    }

    @Override
    public int hashCode() {
        return 31 * id + dataType;
    }
}
