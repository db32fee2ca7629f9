/*
 * Maps one smoking-frequency band, made of a label, lower and upper bounds and a sort position, to
 * a table row, and builds instances from JSON objects using the key names held in the static
 * fields below.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetSmokingFrequency {
    /*
    Variables
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String detail;

    @DatabaseField
    private int min;

    @DatabaseField
    private int max;

    @DatabaseField
    private int sortOrder;

    /*
    Names of keys
     */
    public static String ID_KEY = "Id";
    /**
     * The JSON Name key supplies the label kept in detail.
     */
    public static String DETAIL_KEY = "Name";
    public static String MIN_KEY = "Min";
    public static String MAX_KEY = "Max";
    public static String SORT_ORDER_KEY = "SortOrder";

    /*
    Getters and setters
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Create a TargetSmokingFrequency object from JSONObject
     */
    public static TargetSmokingFrequency targetSmokingFrequencyFromJSONObject(JSONObject targetSmokingFrequencyJSONObject) {
        TargetSmokingFrequency targetSmokingFrequency = new TargetSmokingFrequency();
        try {
            targetSmokingFrequency.setId(targetSmokingFrequencyJSONObject.getInt(ID_KEY));
            targetSmokingFrequency.setDetail(targetSmokingFrequencyJSONObject.getString(DETAIL_KEY));
            targetSmokingFrequency.setMin(targetSmokingFrequencyJSONObject.getInt(MIN_KEY));
            targetSmokingFrequency.setMax(targetSmokingFrequencyJSONObject.getInt(MAX_KEY));
            targetSmokingFrequency.setSortOrder(targetSmokingFrequencyJSONObject.getInt(SORT_ORDER_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return targetSmokingFrequency;
    }
}
