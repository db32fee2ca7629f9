package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A tip notification that repeats: on entering a place when it has a GeoTag, otherwise daily at
 * its notification's time. Its Notification points back at it.
 */
public class RecurringNotification {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean active;

    /**
     * When set, the message is the random-tip text instead of the notification's detail.
     */
    @DatabaseField
    private boolean useRandTip;

    /**
     * Null for a timed notification. The GeoTag must be saved before this row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private GeoTag geoTag;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Notification notification;

    public RecurringNotification() {
        // table constructor needed by ORMLite
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isUseRandTip() {
        return useRandTip;
    }

    public void setUseRandTip(boolean useRandTip) {
        this.useRandTip = useRandTip;
    }

    public GeoTag getGeoTag() {
        return geoTag;
    }

    public void setGeoTag(GeoTag geoTag) {
        this.geoTag = geoTag;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
