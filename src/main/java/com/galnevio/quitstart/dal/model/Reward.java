/*
 * Holds one reward as an ORMLite row tied to a Profile and to a lazy collection of CardReward
 * rows, built from JSON or through setters. Equality and hashing use the id and detail through
 * toString, and sorting uses detail alone. Key, sortOrder, custom and profile take no part in any
 * of them.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.interfaces.IntroDataInterface;
import com.galnevio.quitstart.interfaces.SuperCardItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward implements IntroDataInterface, Comparable{

    static final String DETAIL_KEY = "Name";
    /**
     * Only this key is public; the JSON Id is stored in key, separate from the generated id.
     */
    public final static String ID_KEY = "Id";
    static final String SORT_ORDER_KEY = "SortOrder";
    static final String CUSTOM = "UserCreated";

    @DatabaseField
    private String detail;

    @DatabaseField
    private int key;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * foreignAutoCreate makes ORMLite insert the profile first when it has no id yet as this
     * reward is created; foreignAutoRefresh loads it when the reward is queried.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Profile profile;

    @DatabaseField
    private boolean custom;

    @DatabaseField
    private int sortOrder;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardReward> cards;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public boolean getCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** Json Parser */

    public static Reward rewardFromJSONObject(JSONObject jsonObject) {

        // A missing or mistyped value for any of the four keys prints the stack trace and returns
        // null instead of a partly filled reward.
        Reward reward = new Reward();

        try {
            reward.setKey(jsonObject.getInt(ID_KEY));
            reward.setDetail(jsonObject.getString(DETAIL_KEY));
            reward.setSortOrder(jsonObject.getInt(SORT_ORDER_KEY));
            reward.setCustom(jsonObject.getBoolean(CUSTOM));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return reward;
    }

    /** Overrides */

    @Override
    public String toString() {
        return "Reward{" +
                "id=" + id +
                ", detail='" + detail + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Reward) {
            // Compares printed forms, e.g. both must print Reward{id=3, detail='Movie night'}; a
            // null detail prints as null and matches another null detail.
            return this.toString().equals(o.toString());
        }
        // A non-Reward falls back to identity, so it is not equal.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, keeping the two consistent.
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object another) {

        if (another instanceof Reward) {
            Reward reward = (Reward) another;
            // Case-sensitive alphabetical order by detail; both details must be non-null.
            // Non-Rewards compare as 0.
            return this.getDetail().compareTo(reward.getDetail());
        }

        return 0;
    }

    @Override
    public SuperCard getCustomSuperCard() {
        // Looks up SuperCardReward items with key 4 and returns the first one's super card, or
        // null when the list is null or empty.
        List<SuperCardItem>  superCardItems = DbManager.getInstance().getSuperCardItemByKey(SuperCardReward.class, 4);

        if (superCardItems != null && superCardItems.size() > 0) return superCardItems.get(0).getSupercard();

        return null;
    }
}
