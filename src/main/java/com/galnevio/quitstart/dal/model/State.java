/*
 * Persists one application state record as a table row through ORMLite: each @DatabaseField member
 * is a column, and the getters and setters only read or write the in-memory fields. A change
 * reaches the table only when the object is passed to a DAO create or update call. The three
 * foreign members store just the id of the referenced row. When a State is read, ORMLite reloads
 * the full ContentType and Card objects. When a State is created holding ones that have no id yet,
 * ORMLite inserts them first.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/*
    State object that holds information about the internal and external states of the application.
 */
public class State {

    //Private fields
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean introMode;

    @DatabaseField
    private boolean isCraving;

    @DatabaseField
    private boolean quitPlanMode;

    /**
     * Counters like this one are replaced whole through their setter; only emaCompletedCount also
     * has an increment method.
     */
    @DatabaseField
    private int cardsViewed;

    @DatabaseField
    private int appViewed;

    @DatabaseField
    private int quitDateSet;

    @DatabaseField
    private int challengesAccepted;

    @DatabaseField
    private int reasonsToQuitSet;

    @DatabaseField
    private boolean isQuitPlanComplete;

    @DatabaseField
    private int challengesCompleted;

    /**
     * Stored as a long, so values beyond the int range fit; the class applies no unit or limit to
     * it or to dollarsSaved.
     */
    @DatabaseField
    private long smokeFreeTimer;

    @DatabaseField
    private long dollarsSaved;

    @DatabaseField
    private boolean areTriggersSet;

    @DatabaseField
    private boolean isProfileSet;

    @DatabaseField
    private boolean whatsNewViewed;

    @DatabaseField
    private int emaCompletedCount;

    @DatabaseField
    private long lastRecordedEmaNotification;

    @DatabaseField
    private boolean allowNotification;

    @DatabaseField
    private boolean allowEmaNotification;

    /**
     * When a State is queried, foreignAutoRefresh makes ORMLite run a second query to fill in
     * every ContentType column. With foreignAutoCreate, creating a State whose ContentType still
     * has a default id inserts that ContentType first, so the stored foreign key is valid.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private ContentType contentType;

    /**
     * Follows the same loading and creating rules as contentType; lastActedCard and previousCard
     * are separate columns and may refer to the same Card row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private Card lastActedCard;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private Card previousCard;

    @DatabaseField
    private int cardsAdded;

    @DatabaseField
    private long lastChecked;

    @DatabaseField
    private int consecutiveDays;

    /*
    Getters and setters
     */
    public int getId() {
        return id;
    }

    /**
     * The id is generatedId without allowGeneratedIdInsert, so on create ORMLite replaces any id
     * set here with the one the database assigns; on update the id selects the row to change.
     */
    public void setId(int id) {
        this.id = id;
    }

    public boolean isIntroMode() {
        return introMode;
    }

    public void setIntroMode(boolean introMode) {
        this.introMode = introMode;
    }

    public boolean isCraving() {
        return isCraving;
    }

    public void setCraving(boolean isCraving) {
        this.isCraving = isCraving;
    }

    public boolean isQuitPlanMode() {
        return quitPlanMode;
    }

