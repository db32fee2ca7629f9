/*
 * Persists, through ORMLite, a link between a tracking day and a journal entry, and can also be
 * passed between Android components as a Parcelable. The parcel form carries only the journal:
 * writeToParcel writes it as a single Serializable and the Parcel constructor reads it back, so a
 * rebuilt object has id 0 and a null tracking day.
 */
package com.galnevio.quitstart.dal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class TrackingDayJournal implements Serializable, Parcelable {
    public static final String TRACKING_DAY_ID_FIELD_NAME = "tracking_day_id";
    public static final String JOURNAL_ID_FIELD_NAME = "journal_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, columnName = JOURNAL_ID_FIELD_NAME, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Journal journal;

    @DatabaseField(foreign = true, columnName = TRACKING_DAY_ID_FIELD_NAME, foreignAutoCreate = true, foreignAutoRefresh = true)
    private TrackingDay trackingDay;

    /**
     * Required by ORMLite to build instances from rows.
     */
    public TrackingDayJournal() {
    }

    /**
     * Reads the one value that writeToParcel wrote; the two methods must keep the same order and
     * count.
     */
    public TrackingDayJournal(Parcel in) {
        this.setJournal((Journal) in.readSerializable());
    }

    public TrackingDayJournal(TrackingDay trackingDay, Journal journal) {
        this.journal = journal;
        this.trackingDay = trackingDay;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public Journal getJournal() {
        return journal;
    }

    public void setJournal(final Journal journal) {
        this.journal = journal;
    }

    public TrackingDay getTrackingDay() {
        return trackingDay;
    }

    public void setTrackingDay(final TrackingDay trackingDay) {
        this.trackingDay = trackingDay;
    }

    @Override
    public String toString() {
        return "TrackingDayJournal{" +
                "id=" + id +
                ", journal=" + journal +
                ", trackingDay=" + trackingDay +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeSerializable(getJournal());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<TrackingDayJournal> CREATOR = new Creator<TrackingDayJournal>() {
        @Override
        public TrackingDayJournal createFromParcel(final Parcel parcel) {
            return new TrackingDayJournal(parcel);
        }

        @Override
        public TrackingDayJournal[] newArray(final int i) {
            return new TrackingDayJournal[i];
        }
    };
}
