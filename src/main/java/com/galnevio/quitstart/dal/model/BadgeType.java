package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A badge category; the badges screen groups badges by its detail. Serializable because a Badge
 * travels in a Bundle.
 */
public class BadgeType implements Serializable {

    static final String ID_KEY = "Id";
    static final String DETAIL_KEY = "Name";

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Holds the feed's "Id"; badges refer to their type by this value.
     */
    @DatabaseField
    private int key;

    @DatabaseField
    private String detail;

    public BadgeType() {
        // table constructor needed by ORMLite
    }

    public int getId() {
        return id;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * The feed "Id" goes into key, not id. Returns null on any missing or ill-typed field.
     */
    public static BadgeType badgeTypeFromJSONObject(JSONObject jsonObject) {
        BadgeType badgeType = new BadgeType();
        try {
            badgeType.setKey(jsonObject.getInt(ID_KEY));
            badgeType.setDetail(jsonObject.getString(DETAIL_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return badgeType;
    }

    @Override
    public String toString() {
        return "BadgeType{" +
                "id=" + id +
                ", key=" + key +
                ", detail='" + detail + '\'' +
                '}';
    }
}
