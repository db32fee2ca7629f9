/*
 * Persists a badge through ORMLite annotations and builds new badges from JSON.
 * badgeFromJSONObject copies the key, name and messages from the JSON and attaches the BadgeType
 * and BadgeRule the caller passes in. It then normalizes the two large icon file names and looks
 * them up by reflection as fields of R.drawable to get drawable ids. Both the normalized names and
 * the ids are stored, so a badge keeps its icon names even when the id lookup fails. Earned state
 * and completion time are not read from JSON and keep their defaults until set through the
 * setters.
 */
package com.galnevio.quitstart.dal.model;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.galnevio.quitstart.R;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Local instance of badges
 *
 */
public class Badge implements Serializable{

    public static final String ID_FIELD_NAME = "id";

    /**
     * Primary key assigned by the database on insert; it is separate from key, which holds the Id
     * from the JSON source.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int key;

    @DatabaseField
    private String name;

    @DatabaseField
    private boolean isEarned;

    @DatabaseField
    private long completedDate;

    @DatabaseField
    private String message;

    @DatabaseField
    private String howMessage;

    /**
     * Drawable resource id of the colored icon, resolved by reflection in badgeFromJSONObject; it
     * stays 0 when that lookup fails.
     */
    @DatabaseField
    private int BadgeIcon;
    @DatabaseField
    private int GrayBadgeIcon;
    /**
     * Normalized resource name of the colored icon, stored next to the int id so the name is kept
     * even if no drawable matched.
     */
    @DatabaseField
    private String badgeIconString;
    @DatabaseField
    private String grayBadgeIconString;
    /**
     * With foreignAutoRefresh, ORMLite loads the referenced row whenever a Badge is read, instead
     * of filling in only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private BadgeType badgeType;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private BadgeRule badgeRule;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getHowMessage() {
        return this.howMessage;
    }

    public void setHowMessage(String howMessage) {
        this.howMessage = howMessage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEarned() {
        return isEarned;
    }

    public void setEarned(boolean isEarned) {
        this.isEarned = isEarned;
    }

    public long getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(long completedDate) {
        this.completedDate = completedDate;
    }

    public void setBadgeRule(BadgeRule rule) {
        this.badgeRule = rule;
    }

    public BadgeRule getBadgeRule() {
        return this.badgeRule;
    }

    public void setBadgeType(BadgeType badgeType) {
        this.badgeType = badgeType;
    }

    public BadgeType getBadgeType() {
        return badgeType;
    }

    public int getBadgeIcon() {
        return BadgeIcon;
    }

    public void setBadgeIcon(int badgeIcon) {
        BadgeIcon = badgeIcon;
    }

    public int getGrayBadgeIcon() {
        return GrayBadgeIcon;
    }

    public void setGrayBadgeIcon(int grayBadgeIcon) {
        GrayBadgeIcon = grayBadgeIcon;
    }

    /**
     * Writes the same isEarned field as setEarned.
     */
    public void setIsEarned(boolean isEarned) {
        this.isEarned = isEarned;
    }

    public String getGrayBadgeIconString() {
        return grayBadgeIconString;
    }

    public void setGrayBadgeIconString(String grayBadgeIconString) {
        this.grayBadgeIconString = grayBadgeIconString;
    }

    public String getBadgeIconString() {
        return badgeIconString;
    }

    public void setBadgeIconString(String badgeIconString) {
        this.badgeIconString = badgeIconString;
    }

    @Override
    public String toString() {
        return "Badge{" +
                "id=" + id +
                ", key=" + key +
                ", name='" + name + '\'' +
                ", isEarned=" + isEarned +
                ", completedDate=" + completedDate +
                ", message='" + message + '\'' +
                ", howMessage='" + howMessage + '\'' +
                ", badgeType=" + badgeType +
                ", badgeRule=" + badgeRule +
                '}';
    }

