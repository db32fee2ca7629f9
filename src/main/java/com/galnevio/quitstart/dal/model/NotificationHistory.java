/*
 * Persists one delivery of a notification as an ORMLite row: the payload bytes, when it was
 * scheduled and delivered, a read status, and a link to the parent Notification. The string
 * constants name columns, so queries can filter by delivery date, status or parent notification.
 * equals and hashCode compare every stored field, including the generated id, so an unsaved copy
 * with id 0 does not equal its saved row once that row has an id.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Arrays;

public class NotificationHistory {

    /**
     * Each name matches its field's column, which ORMLite takes from the field name unless
     * columnName is given.
     */
    public static String DELIVERY_DATE_FIELD_NAME = "deliveryDate";
    public static String STATUS_FIELD_NAME = "status";
    public static final String NOTIFICATION_ID_FIELD_NAME = "notificationId";
    public static final String ID_FIELD_NAME = "id";


    /**
     * Values for status; a row built without setStatus holds 0, which is neither of them.
     */
    public static final int STATUS_UNREAD = 1;
    public static final int STATUS_READ = 2;

    @DatabaseField (generatedId = true, unique = true)
    private int id;

    @DatabaseField (dataType = DataType.BYTE_ARRAY)
    private byte[] deliveryData;

    @DatabaseField
    private long scheduledDate;

    @DatabaseField
    private long deliveryDate;

    @DatabaseField
    private int status;

    /**
     * Only the parent's id is stored, in column notificationId; foreignAutoRefresh makes ORMLite
     * query the full Notification whenever this row is loaded.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = NOTIFICATION_ID_FIELD_NAME)
    Notification notification;

    /** Getters and Setters */

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getDeliveryData() {
        return deliveryData;
    }

    public void setDeliveryData(byte[] deliveryData) {
        this.deliveryData = deliveryData;
    }

    public long getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(long scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    @Override
    public String toString() {
        // Leaves out the notification; the payload prints as its list of byte values.
        return "NotificationHistory{" +
                "id=" + id +
                ", deliveryData=" + Arrays.toString(deliveryData) +
                ", scheduledDate='" + scheduledDate + '\'' +
                ", deliveryDate='" + deliveryDate + '\'' +
                ", status=" + status +
                '}';
    }

    /** Overrides */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationHistory that = (NotificationHistory) o;

        if (id != that.id) return false;
        if (scheduledDate != that.scheduledDate) return false;
        if (deliveryDate != that.deliveryDate) return false;
        if (status != that.status) return false;
        if (!Arrays.equals(deliveryData, that.deliveryData)) return false;
        // Null-safe: equal when both notifications are null, or when the first equals the second.
        return !(notification != null ? !notification.equals(that.notification) : that.notification != null);

    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (deliveryData != null ? Arrays.hashCode(deliveryData) : 0);
        // A long folds to an int by XOR of its two halves; e.g. 4294967301 (2^32+5) XOR 1 keeps 4
        // in its low 32 bits, so it contributes 4.
        result = 31 * result + (int) (scheduledDate ^ (scheduledDate >>> 32));
        result = 31 * result + (int) (deliveryDate ^ (deliveryDate >>> 32));
        result = 31 * result + status;
        result = 31 * result + (notification != null ? notification.hashCode() : 0);
        return result;
    }
}
