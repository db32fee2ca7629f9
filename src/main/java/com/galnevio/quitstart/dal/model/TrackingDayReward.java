/*
 * Persists, through ORMLite, a link between a tracking day and a reward with a completion flag. It
 * mirrors the badge and challenge links but implements neither Serializable nor Comparable, so it
 * cannot be put into a Bundle with putSerializable the way the badge link is.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

public class TrackingDayReward {
    public static final String TRACKING_DAY_ID_FIELD_NAME = "tracking_day_id";
    public static final String REWARD_ID_FIELD_NAME = "reward_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean isComplete;

    /**
     * Saving this row inserts a reward that has no id yet, and reading the row loads the full
     * reward rather than just its id.
     */
    @DatabaseField(foreign = true, columnName = REWARD_ID_FIELD_NAME, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Reward reward;

    @DatabaseField(foreign = true, columnName = TRACKING_DAY_ID_FIELD_NAME, foreignAutoCreate = true, foreignAutoRefresh = true)
    private TrackingDay trackingDay;


    /**
     * Needed by ORMLite to create instances from query results.
     */
    public TrackingDayReward() {}

    public TrackingDayReward(TrackingDay trackingDay, Reward reward) {
        this.reward = reward;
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

    public Reward getReward() {
        return reward;
    }

    public void setReward(final Reward reward) {
        this.reward = reward;
    }

    public TrackingDay getTrackingDay() {
        return trackingDay;
    }

    public void setTrackingDay(final TrackingDay trackingDay) {
        this.trackingDay = trackingDay;
    }

    @Override
    public String toString() {
        return "TrackingDayReward{" +
                "id=" + id +
                ", isComplete=" + isComplete +
                ", trackingDay=" + trackingDay +
                ", reward=" + reward +
                '}';
    }
}