    /**
     * JSON key names; badgeFromJSONObject reads Id, Name, Message, HowMessage, LargeBadgeIcon and
     * LargeGrayBadgeIcon.
     */
    static final String ID_KEY = "Id";
    static final String NAME_KEY = "Name";
    static final String MESSAGE_KEY = "Message";
    static final String HOW_MESSAGE_KEY = "HowMessage";
    static final String SMALL_BADGE_ICON_KEY = "SmallBadgeIcon";
    static final String LARGE_BADGE_ICON_KEY = "LargeBadgeIcon";
    static final String SMALL_GRAY_BADGE_ICON_KEY = "SmallGrayBadgeIcon";
    static final String LARGE_GRAY_BADGE_ICON_KEY = "LargeGrayBadgeIcon";
    static final String ICON_FILE_KEY = "IconFile";
    static final String BADGE_TYPE_KEY = "BadgeType";
    static final String BADGE_RULE_KEY = "BadgeRule";

    //takes a json object and gets values and returns a badge
    public static Badge badgeFromJSONObject(JSONObject jsonObject, BadgeType badgeType, BadgeRule badgeRule) {
        Badge badge = new Badge();
        // Start at 0 so a failed drawable lookup still yields a badge, with icon ids of 0.
        int largeGrayBadgeIconId = 0;
        int largeBadgeIconId = 0;
        try{
        // getInt and getString throw when a key is missing or has the wrong type; control then
        // jumps to the outer catch and the method returns null.
        badge.setKey(jsonObject.getInt(ID_KEY));
        badge.setName(jsonObject.getString(NAME_KEY));
        badge.setMessage(jsonObject.getString(MESSAGE_KEY));
        badge.setHowMessage(jsonObject.getString(HOW_MESSAGE_KEY));
        badge.setBadgeType(badgeType);
        badge.setBadgeRule(badgeRule);

        String largeBadgeIconResourceName, largeGrayBadgeIconResourceName;
            largeBadgeIconResourceName = jsonObject.getString(LARGE_BADGE_ICON_KEY);
            largeGrayBadgeIconResourceName = jsonObject.getString(LARGE_GRAY_BADGE_ICON_KEY);

            // Strips suffixes so the file name can match an Android resource name, e.g.
            // "Star_3x.png" becomes "Star" and then "star" after lowercasing; for the gray name
            // "@2x" is removed as well.
            largeBadgeIconResourceName = largeBadgeIconResourceName.replace("_3x", "");
            largeBadgeIconResourceName = largeBadgeIconResourceName.replace(".png", "");
            largeGrayBadgeIconResourceName  = largeGrayBadgeIconResourceName.replace("@2x", "");
            largeGrayBadgeIconResourceName = largeGrayBadgeIconResourceName.replace("_3x", "");
            largeGrayBadgeIconResourceName = largeGrayBadgeIconResourceName.replace(".png", "");





        // Android resource names are lowercase, so the reflective lookup below needs lowercase
        // names.
        largeBadgeIconResourceName = largeBadgeIconResourceName.toLowerCase();
        largeGrayBadgeIconResourceName = largeGrayBadgeIconResourceName.toLowerCase();


        badge.setBadgeIconString(largeBadgeIconResourceName);
        badge.setGrayBadgeIconString(largeGrayBadgeIconResourceName);
             try {
                    // getField finds the public static int field that R.drawable has for each
                    // drawable; an unknown name throws NoSuchFieldException, which is only logged,
                    // so the badge is still built.
                    Field largeBadgeField = R.drawable.class.getField(largeBadgeIconResourceName);
                    Field largeGrayField = R.drawable.class.getField(largeGrayBadgeIconResourceName);
                    // The field is static, so the object passed to getInt is ignored and only the
                    // field's value is read.
                    largeBadgeIconId = largeBadgeField.getInt(largeBadgeField);
                    largeGrayBadgeIconId = largeGrayField.getInt(largeGrayField);

                } catch (Exception e) {
                    Log.e("Badge", "Failure to get drawable id.", e);
                }



        badge.setBadgeIcon(largeBadgeIconId);
        badge.setGrayBadgeIcon(largeGrayBadgeIconId);


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return badge;
    }
}
