/*
 * Persists the conditions for earning a badge and builds them from JSON. badgeRuleFromJSONObject
 * requires only the Id key. Every other value is optional and is copied only when it is nonzero or
 * true, so absent entries keep the Java defaults of 0 and false. The caller supplies the
 * BadgeMetric, while the back-reference to the Badge and the achieved flag are never read from
 * JSON and must be set afterwards. Games that point at a rule are reached through a lazy foreign
 * collection.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge rule that will be attained after relation Badge and BadgeMetric.
 *
 */
public class BadgeRule implements Serializable {
    /**
     * Database-generated primary key; key below holds the Id from the JSON source instead.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int key;

    @DatabaseField
    private int timeFrame;

    /**
     * Target amount, held as a double so the JSON value keeps any fraction; it stays 0 unless the
     * JSON Quantity is nonzero.
     */
    @DatabaseField
    private double quantity;

    @DatabaseField
    private int consecutiveTimeFrame;

    @DatabaseField
    private boolean allViewed;
    /**
     * Not filled from JSON; it changes only through setAchieved.
     */
    @DatabaseField
    private boolean achieved;

    /**
     * Boolean options copied from JSON; each one becomes true only when its matching JSON value
     * reads as true, and stays false otherwise.
     */
    @DatabaseField
    private boolean oneTime;
    @DatabaseField
    private boolean cigsAvoided;
    @DatabaseField
    private boolean dollarsSaved;
    @DatabaseField
    private boolean inOneDay;
    @DatabaseField
    private boolean smokeFreeDays;
    @DatabaseField
    private boolean joinedFor;

    /**
     * Loaded automatically when the rule is read, because foreignAutoRefresh is set; the factory
     * fills it from its metric argument.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private BadgeMetric badgeMetric;

    /**
     * Back-reference to the badge; the factory does not set it, so it stays null until setBadge is
     * called.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Badge badge;

    /**
     * With eager = false, ORMLite queries the Game rows only when the collection is iterated, not
     * when the rule itself is loaded.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Game> games;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setBadgeMetric(BadgeMetric metric) {
        this.badgeMetric = metric;
    }

    public BadgeMetric getBadgeMetric() {
        return this.badgeMetric;
    }
    public double getQuantity() {
        return this.quantity;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }


    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public void setGames(ForeignCollection<Game> games) {
        this.games = games;
    }

    public ForeignCollection<Game> getGames() {
        return games;
    }

    public int getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(int timeFrame) {
        this.timeFrame = timeFrame;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public int getConsequtiveTimeFrame() {
        return consecutiveTimeFrame;
    }

    public void setConsequtiveTimeFrame(int consequtiveTimeFrame) {
        this.consecutiveTimeFrame = consequtiveTimeFrame;
    }

    public boolean isAllViewed() {
        return allViewed;
    }

    public void setAllViewed(boolean viewed) {
        this.allViewed = viewed;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }
    public boolean isCigsAvoided() {
        return cigsAvoided;
    }

    public void setCigsAvoided(boolean cigsAvoided) {
        this.cigsAvoided = cigsAvoided;
    }
    public boolean isDollarsSaved() {
        return dollarsSaved;
    }

    public void setDollarsSaved(boolean dollarsSaved) {
        this.dollarsSaved = dollarsSaved;
    }

    public boolean isInOneDay() {
        return inOneDay;
    }

    public void setInOneDay(boolean inOneDay) {
        this.inOneDay = inOneDay;
    }

    public boolean isSmokeFreeDays() {
        return smokeFreeDays;
    }

    public void setSmokeFreeDays(boolean smokeFreeDays) {
        this.smokeFreeDays = smokeFreeDays;
    }
    public boolean isJoinedFor() {
        return joinedFor;
    }

    public void setJoinedFor(boolean joinedFor) {
        this.joinedFor = joinedFor;
    }

    /**
     * JSON key names for badgeRuleFromJSONObject; the metric arrives as a method argument rather
     * than being read through METRIC_KEY.
     */
    static final String ID_KEY = "Id";
    static final String TIMEFRAME_KEY = "TimeFrame";
    static final String QUANTITY_KEY = "Quantity";
    static final String CONSECUTIVE_TIME_KEY = "ConsecutiveTimeFrames";
    static final String ALLVIEWED_KEY = "AllViewed";
    static final String ONE_TIME_KEY = "OneTime";
    static final String CIGS_KEY = "CigsAvoided";
    static final String DOLLARS_SAVED_KEY = "DollarsSaved";
    static final String ONE_DAY_KEY = "InOneDay";
    static final String SMOKEFREE_KEY = "SmokeFreeDays";
    static final String JOINED_FOR_KEY = "JoinedFor";

