package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scheduled message, read from the notifications feed, made by EMAScheduler, or paired with a
 * RecurringNotification. A day offset of -1 means the notification is not scheduled from that
 * anchor, and the string "null" in actualDate or openToScreen means no date or no target screen.
 */
public class Notification {

    /**
     * Column name for query builders; it must match the columnName of daysRelativeToNoProfileSet.
     */
    public static final String DRT_NO_PROFILE_SET_FIELD_NAME = "daysRelativeToNoProfileSet";

    /**
     * JSON keys read by notificationFromJSONObject. A JSON null in "ActualDate" or "OpenToScreen"
     * is read as the string "null".
     */
    static final String MESSAGE_KEY = "Message";
    static final String TIME_KEY = "Time";
    static final String ACTUAL_DATE_KEY = "ActualDate";
    static final String OPEN_TO_SCREEN_KEY = "OpenToScreen";
    static final String DRT_QUIT_DATE_KEY = "DaysRelativeToQuitDate";
    static final String DRT_PROGRAM_START_KEY = "DaysRelativeToProgramStart";
    static final String DRT_LAST_ACTIVITY_KEY = "DaysRelativeToLastActivity";
    static final String DRT_NO_PROFILE_SET_KEY = "DaysRelativeToNoProfileSet";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String detail;

    /**
     * Time of day as "H:mm", 24-hour.
     */
    @DatabaseField
    private String time;

    /**
     * Date as "MM/dd/yyyy", or "null".
     */
    @DatabaseField
    private String actualDate;

    @DatabaseField
    private String openToScreen;

    @DatabaseField
    private int daysRelativeToQuitDate;

    @DatabaseField
    private int daysRelativeToLastActivity;

    @DatabaseField
    private int daysRelativeToProgramStart;

    @DatabaseField(columnName = DRT_NO_PROFILE_SET_FIELD_NAME)
    private int daysRelativeToNoProfileSet;

    /**
     * Only the card's id is loaded.
     */
    @DatabaseField(foreign = true)
    private Card card;

    /**
     * Loaded whole, so a history read through the notification can be updated as it is.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private NotificationHistory notificationHistory;

    /**
     * The column name is the one the version 1 upgrade adds to the notification table.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "recurringNotification")
    private RecurringNotification recurringNotification;

    public Notification() {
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
     * The message text is kept in detail.
     */
    public String getMessage() {
        return detail;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getActualDate() {
        return actualDate;
    }

    public void setActualDate(String actualDate) {
        this.actualDate = actualDate;
    }

    public String getOpenToScreen() {
        return openToScreen;
    }

    public void setOpenToScreen(String openToScreen) {
        this.openToScreen = openToScreen;
    }

    public int getDaysRelativeToQuitDate() {
        return daysRelativeToQuitDate;
    }

    public void setDaysRelativeToQuitDate(int daysRelativeToQuitDate) {
        this.daysRelativeToQuitDate = daysRelativeToQuitDate;
    }

    public int getDaysRelativeToLastActivity() {
        return daysRelativeToLastActivity;
    }

    public void setDaysRelativeToLastActivity(int daysRelativeToLastActivity) {
        this.daysRelativeToLastActivity = daysRelativeToLastActivity;
    }

    public int getDaysRelativeToProgramStart() {
        return daysRelativeToProgramStart;
    }

    public void setDaysRelativeToProgramStart(int daysRelativeToProgramStart) {
        this.daysRelativeToProgramStart = daysRelativeToProgramStart;
    }

    public int getDaysRelativeToNoProfileSet() {
        return daysRelativeToNoProfileSet;
    }

    public void setDaysRelativeToNoProfileSet(int daysRelativeToNoProfileSet) {
        this.daysRelativeToNoProfileSet = daysRelativeToNoProfileSet;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public NotificationHistory getNotificationHistory() {
        return notificationHistory;
    }

    public void setNotificationHistory(NotificationHistory notificationHistory) {
        this.notificationHistory = notificationHistory;
    }

    public RecurringNotification getRecurringNotification() {
        return recurringNotification;
    }

    public void setRecurringNotification(RecurringNotification recurringNotification) {
        this.recurringNotification = recurringNotification;
    }

    /**
     * An unsaved notification for a RecurringNotification: no date, no target screen and every
     * day offset -1, so none of the anchored lookups picks it up.
     */
    public static Notification newNotIngestedInstance() {
        Notification notification = new Notification();
        notification.setActualDate("null");
        notification.setOpenToScreen("null");
        notification.setDaysRelativeToQuitDate(-1);
        notification.setDaysRelativeToProgramStart(-1);
        notification.setDaysRelativeToLastActivity(-1);
        notification.setDaysRelativeToNoProfileSet(-1);
        return notification;
    }

    /**
     * Returns null if any key is missing or has the wrong type.
     */
    public static Notification notificationFromJSONObject(JSONObject jsonObject) {
        Notification notification = new Notification();
        try {
            notification.setDetail(jsonObject.getString(MESSAGE_KEY));
            notification.setTime(jsonObject.getString(TIME_KEY));
            notification.setActualDate(jsonObject.getString(ACTUAL_DATE_KEY));
            notification.setOpenToScreen(jsonObject.getString(OPEN_TO_SCREEN_KEY));
            notification.setDaysRelativeToQuitDate(jsonObject.getInt(DRT_QUIT_DATE_KEY));
            notification.setDaysRelativeToProgramStart(jsonObject.getInt(DRT_PROGRAM_START_KEY));
            notification.setDaysRelativeToLastActivity(jsonObject.getInt(DRT_LAST_ACTIVITY_KEY));
            notification.setDaysRelativeToNoProfileSet(jsonObject.getInt(DRT_NO_PROFILE_SET_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return notification;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "id=" + id +
                ", detail='" + detail + '\'' +
                ", time='" + time + '\'' +
                ", actualDate='" + actualDate + '\'' +
                ", openToScreen='" + openToScreen + '\'' +
                ", daysRelativeToQuitDate=" + daysRelativeToQuitDate +
                ", daysRelativeToLastActivity=" + daysRelativeToLastActivity +
                ", daysRelativeToProgramStart=" + daysRelativeToProgramStart +
                ", daysRelativeToNoProfileSet=" + daysRelativeToNoProfileSet +
                '}';
    }
}
