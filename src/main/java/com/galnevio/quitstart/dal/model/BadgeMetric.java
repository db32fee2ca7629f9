package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a BadgeRule measures. BadgeChecker picks the count to compare by detail, such as "Slip
 * Action". Serializable because a BadgeRule travels in a Bundle with its badge.
 */
public class BadgeMetric implements Serializable {

    static final String ID_KEY = "Id";
    static final String DETAIL_KEY = "Name";

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Holds the feed's "Id"; rules refer to a metric by this value.
     */
    @DatabaseField
    private int key;

    @DatabaseField
    private String detail;

    public BadgeMetric() {
        // table constructor needed by ORMLite
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * The feed "Id" goes into key, not id. Returns null on any missing or ill-typed field.
     */
    public static BadgeMetric badgeMetricFromJSONObject(JSONObject jsonObject) {
        BadgeMetric badgeMetric = new BadgeMetric();
        try {
            badgeMetric.setKey(jsonObject.getInt(ID_KEY));
            badgeMetric.setDetail(jsonObject.getString(DETAIL_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return badgeMetric;
    }

    @Override
    public String toString() {
        return "BadgeMetric{" +
                "id=" + id +
                ", key=" + key +
                ", detail='" + detail + '\'' +
                '}';
    }
}