    static final String METRIC_KEY = "Metric";

    //takes a json object and gets values and returns a badge Rule
    public static BadgeRule badgeRuleFromJSONObject(JSONObject jsonObject, BadgeMetric metric) {
        BadgeRule rule = new BadgeRule();
        try {
            // getInt is the only call in this block that throws JSONException, which happens when
            // Id is missing or not a number; the catch then returns null.
            rule.setKey(jsonObject.getInt(ID_KEY));
            rule.setBadgeMetric(metric);

            // optDouble with a 0 default returns 0 for a missing or non-numeric value, so the
            // setter runs only for a real nonzero quantity; e.g. "Quantity": 2.5 gives 2.5, while
            // a missing key leaves 0.
            if (jsonObject.optDouble(QUANTITY_KEY, 0d) != 0d) {
                rule.setQuantity(jsonObject.optDouble(QUANTITY_KEY));
            }
            // Each flag is copied only when it is true; a false or missing value leaves the
            // default false, so the result is the same as setting the flag directly.
            if (jsonObject.optBoolean(ONE_TIME_KEY)) {
                rule.setOneTime(jsonObject.optBoolean(ONE_TIME_KEY));
            }
            if (jsonObject.optBoolean(ALLVIEWED_KEY)) {
                rule.setAllViewed(jsonObject.optBoolean(ALLVIEWED_KEY));
            }
            if (jsonObject.optBoolean(CIGS_KEY)) {
                rule.setCigsAvoided(jsonObject.optBoolean(CIGS_KEY));
            }
            if (jsonObject.optBoolean(DOLLARS_SAVED_KEY)) {
                rule.setDollarsSaved(jsonObject.optBoolean(DOLLARS_SAVED_KEY));
            }
            if (jsonObject.optBoolean(ONE_DAY_KEY)) {
                rule.setInOneDay(jsonObject.optBoolean(ONE_DAY_KEY));
            }
            if (jsonObject.optBoolean(JOINED_FOR_KEY)) {
                rule.setJoinedFor(jsonObject.optBoolean(JOINED_FOR_KEY));
            }
            if (jsonObject.optBoolean(SMOKEFREE_KEY)) {
                rule.setSmokeFreeDays(jsonObject.optBoolean(SMOKEFREE_KEY));
            }
            // optInt returns 0 for a missing key, so a zero or absent TimeFrame leaves the field
            // at 0; e.g. {"Id": 7, "TimeFrame": 3} gives key 7, timeFrame 3 and
            // consecutiveTimeFrame 0.
            if (jsonObject.optInt(TIMEFRAME_KEY) != 0) {
                rule.setTimeFrame(jsonObject.optInt(TIMEFRAME_KEY));
            }
            if (jsonObject.optInt(CONSECUTIVE_TIME_KEY) != 0) {
                rule.setConsequtiveTimeFrame(jsonObject.optInt(CONSECUTIVE_TIME_KEY));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return rule;
    }

    @Override
    public String toString() {
        return "BadgeRule{" +
                "id=" + id +
                ", key=" + key +

                ", timeFrame=" + timeFrame +
                ", quantity=" + quantity +
                ", consecutiveTimeFrame=" + consecutiveTimeFrame +
                ", allViewed=" + allViewed +
                ", achieved=" + achieved +
                ", oneTime=" + oneTime +
                ", cigsAvoided=" + cigsAvoided +
                ", dollarsSaved=" + dollarsSaved +
                ", inOneDay=" + inOneDay +
                ", smokeFreeDays=" + smokeFreeDays +
                ", joinedFor=" + joinedFor +
                ", badgeMetric=" + badgeMetric +
                ", badge=" + badge +
                ", games=" + games +
                '}';
    }
}
