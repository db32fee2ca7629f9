/*
 * Holds one content card as an ORMLite table row, with plain columns, single foreign references
 * loaded on read, and lazily queried link-table collections. Cards are made three ways.
 * cardFromJSONObject builds an unsaved card from a feed object, and setForeignRelations writes its
 * link rows once the card exists. The four-argument constructor saves a user-created card at once,
 * together with a challenge for the challenge type. The Parcel constructor restores only the two
 * messages, the challenge and the content type. Both building paths look up types through the
 * DbManager singleton, so it must be ready before they run.
 */
package com.galnevio.quitstart.dal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.galnevio.quitstart.dal.DbManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Parcelable so a card can be handed between Android components, but only part of its
 * state makes that trip.
 */
public class Card implements Parcelable {

    /**
     * JSON field names read by cardFromJSONObject and setForeignRelations; several differ from the
     * field they fill, such as Header for messageFront, Body for messageBack and QuitDay for the
     * stage.
     */
    public static final String ID_KEY = "Id";
    public static final String MESSAGE_KEY = "Header";
    public static final String DETAIL_KEY = "Body";
    public static final String URL_KEY = "Url";
    public static final String SORT_ORDER_KEY = "SortOrder";
    public static final String STAGE_IN_QUIT_PLAN_KEY = "QuitDay";
    public static final String STREAMS_KEY = "Streams";
    public static final String REASONS_TO_QUIT_KEY = "Motivations";
    public static final String THEMES_KEY = "Themes";
    public static final String TRIGGERS_KEY = "Triggers";
    public static final String TIMETRIGGERS_KEY = "TimeTriggers";
    public static final String REWARDS_KEY = "Rewards";
    public static final String TOPICS_KEY = "Topics";
    public static final String CONTENT_TYPE_KEY = "ContentType";
    public static final String CONSTRUCT_TYPE_KEY = "ConstructType";

    @DatabaseField
    private String messageFront;
    @DatabaseField
    private String messageBack;
    /**
     * Stored as a raw blob column; toString prints every byte of it.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] imageFront;
    @DatabaseField
    private String url;
    @DatabaseField
    private int theme;
    @DatabaseField
    private int sortOrder;
    /**
     * foreignAutoRefresh makes ORMLite load the referenced row whenever the card is read, so
     * getContentType returns a filled object rather than one holding only its id.
     */
    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private ContentType contentType;
    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private ConstructType constructType;

    /**
     * Row key generated by the database on insert; jsonId keeps the feed's Id separately.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int jsonId;
    @DatabaseField
    private int priority;
    @DatabaseField
    private boolean trashed;
    @DatabaseField
    private boolean userCreated;
    @DatabaseField
    private int viewCount;
    @DatabaseField
    private boolean favorite;
    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private TrackingDay trackingDay;
    /**
     * eager=false makes this and the other collections lazy: ORMLite queries the link table when
     * they are iterated.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardReasonToQuit> reasonsToQuit;
    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private StageInQuitPlan stageInQuitPlan;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardStream> streams;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardTopic> topics;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardTrigger> triggers;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardReward> rewards;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardTargetAgeRange> targetAgeRanges;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardTargetGender> targetGenders;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CardTargetSmokingFrequency> targetSmokingFrequencies;

    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private DisplayType displayType;

    public Card() {
        // table constructor needed by ORMLite
    }

    /**
     * Rebuilds a card in exactly the order writeToParcel wrote it (front, back, challenge, content
     * type); every other field keeps its default, so id is 0 and the collections are null.
     */
    public Card(Parcel in) {
        setMessageFront(in.readString());
        setMessageBack(in.readString());
        setChallenge((Challenge) in.readSerializable());
        setContentType((ContentType) in.readSerializable());
    }

    public ForeignCollection<CardStream> getStreams() {
        return streams;
    }

    public void setStreams(ForeignCollection<CardStream> streams) {
        this.streams = streams;
    }

