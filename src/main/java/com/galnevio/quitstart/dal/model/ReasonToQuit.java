/*
 * Holds one reason for quitting as an ORMLite row linked to a Profile and to a lazy collection of
 * its cards. Instances come from reasonToQuitFromJSONObject or from the setters. key keeps the
 * source's Id, while the database generates id on insert. Reasons sort by detail text and report a
 * shared super card fetched from DbManager.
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

public class ReasonToQuit implements IntroDataInterface, Comparable{

    /**
     * JSON keys read by reasonToQuitFromJSONObject; the JSON Id goes into key, not into the
     * generated id.
     */
    static final String DETAIL_KEY = "Name";
    static final String ID_KEY = "Id";
    static final String SORT_ORDER_KEY = "SortOrder";
    static final String CUSTOM = "UserCreated";

    @DatabaseField
    private String detail;

    @DatabaseField
    private int key;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Only the profile's id is stored and no auto-create is set, so the profile needs an id before
     * this row is created.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Profile profile;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardReasonToQuit> cards;

    @DatabaseField
    private boolean custom;

    @DatabaseField
    private int sortOrder;

    private static final String TAG = "ReasonToQuit";

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public int getKey() {
        return key;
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

    public ForeignCollection<CardReasonToQuit> getCards() {
        return cards;
    }

    public void setCards(ForeignCollection<CardReasonToQuit> cards) {
        this.cards = cards;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "ReasonToQuit{" +
                "id=" + id +
                ", key=" + key +
                ", detail='" + detail + '\'' +
                ", card=" + cards +
                ", custom=" + custom +
                '}';
    }

    /** Overrides */

    @Override
    public boolean equals(Object o) {
        // id, key, detail and custom count. sortOrder, profile and the lazy cards collection, which
        // prints a new identity for each loaded instance, do not.
        if (o instanceof ReasonToQuit) {
            ReasonToQuit other = (ReasonToQuit) o;
            return id == other.id && key == other.key && custom == other.custom
                    && (detail == null ? other.detail == null : detail.equals(other.detail));
        }
        return super.equals(o);
    }

    /**
     * Returns null, after printing the stack trace, if any of the four keys is missing or has the
     * wrong type, so callers must check. A returned object has id 0 and no profile until those are
     * set.
     */
    public static ReasonToQuit reasonToQuitFromJSONObject(JSONObject jObject) {

        ReasonToQuit reasonToQuit = new ReasonToQuit();

        try {
            reasonToQuit.setKey(jObject.getInt(ID_KEY));
            reasonToQuit.setDetail(jObject.getString(DETAIL_KEY));
            reasonToQuit.setSortOrder(jObject.getInt(SORT_ORDER_KEY));
            reasonToQuit.setCustom(jObject.getBoolean(CUSTOM));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return reasonToQuit;
    }


    @Override
    public int compareTo(Object another) {

        if (another instanceof ReasonToQuit) {
            // Orders by detail with String.compareTo, which is case-sensitive: "Zoo" sorts before
            // "apple" because 'Z' is 90 and 'a' is 97. Both details must be non-null.
            return this.getDetail().compareTo(((ReasonToQuit) another).getDetail());
        }

        // An object of any other type compares as equal, giving 0.
        return 0;
    }

    @Override
    public SuperCard getCustomSuperCard() {
        // Asks the DbManager singleton for SuperCardReasonToQuit items with key 5 and uses the
        // first item's super card; returns null if the list is null or empty.
        List<SuperCardItem> superCardItems = DbManager.getInstance().getSuperCardItemByKey(SuperCardReasonToQuit.class, 5);

        if (superCardItems != null && superCardItems.size() > 0) return superCardItems.get(0).getSupercard();

        return null;
    }
}
