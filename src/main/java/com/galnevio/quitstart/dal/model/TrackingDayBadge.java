/*
 * Stores, through ORMLite, one link row between a tracking day and a badge, plus a completion
 * flag. Both ends are foreign keys held in the columns named by the constants below. The class is
 * Serializable so a whole row can travel in a Bundle, as BadgeDialog.newInstance does.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class TrackingDayBadge implements Serializable {
    public static final String TRACKING_DAY_ID_FIELD_NAME = "tracking_day_id";
    public static final String BADGE_ID_FIELD_NAME = "badge_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean isComplete;

    @DatabaseField(foreign = true, columnName = TRACKING_DAY_ID_FIELD_NAME, foreignAutoCreate = true, foreignAutoRefresh = true)
    private TrackingDay trackingDay;

    /**
     * The unique constraint lets each badge appear in at most one row of this table, so the
     * database rejects a second insert for a badge that is already linked.
     */
    @DatabaseField(foreign = true,
            unique = true,
            columnName = BADGE_ID_FIELD_NAME,
            foreignAutoCreate = true, foreignAutoRefresh = true)
    private Badge badge;


    /**
     * ORMLite needs this no-argument constructor to build instances from query results.
     */
    public TrackingDayBadge() {}

    public TrackingDayBadge(TrackingDay trackingDay, Badge badge) {
        this.badge = badge;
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

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(final Badge badge) {
        this.badge = badge;
    }

    public TrackingDay getTrackingDay() {
        return trackingDay;
    }

    public void setTrackingDay(final TrackingDay trackingDay) {
        this.trackingDay = trackingDay;
    }

    @Override
    public String toString() {
        return "TrackingDayBadge{" +
                "id=" + id +
                ", isComplete=" + isComplete +
                ", trackingDay=" + trackingDay +
                ", badge=" + badge +
                '}';
    }
}