    public void setImageFront(byte[] imageFront) {
        this.imageFront = imageFront;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public int getJsonId() {
        return jsonId;
    }

    public void setJsonId(int jsonId) {
        this.jsonId = jsonId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }


    public StageInQuitPlan getStageInQuitPlan() {
        return stageInQuitPlan;
    }

    public void setStageInQuitPlan(StageInQuitPlan stageInQuitPlan) {
        this.stageInQuitPlan = stageInQuitPlan;
    }


    public ForeignCollection<CardReward> getRewards() {
        return rewards;
    }

    public void setRewards(ForeignCollection<CardReward> rewards) {
        this.rewards = rewards;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getMessageBack() {
        return messageBack;
    }

    public void setMessageBack(String messageBack) {
        this.messageBack = messageBack;
    }

    public String getMessageFront() {
        return messageFront;
    }

    public void setMessageFront(String messageFront) {
        this.messageFront = messageFront;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isUserCreated() {
        return userCreated;
    }

    public void setUserCreated(boolean userCreated) {
        this.userCreated = userCreated;
    }

    public TrackingDay getTrackingDay() {
        return trackingDay;
    }

    public void setTrackingDay(TrackingDay trackingDay) {
        this.trackingDay = trackingDay;
    }

    public ForeignCollection<CardReasonToQuit> getReasonsToQuit() {
        return reasonsToQuit;
    }

    public void setReasonsToQuit(ForeignCollection<CardReasonToQuit> reasonsToQuit) {
        this.reasonsToQuit = reasonsToQuit;
    }

    public ConstructType getConstructType() {
        return constructType;
    }

    public void setConstructType(ConstructType constructType) {
        this.constructType = constructType;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ForeignCollection<CardTrigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(ForeignCollection<CardTrigger> triggers) {
        this.triggers = triggers;
    }

    /**
     * Maps one feed object to an unsaved Card. If a required key is missing or has the wrong type,
     * getInt or getString throws, and the method returns null rather than a partial card. Link
     * rows are not made here; see setForeignRelations.
     */
    public static Card cardFromJSONObject(JSONObject jsonObject) {
        Card card = new Card();
        try {
            // Both id and jsonId take the feed's Id, so a card with Id 42 gets id 42 and jsonId
            // 42.
            card.setId(jsonObject.getInt(ID_KEY));
            card.setJsonId(jsonObject.getInt(ID_KEY));
            card.setMessageFront(jsonObject.getString(MESSAGE_KEY));
            card.setMessageBack(jsonObject.getString(DETAIL_KEY));
            card.setSortOrder(jsonObject.getInt(SORT_ORDER_KEY));
            card.setUrl(jsonObject.getString(URL_KEY));

            int typeId = jsonObject.getInt(CONTENT_TYPE_KEY);
            // Looks up the stored ContentType by its key, not its row id. When none matches, a
            // blank ContentType with key 0 is used, so the getKey check below never meets null.
            ContentType contentType = DbManager.getInstance().getContentTypeByKey(typeId);
            if(contentType == null){
                contentType = new ContentType();
            }
            card.setContentType(contentType);
            // Game cards are logged in full at verbose level.
            if(contentType.getKey() == ContentType.Builder.GAME) {
                // At this point the construct type and stage are still unset, so the logged text
                // shows them as null.
                Log.v("game card", card.toString());
            }
            int constructTypeId = jsonObject.getInt(CONSTRUCT_TYPE_KEY);
            // Uses the same fallback as the content type: an unknown construct key yields a blank
            // ConstructType rather than null.
            ConstructType constructType = DbManager.getInstance().getConstructTypeByKey(constructTypeId);
            if(constructType == null){
                constructType = new ConstructType();
            }
            card.setConstructType(constructType);

            int stageId = jsonObject.getInt(STAGE_IN_QUIT_PLAN_KEY);
            // The stage is a placeholder carrying only its id; the full row is loaded when the
            // card is later read back from the database.
            StageInQuitPlan st = new StageInQuitPlan();
            st.setId(stageId);
            card.setStageInQuitPlan(st);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null tells the caller to skip this entry; the stack trace is the only
            // record of which key failed.
            return null;
        }

        return card;
    }

    /**
     * Arrays.toString prints every byte of imageFront, so the text grows with the image; the
     * foreign objects and collections print through their own toString.
     */
    @Override
    public String toString() {
        return "Card{" +
                "id=" + id +
                ", imageFront=" + Arrays.toString(imageFront) +
                ", messageBack='" + messageBack + '\'' +
                ", messageFront='" + messageFront + '\'' +
                ", priority=" + priority +
                ", theme=" + theme +
                ", trashed=" + trashed +
                ", url='" + url + '\'' +
                ", viewCount=" + viewCount +
                ", sortOrder=" + sortOrder +
                ", trackingDay=" + trackingDay +
                ", targetAgeRanges=" + targetAgeRanges +
                ", targetGenders=" + targetGenders +
                ", reasonsToQuit=" + reasonsToQuit +
                ", targetSmokingFrequencies=" + targetSmokingFrequencies +
                ", stageInQuitPlan=" + stageInQuitPlan +
                ", streams=" + streams +
                ", topics=" + topics +
                ", triggers=" + triggers +
                ", rewards=" + rewards +
                ", contentType=" + contentType +
                ", constructType=" + constructType +
                ", challenge=" + challenge +
                '}';
    }

    /**
     * Writes link-table rows that tie a card to reasons to quit, triggers, time triggers and
     * rewards, each listed by id in the feed object. Call it after the card is saved, so the card
     * passed in carries the id the link rows refer to. An absent key skips that group. Each
     * element must be an integer, or the Integer cast throws ClassCastException. Duplicate ids in
     * an array produce duplicate link rows.
     */
    public static void setForeignRelations(JSONObject jsonObject, Card card) throws JSONException {


        JSONArray motivationsJSONArr = jsonObject.optJSONArray(REASONS_TO_QUIT_KEY);
        if(motivationsJSONArr != null) {
            for (int k = 0; k < motivationsJSONArr.length(); k++) {
                int reasonToQuitId = (Integer) motivationsJSONArr.get(k);
                // A bare ReasonToQuit holding only the id is enough, since the link row stores
                // just the referenced id.
                ReasonToQuit reasonToQuit = new ReasonToQuit();
                reasonToQuit.setId(reasonToQuitId);
                CardReasonToQuit cardReasonToQuit = new CardReasonToQuit();
                cardReasonToQuit.setCard(card);
                cardReasonToQuit.setReasonToQuit(reasonToQuit);
                DbManager.getInstance().getHelper().getCardReasonToQuitDao().create(cardReasonToQuit);
            }
        }
        // Triggers, time triggers and rewards repeat the same steps, each with its own link entity
        // and DAO.
        JSONArray triggersJSONArr = jsonObject.optJSONArray(TRIGGERS_KEY);
        if(triggersJSONArr != null) {
            for (int k = 0; k < triggersJSONArr.length(); k++) {
                int triggerId = (Integer) triggersJSONArr.get(k);
                Trigger trigger = new Trigger();
                trigger.setId(triggerId);
                CardTrigger cardTrigger = new CardTrigger();
                cardTrigger.setCard(card);
                cardTrigger.setTrigger(trigger);
                DbManager.getInstance().getHelper().getCardTriggerDao().create(cardTrigger);
            }
        }
        JSONArray timetriggersJSONArr = jsonObject.optJSONArray(TIMETRIGGERS_KEY);
        if(timetriggersJSONArr != null) {
            for (int k = 0; k < timetriggersJSONArr.length(); k++) {
                int timeTriggerId = (Integer) timetriggersJSONArr.get(k);
                TimeTrigger timetrigger = new TimeTrigger();
                timetrigger.setId(timeTriggerId);
                CardTimeTrigger cardTimeTrigger = new CardTimeTrigger();
                cardTimeTrigger.setCard(card);
                cardTimeTrigger.setTimetrigger(timetrigger);
                DbManager.getInstance().getHelper().getCardTimeTriggerDao().create(cardTimeTrigger);
            }
        }
        JSONArray rewardsJSONArr = jsonObject.optJSONArray(REWARDS_KEY);
        if(rewardsJSONArr != null) {
            for (int k = 0; k < rewardsJSONArr.length(); k++) {
                int rewardId = (Integer) rewardsJSONArr.get(k);
                Reward reward = new Reward();
                reward.setId(rewardId);
                CardReward cardReward = new CardReward();
                cardReward.setCard(card);
                cardReward.setReward(reward);
                DbManager.getInstance().getHelper().getCardRewardDao().create(cardReward);
            }
        }

    }

    /**
     * Writes only four values, in the order the Parcel constructor reads them back; changing one
     * side without the other misaligns every later read. Challenge and ContentType go through Java
     * serialization.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessageFront());
        dest.writeString(getMessageBack());
        dest.writeSerializable(getChallenge());
        dest.writeSerializable(getContentType());
    }

    /**
     * Android calls this CREATOR to rebuild single cards and arrays of cards from a Parcel.
     */
    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    /**
     * Builds and immediately saves a user-created card from text names of its type and construct.
     * Names that match nothing become key 0. The lookup results are stored without the blank-type
     * fallback that cardFromJSONObject uses. Every card made here is marked user-created and
     * favorite.
     */
    public Card(String type, String construct, String messageText, boolean isRepeating) {
        setMessageFront(messageText);
        int typeId = getContentTypeIdFromString(type);
        int constructId = getConstructTypeIdFromString(construct);
        ContentType ct = DbManager.getInstance().getContentTypeByKey(typeId);
        ConstructType cons = DbManager.getInstance().getConstructTypeByKey(constructId);
        setContentType(ct);
        setConstructType(cons);
        if(typeId == ContentType.Builder.CHALLENGE){
            // this is a challenge
            Challenge challenge = new Challenge();
            // The challenge date is the creation time in epoch milliseconds.
            challenge.setDate(System.currentTimeMillis());
            challenge.setDetail(this.getMessageBack());
            challenge.setTitle(this.getMessageFront());
            challenge.setRepeating(isRepeating);
            challenge.setActive(false);
            DbManager.getInstance().getHelper().getChallengeDao().create(challenge);
            setChallenge(challenge);
        }
        setUserCreated(true);
        setFavorite(true);

        // The insert runs inside the constructor, so each call adds a new card row.
        DbManager.getInstance().getHelper().getCardDao().create(this);
    }

    // unknown names map to 0
    public int getContentTypeIdFromString(String typeString){
        int typeId;
        // Matching ignores case, so "Tip" and "TIP" both give TIP (4); a null name throws
        // NullPointerException from toLowerCase.
        switch(typeString.toLowerCase()){
            case "fyi":
                typeId = ContentType.Builder.FYI;
                break;
            case "inspiration":
                typeId = ContentType.Builder.INSPIRATION;
                break;
            case "tip":
                typeId = ContentType.Builder.TIP;
                break;
            case "game":
                typeId = ContentType.Builder.GAME;
                break;
            case "challenge":
                typeId = ContentType.Builder.CHALLENGE;
                break;
            default:
                typeId = 0;
        }
        return typeId;
    }

    // unknown names map to 0
    public int getConstructTypeIdFromString(String construct){
        int constructTypeId;
        // Construct keys are literal numbers. For example, "Feeling Down" lowercases to "feeling
        // down" and yields 3. These numbers must match the key column of ConstructType rows for
        // the lookup to find one.
        switch(construct.toLowerCase()){
            case "cravings":
                constructTypeId = 1;
                break;
            case "fyi":
                constructTypeId = 2;
                break;
            case "feeling down":
                constructTypeId = 3;
                break;
            case "slips":
                constructTypeId = 4;
                break;
            default:
                constructTypeId = 0;
        }
        return constructTypeId;
    }

    /**
     * Stored like the other foreign references: the card row keeps the challenge's id, and the
     * full Challenge is loaded on read.
     */
    @DatabaseField(foreign=true, foreignAutoRefresh = true)
    private Challenge challenge;
}
