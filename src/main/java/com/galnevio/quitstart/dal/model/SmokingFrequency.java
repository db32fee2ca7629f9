/*
 * Stores one smoking-frequency option as an ORMLite row: a key, a label, and a lower and an upper
 * cigarette count. It has only accessors and a toString, with no range checks.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Silences every compiler warning for the whole class.
 */
@SuppressWarnings("ALL")
public class SmokingFrequency {

    @DatabaseField (generatedId = true)
    private int id;

    /**
     * Separate from the generated id, which ORMLite assigns on insert; key holds whatever the
     * setter stores.
     */
    @DatabaseField
    private int key;

    @DatabaseField
    private String detail;

    @DatabaseField
    private int maxCigs;

    @DatabaseField
    private int minCigs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKey() {
        return key;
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

    public int getMaxCigs() {
        return maxCigs;
    }

    public void setMaxCigs(int maxCigs) {
        this.maxCigs = maxCigs;
    }

    public int getMinCigs() {
        return minCigs;
    }

    public void setMinCigs(int minCigs) {
        this.minCigs = minCigs;
    }

    @Override
    public String toString() {
        return "SmokingFrequency{" +
                "id=" + id +
                ", key=" + key +
                ", detail='" + detail + '\'' +
                ", maxCigs=" + maxCigs +
                ", minCigs=" + minCigs +
                '}';
    }
}
