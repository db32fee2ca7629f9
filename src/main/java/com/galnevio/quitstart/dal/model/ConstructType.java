/*
 * Describes one construct category as an ORMLite lookup row that cards refer to. It keeps two
 * identifiers: id is generated by the database, while key holds the feed's Id, and Card looks
 * construct types up by key. Rows come either from a feed object through
 * constructTypeFromJSONObject or from the Builder. ORMLite fills the lazy cards collection with
 * the cards that point at the row.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstructType {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int key;
    @DatabaseField
    private String name;
    @DatabaseField
    private int sortOrder;
    /**
     * Lazy back-reference, filled by ORMLite when the row is read, listing every card whose
     * constructType points here.
     */
    @ForeignCollectionField(eager=false)
    private ForeignCollection<Card> cards;

    static final String ID_KEY = "Id";
    static final String DETAIL_KEY = "Name";
    static final String SORT_ORDER_KEY = "SortOrder";

    // table constructor needed by ORMLite
    public ConstructType(){

    }

    public ConstructType(int key, String name, int sortOrder){
        this.key = key;
        this.name = name;
        this.sortOrder = sortOrder;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ForeignCollection<Card> getCards() {
        return cards;
    }

    public void setCards(ForeignCollection<Card> cards) {
        this.cards = cards;
    }
    /**
     * These four helpers work on the ORMLite collection, whose add and remove write to the
     * database; cards must be set, as it is on a row read from the database.
     */
    public void addCards(ForeignCollection<Card> cards) {
        this.cards.addAll(cards);
    }
    public void removeCards(ForeignCollection<Card> cards) {
        this.cards.removeAll(cards);
    }
    public void addCardObject(Card card) {
        this.cards.add(card);
    }
    public void removeCardObject(Card card) {
        this.cards.remove(card);
    }

    /**
     * The feed's Id goes into key, not id, so the row still gets a generated id on insert. Returns
     * null when Id, Name or SortOrder is missing or has the wrong type.
     */
    public static ConstructType constructTypeFromJSONObject(JSONObject jsonObject){
        ConstructType constructType = new ConstructType();
        try {
            constructType.setKey(jsonObject.getInt(ID_KEY));
            constructType.setName(jsonObject.getString(DETAIL_KEY));
            constructType.setSortOrder(jsonObject.getInt(SORT_ORDER_KEY));
            return constructType;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String toString() {
        return "ConstructType{" +
                "id=" + id +
                ", key=" + key +
                ", name='" + name + '\'' +
                ", sortOrder=" + sortOrder +
                ", cards=" + cards +
                '}';
    }

    /**
     * setType fills the key, not the row id; values that are never set default to 0 and null.
     */
    public static class Builder {
        private int constructTypeId;
        private int sortOrder;
        private String detail;

        public Builder setType(int constructTypeId){
            this.constructTypeId = constructTypeId;
            return this;
        }

        public Builder setDetail(String detail){
            this.detail = detail;
            return this;
        }

        public Builder setSortOrder(int sortOrder){
            this.sortOrder = sortOrder;
            return this;
        }

        public ConstructType build(){
            return new ConstructType(constructTypeId, detail, sortOrder);
        }
    }

}
