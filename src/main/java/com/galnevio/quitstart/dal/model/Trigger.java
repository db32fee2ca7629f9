/*
 * Holds a trigger row for ORMLite, built from a JSON object by triggerFromJSONObject and exposed
 * through IntroDataInterface. Cards, slips and cravings that point at a trigger are reached
 * through lazy foreign collections. Its profile is a foreign reference loaded together with the
 * row. Triggers sort by their detail text, and equality compares the full toString output.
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

public class Trigger implements Comparable, IntroDataInterface  {

    /**
     * These are the JSON keys read by triggerFromJSONObject; the Id key feeds key, not the
     * generated id.
     */
    static final String ID_KEY = "Id";
    static final String CUSTOM = "UserCreated";
    static final String SORT_ORDER_KEY = "SortOrder";
    static final String DETAIL_KEY = "Name";


    /**********************************
     * Class Definition
     *********************************/

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean custom;

    /**
     * Holds the value from the JSON Id field, kept apart from the database-generated id.
     */
    @DatabaseField
    private int key;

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

    @DatabaseField
    private int sortOrder;

    public boolean isCustom() {
        return custom;
    }

    public int getSortOrder() {
        return sortOrder;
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

    @DatabaseField
    private String detail;

    /**
     * With eager set to false, ORMLite reads the linked rows only when the collection is iterated,
     * not when the trigger is loaded.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardTrigger> cards;

    public ForeignCollection<CardTrigger> getCards() {
        return cards;
    }

    public void setCards(final ForeignCollection<CardTrigger> cards) {
        this.cards = cards;
    }

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Profile profile;

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(final Profile profile) {
        this.profile = profile;
    }

    public ForeignCollection<Slip> getSlips() {
        return slips;
    }

    public void setSlips(final ForeignCollection<Slip> slips) {
        this.slips = slips;
    }

    @ForeignCollectionField(eager = false)
    private ForeignCollection<Slip> slips;

    public ForeignCollection<Craving> getCravings() {
        return cravings;
    }

    public void setCravings(final ForeignCollection<Craving> cravings) {
        this.cravings = cravings;
    }

    @ForeignCollectionField(eager = false)
    private ForeignCollection<Craving> cravings;

    /**
     * Two Triggers are equal only if every field printed by toString matches, including id, the
     * collections and the profile. Any other object falls back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof Trigger)
        {
            return this.toString().equals(o.toString());
        }
        else
        {
            return super.equals(o);
        }
    }

    @Override
    public String toString() {
        return "Trigger{" +
                "id=" + id +
                ", custom=" + custom +
                ", key=" + key +
                ", sortOrder=" + sortOrder +
                ", detail='" + detail + '\'' +
                ", card=" + cards +
                ", slips=" + slips +
                ", cravings=" + cravings +
                ", profile=" + profile +
                '}';
    }

    /**
     * Returns null if any of the four keys is missing or has the wrong type, so a partly filled
     * trigger is never returned. The generated id stays 0 and the profile stays null until they
     * are set elsewhere.
     */
    public static Trigger triggerFromJSONObject(JSONObject json) {
        Trigger trigger = new Trigger();
        try {
            trigger.setKey(json.getInt(ID_KEY));
            trigger.setDetail(json.getString(DETAIL_KEY));
            trigger.setSortOrder(json.getInt(SORT_ORDER_KEY));
            trigger.setCustom(json.getBoolean(CUSTOM));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return trigger;
    }

    /**
     * Orders Triggers alphabetically by detail using String.compareTo, which is case-sensitive. A
     * non-Trigger argument compares as equal, and a null detail on this side throws.
     */
    @Override
    public int compareTo(Object another) {
        if (another instanceof Trigger) {
            return this.getDetail().compareTo(((Trigger) another).getDetail());
        }
        return 0;
    }

    /**
     * Asks DbManager for super card items of the SuperCardTrigger class with key 4, and returns
     * the super card of the first one, or null when none exist.
     */
    @Override
    public SuperCard getCustomSuperCard() {
        List<SuperCardItem> items = DbManager.getInstance().getSuperCardItemByKey(SuperCardTrigger.class, 4);
        if (items != null && items.size() > 0) {
            return items.get(0).getSupercard();
        }
        return null;
    }
}
