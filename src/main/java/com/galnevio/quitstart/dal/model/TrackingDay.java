package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One day on the progress timeline. The TrackingDay* link rows point at it. It is Serializable
 * because those links travel in Bundles.
 */
public class TrackingDay implements Serializable, Comparable<TrackingDay> {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Epoch milliseconds of a moment on that day.
     */
    @DatabaseField
    private long date;

    public TrackingDay() {
        // table constructor needed by ORMLite
    }

    public int getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Orders by date, earliest first.
     */
    @Override
    public int compareTo(TrackingDay another) {
        return Long.compare(date, another.getDate());
    }

    @Override
    public String toString() {
        return "TrackingDay{" +
                "id=" + id +
                ", date=" + date +
                '}';
    }
}
