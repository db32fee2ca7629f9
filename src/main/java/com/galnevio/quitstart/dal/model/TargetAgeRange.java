/*
 * Maps one age range, made of a label, lower and upper bounds and a sort position, to a table row,
 * and builds instances from JSON objects whose key names are the static fields below.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetAgeRange {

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
     * The label comes from the JSON Name key and is stored in detail.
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
     * Create a TargetAgeRange object from JSONObject
     */
    public static TargetAgeRange targetAgeRangeFromJSONObject(JSONObject targetAgeRangeJSONObject) {
        TargetAgeRange targetAgeRange = new TargetAgeRange();
        try {
            targetAgeRange.setId(targetAgeRangeJSONObject.getInt(ID_KEY));
            targetAgeRange.setDetail(targetAgeRangeJSONObject.getString(DETAIL_KEY));
            targetAgeRange.setMin(targetAgeRangeJSONObject.getInt(MIN_KEY));
            targetAgeRange.setMax(targetAgeRangeJSONObject.getInt(MAX_KEY));
            targetAgeRange.setSortOrder(targetAgeRangeJSONObject.getInt(SORT_ORDER_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return targetAgeRange;
    }
}
