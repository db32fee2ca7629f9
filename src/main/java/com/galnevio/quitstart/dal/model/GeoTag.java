/*
 * Holds one saved position with its place name and creation time as an ORMLite row. The
 * four-argument constructor fills every column but the id, and the getters read the position and
 * name back.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * The place of a geofenced RecurringNotification.
 */
public class GeoTag {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private String placeName;

    /**
     * Epoch milliseconds when the tag was made.
     */
    @DatabaseField
    private long createdDate;

    public GeoTag() {
        // table constructor needed by ORMLite
    }

    /**
     * The id stays 0 until ORMLite inserts the row and fills in the generated key.
     */
    public GeoTag(double latitude, double longitude, String placeName, long createdDate) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.placeName = placeName;
        this.createdDate = createdDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceName() {
        return placeName;
    }
}
