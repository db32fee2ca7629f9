package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A challenge the user accepted from a challenge card or created with a card of their own. It is
 * Serializable because Card writes it into its parcel and TrackingDayChallenge travels in a
 * Bundle.
 */
public class Challenge implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String detail;

    @DatabaseField
    private long date;

    /**
     * A repeating, active challenge is added to every new tracking day.
     */
    @DatabaseField
    private boolean isRepeating;

    @DatabaseField
    private boolean isActive;

    public Challenge() {
        // table constructor needed by ORMLite
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isRepeating() {
        return isRepeating;
    }

    public void setRepeating(boolean isRepeating) {
        this.isRepeating = isRepeating;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public String toString() {
        return "Challenge{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", detail='" + detail + '\'' +
                ", date=" + date +
                ", isRepeating=" + isRepeating +
                ", isActive=" + isActive +
                '}';
    }
}
