/*
 * Persists, through ORMLite, a link between a tracking day and a challenge with a completion flag,
 * and orders such links by their tracking day. Unlike the badge link, the challenge column has no
 * unique constraint, so the same challenge can be linked to many days.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class TrackingDayChallenge implements Serializable, Comparable<TrackingDayChallenge> {
    public static final String TRACKING_DAY_ID_FIELD_NAME = "tracking_day_id";
    public static final String CHALLENGE_ID_FIELD_NAME = "challenge_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean isComplete;

    /**
     * With foreignAutoCreate, saving this row also inserts a tracking day that has no id yet. With
     * foreignAutoRefresh, reading the row fills in the whole tracking day rather than only its id.
     */
    @DatabaseField(foreign = true, columnName = TRACKING_DAY_ID_FIELD_NAME, foreignAutoCreate = true, foreignAutoRefresh = true)
    private TrackingDay trackingDay;

    @DatabaseField(foreign = true,
            columnName = CHALLENGE_ID_FIELD_NAME,
            foreignAutoCreate = true, foreignAutoRefresh = true)
    private Challenge challenge;


    public TrackingDayChallenge() {}

    public TrackingDayChallenge(TrackingDay trackingDay, Challenge challenge) {
        this.challenge = challenge;
        this.trackingDay = trackingDay;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(final boolean isComplete) {
        this.isComplete = isComplete;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(final Challenge challenge) {
        this.challenge = challenge;
    }

    public TrackingDay getTrackingDay() {
        return trackingDay;
    }

    public void setTrackingDay(final TrackingDay trackingDay) {
        this.trackingDay = trackingDay;
    }

    @Override
    public String toString() {
        return "TrackingDayChallenge{" +
                "id=" + id +
                ", isComplete=" + isComplete +
                ", challenge=" + challenge +
                ", trackingDay=" + trackingDay +
                '}';
    }

    /**
     * Sorting relies on TrackingDay's own ordering. The identity check returns 0 without touching
     * any fields; otherwise this row's tracking day must be non-null or a NullPointerException
     * follows.
     */
    @Override
    public int compareTo(TrackingDayChallenge challenge) {
        if(this == challenge) return 0;
        return getTrackingDay().compareTo(challenge.getTrackingDay());
    }
}
