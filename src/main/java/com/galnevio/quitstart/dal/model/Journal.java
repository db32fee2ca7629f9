/*
 * Stores one journal entry as an ORMLite row, with the photo and thumbnail kept as byte-array
 * columns beside the comment text and a date. Callers fill it through the setters before it is
 * saved.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * An "I'm Great" entry: a comment, a photo and its round thumbnail. It is Serializable because
 * TrackingDayJournal writes it into its parcel.
 */
public class Journal implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String detail;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] image;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] thumbnail;

    @DatabaseField
    private long date;

    public Journal() {
        // table constructor needed by ORMLite
    }

    public int getId() {
        return id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this entry.
     */
    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Leaves out the image and thumbnail, so logging an entry never prints the byte arrays.
     */
    @Override
    public String toString() {
        return "Journal{" +
                "id=" + id +
                ", detail='" + detail + '\'' +
                ", date=" + date +
                '}';
    }
}
