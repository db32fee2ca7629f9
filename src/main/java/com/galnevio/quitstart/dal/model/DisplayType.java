/*
 * Describes how a card is displayed, as an ORMLite lookup row with a name, a sort order and an
 * actionable flag. Unlike content and construct types it has no key column, so the feed's Id is
 * written straight into the row id.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayType {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String detail;
    @DatabaseField
    private int sortOrder;
    @DatabaseField
    private boolean actionable;
    /**
     * Lazy list of the cards whose displayType points at this row, filled by ORMLite on read.
     */
    @ForeignCollectionField(eager=false)
    private ForeignCollection<Card> cards;

    static final String ID_KEY = "Id";
    static final String DETAIL_KEY = "Name";
    static final String SORT_ORDER_KEY = "SortOrder";
    static final String ACTIONABLE_KEY = "Actionable";

    // table constructor needed by ORMLite
    public DisplayType(){

    }

    public int getId() {
        return id;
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

    public int getSortOrder() {
        return sortOrder;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isActionable() {
        return actionable;
    }

    public void setActionable(boolean actionable) {
        this.actionable = actionable;
    }

    public ForeignCollection<Card> getCards() {
        return cards;
    }

    public void setCards(ForeignCollection<Card> cards) {
        this.cards = cards;
    }

    /**
     * Returns null if Id, Name, Actionable or SortOrder is missing or mistyped. Actionable must be
     * a JSON boolean or a true/false string for getBoolean to accept it.
     */
    public static DisplayType displayTypeFromJSONObject(JSONObject jsonObject){
        DisplayType displayType = new DisplayType();
        try {
            displayType.setId(jsonObject.getInt(ID_KEY));
            displayType.setDetail(jsonObject.getString(DETAIL_KEY));
            displayType.setActionable(jsonObject.getBoolean(ACTIONABLE_KEY));
            displayType.setSortOrder(jsonObject.getInt(SORT_ORDER_KEY));
            return displayType;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
