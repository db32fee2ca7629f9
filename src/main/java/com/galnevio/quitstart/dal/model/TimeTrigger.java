package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;
import com.galnevio.quitstart.interfaces.IntroDataInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A time-of-week trigger ("TOWs" in the content feed), picked in the profile. Same shape as
 * Trigger: the JSON "Id" goes in key, and id is the local generated primary key.
 */
public class TimeTrigger implements Comparable, IntroDataInterface {

    static final String ID_KEY = "Id";
    static final String CUSTOM = "UserCreated";
    static final String SORT_ORDER_KEY = "SortOrder";
    static final String DETAIL_KEY = "Name";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean custom;

    @DatabaseField
    private int key;

    @DatabaseField
    private int sortOrder;

    @DatabaseField
    private String detail;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Profile profile;

    public TimeTrigger() {
        // table constructor needed by ORMLite
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(final int id) {
        this.id = id;
    }

    @Override
    public boolean getCustom() {
        return custom;
    }

    @Override
    public void setCustom(final boolean isCustom) {
        this.custom = isCustom;
    }

    @Override
    public int getKey() {
        return key;
    }

    public void setKey(final int key) {
        this.key = key;
    }

    public void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String getDetail() {
        return detail;
    }

    @Override
    public void setDetail(final String detail) {
        this.detail = detail;
    }

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(final Profile profile) {
        this.profile = profile;
    }

    /**
     * Returns null if any of the four keys is missing or has the wrong type.
     */
    public static TimeTrigger timeTriggerFromJSONObject(JSONObject json) {
        TimeTrigger timeTrigger = new TimeTrigger();
        try {
            timeTrigger.setKey(json.getInt(ID_KEY));
            timeTrigger.setDetail(json.getString(DETAIL_KEY));
            timeTrigger.setSortOrder(json.getInt(SORT_ORDER_KEY));
            timeTrigger.setCustom(json.getBoolean(CUSTOM));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return timeTrigger;
    }

    /**
     * Sorts by detail text, as Trigger does. Any object that is not a TimeTrigger compares as 0.
     */
    @Override
    public int compareTo(Object another) {
        if (another instanceof TimeTrigger) {
            return this.getDetail().compareTo(((TimeTrigger) another).getDetail());
        }
        return 0;
    }

    /**
     * Time triggers are only picked from the feed's list, never typed in, so there is no custom
     * super card.
     */
    @Override
    public SuperCard getCustomSuperCard() {
        return null;
    }
}
