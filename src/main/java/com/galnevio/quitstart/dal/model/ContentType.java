/*
 * Describes one content category as an ORMLite lookup row that cards refer to. As with construct
 * types, the generated row id is kept apart from key. Key is the number from the feed, which Card
 * uses for lookups and type checks, and Builder's constants give the known key values. The class
 * is Serializable because Card writes its content type into a Parcel with writeSerializable.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentType implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int key;
    @DatabaseField
    private String name;
    @DatabaseField
    private int sortOrder;
    /**
     * Lazy back-reference, filled by ORMLite on read, listing the cards whose contentType points
     * here.
     */
    @ForeignCollectionField(eager=false)
    private ForeignCollection<Card> cards;

    static final String ID_KEY = "Id";
    static final String DETAIL_KEY = "Name";
    static final String SORT_ORDER_KEY = "SortOrder";

    public static class Builder {

        /**
         * Key values compared with the key column. Card maps the names fyi, inspiration, tip, game
         * and challenge to these values and tests CHALLENGE and GAME directly.
         */
        public static final int CHALLENGE = 1;
        public static final int FYI = 2;
        public static final int INSPIRATION = 3;
        public static final int TIP = 4;
        public static final int GAME = 5;

        private int contentTypeId;
        private int sortOrder;
        private String detail;

        public Builder setType(int contentTypeId){
            this.contentTypeId = contentTypeId;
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

        public ContentType build(){
            return new ContentType(contentTypeId, detail, sortOrder);
        }
    }


    public ContentType() {
        // table constructor needed by ORMLite
    }

    public ContentType(int key, String name, int sortOrder) {
        this.key = key;
        this.name = name;
        this.sortOrder = sortOrder;
    }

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

    /**
     * detail is an alias for the name column, so the feed's Name lands in name.
     */
    public String getDetail() {
        return name;
    }

    public void setDetail(String detail) {
        this.name = detail;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public ForeignCollection<Card> getCards() {
        return cards;
    }

    public void setCards(ForeignCollection<Card> cards) {
        this.cards = cards;
    }

    /**
     * Uses the same mapping as ConstructType: Id goes to key, and the method returns null if any
     * of Id, Name or SortOrder fails to read.
     */
    public static ContentType contentTypeFromJSONObject(JSONObject jsonObject){
        ContentType contentType = new ContentType();
        try {
            contentType.setKey(jsonObject.getInt(ID_KEY));
            contentType.setDetail(jsonObject.getString(DETAIL_KEY));
            contentType.setSortOrder(jsonObject.getInt(SORT_ORDER_KEY));
            return contentType;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "ContentType{" +
                "id=" + id +
                ", key=" + key +
                ", name='" + name + '\'' +
                ", sortOrder=" + sortOrder +
                ", cards=" + cards +
                '}';
    }
}