    public void setQuitPlanMode(boolean quitPlanMode) {
        this.quitPlanMode = quitPlanMode;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public Card getLastActedCard() {
        return lastActedCard;
    }

    public void setLastActedCard(Card lastActedCard) {
        this.lastActedCard = lastActedCard;
    }

    public Card getPreviousCard() {
        return previousCard;
    }

    public void setPreviousCard(Card previousCard) {
        this.previousCard = previousCard;
    }

    public int getCardsViewed() {
        return cardsViewed;
    }

    public void setCardsViewed(int cardsViewed) {
        this.cardsViewed = cardsViewed;
    }

    public int getAppViewed() {
        return appViewed;
    }

    public void setAppViewed(int appViewed) {
        this.appViewed = appViewed;
    }

    public long getLastChecked() {
        return lastChecked;
    }

    public void setLastChecked(long lastChecked) {
        this.lastChecked = lastChecked;
    }

    public int getQuitDateSet() {
        return quitDateSet;
    }

    public void setQuitDateSet(int quitDateSet) {
        this.quitDateSet = quitDateSet;
    }

    public int getChallengesAccepted() {
        return challengesAccepted;
    }

    public void setChallengesAccepted(int challengesAccepted) {
        this.challengesAccepted = challengesAccepted;
    }

    public int getReasonsToQuitSet() {
        return reasonsToQuitSet;
    }

    public void setReasonsToQuitSet(int reasonsToQuitSet) {
        this.reasonsToQuitSet = reasonsToQuitSet;
    }

    public boolean isQuitPlanComplete() {
        return isQuitPlanComplete;
    }

    public void setQuitPlanComplete(boolean isQuitPlanComplete) {
        this.isQuitPlanComplete = isQuitPlanComplete;
    }

    public int getChallengesCompleted() {
        return challengesCompleted;
    }

    public void setChallengesCompleted(int challengesCompleted) {
        this.challengesCompleted = challengesCompleted;
    }

    public int getEmaCompletedCount() {
        return emaCompletedCount;
    }

    public void setEmaCompletedCount(int emaCompletedCount) {
        this.emaCompletedCount = emaCompletedCount;
    }

    /**
     * Changes only the in-memory count, which is saved by a later DAO update; past
     * Integer.MAX_VALUE it wraps to a negative number.
     */
    public void incrementEmaCompletedCount() {
        this.emaCompletedCount++;
    }

    public long getLastRecordedEmaNotification() {
        return lastRecordedEmaNotification;
    }

    public void setLastRecordedEmaNotification(long lastRecordedEmaNotification) {
        this.lastRecordedEmaNotification = lastRecordedEmaNotification;
    }

    public boolean isAllowEmaNotification() {
        return allowEmaNotification;
    }

    public void setAllowEmaNotification(boolean allowEmaNotification) {
        this.allowEmaNotification = allowEmaNotification;
    }

    /**
     * Returns the same field as isAllowEmaNotification, so the two getters always agree.
     */
    public boolean getAllowEmaNotification() {
        return allowEmaNotification;
    }

    public boolean isAllowNotification() {
        return allowNotification;
    }

    public void setAllowNotification(boolean allowNotification) {
        this.allowNotification = allowNotification;
    }

    /**
     * Returns the same field as isAllowNotification, so the two getters always agree.
     */
    public boolean getAllowNotification() {
        return allowNotification;
    }

    public boolean isAreTriggersSet() {
        return areTriggersSet;
    }

    public void setAreTriggersSet(boolean areTriggersSet) {
        this.areTriggersSet = areTriggersSet;
    }

    public boolean isProfileSet() {
        return isProfileSet;
    }

    public void setProfileSet(boolean profileSet) {
        isProfileSet = profileSet;
    }

    public boolean whatsNewViewed() {
        return whatsNewViewed;
    }

    public void setWhatsNewViewed(boolean whatsNewViewed) {
        this.whatsNewViewed = whatsNewViewed;
    }

    public long getSmokeFreeTimer() {
        return smokeFreeTimer;
    }

    public void setSmokeFreeTimer(long smokeFreeTimer) {
        this.smokeFreeTimer = smokeFreeTimer;
    }

    public int getCardsAdded() {
        return cardsAdded;
    }

    public void setCardsAdded(int cardsAdded) {
        this.cardsAdded = cardsAdded;
    }

    public long getDollarsSaved() {
        return dollarsSaved;
    }

    public void setDollarsSaved(long dollarsSaved) {
        this.dollarsSaved = dollarsSaved;
    }

    public int getConsecutiveDays() {
        return consecutiveDays;
    }

    public void setConsecutiveDays(int days) {
        consecutiveDays = days;
    }

    @Override
    public String toString() {
        // Prints the ContentType and both Cards through their own toString. It leaves out
        // emaCompletedCount, lastRecordedEmaNotification, allowNotification, allowEmaNotification,
        // cardsAdded, lastChecked and consecutiveDays, so those must be read through their getters
        // when checking state.
        return "State{" +
                "id=" + id +
                ", introMode=" + introMode +
                ", isCraving=" + isCraving +
                ", quitPlanMode=" + quitPlanMode +
                ", cardsViewed=" + cardsViewed +
                ", appViewed=" + appViewed +
                ", quitDateSet=" + quitDateSet +
                ", challengesAccepted=" + challengesAccepted +
                ", reasonsToQuitSet=" + reasonsToQuitSet +
                ", isQuitPlanComplete=" + isQuitPlanComplete +
                ", challengesCompleted=" + challengesCompleted +
                ", areTriggersSet=" + areTriggersSet +
                ", isProfileSet=" + isProfileSet +
                ", whatsNewViewed=" + whatsNewViewed +
                ", smokeFreeTimer=" + smokeFreeTimer +
                ", dollarsSaved=" + dollarsSaved +
                ", contentType=" + contentType +
                ", lastActedCard=" + lastActedCard +
                ", previousCard=" + previousCard +
                '}';
    }
}
