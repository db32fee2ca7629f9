/*
 * Describes one stage of the quit plan as an ORMLite row: a label, a day range from min to max, a
 * sort position and a lazy collection of Cards. Stages are parsed from JSON and matched to elapsed
 * days with inCurrentStage. As an IntroDataInterface, a stage is never custom and has no profile
 * and no custom super card; those members are fixed stubs.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.galnevio.quitstart.interfaces.IntroDataInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class StageInQuitPlan implements IntroDataInterface {

    /**
     * JSON keys for stageInQuitPlanFromJSONObject; the JSON Id fills key, while id is generated on
     * insert.
     */
    public static String DETAIL_KEY = "Name";
    public static String MIN_KEY = "RangeMin";
    public static String MAX_KEY = "RangeMax";
    public static String SORT_ORDER_KEY = "SortOrder";
    public static String ID_KEY = "Id";


    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int key;

    @DatabaseField
    private String detail;

    @DatabaseField
    private int min;

    @DatabaseField
    private int max;

    @DatabaseField
    private int sortOrder;

    /**
     * eager = false: ORMLite reads the stage's cards only when this collection is iterated.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Card> cards;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public String getDetail() {
        return detail;
    }

    @Override
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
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
     * Json Parser
     */

    public static StageInQuitPlan stageInQuitPlanFromJSONObject(JSONObject jsonObject) {

        // On any missing or mistyped key, the stack trace is printed and the method returns null,
        // discarding the fields already set.
        StageInQuitPlan stageInQuitPlan = new StageInQuitPlan();

        try {

            stageInQuitPlan.setKey(jsonObject.getInt(ID_KEY));
            stageInQuitPlan.setDetail(jsonObject.getString(DETAIL_KEY));
            stageInQuitPlan.setMin(jsonObject.getInt(MIN_KEY));
            stageInQuitPlan.setMax(jsonObject.getInt(MAX_KEY));
            stageInQuitPlan.setSortOrder(jsonObject.getInt(SORT_ORDER_KEY));

        } catch (JSONException e) {
            e.printStackTrace();
            stageInQuitPlan = null;
        }

        return stageInQuitPlan;
    }

    /**
     * Utility methods
     */

    public boolean inCurrentStage(long days) {
        // Both bounds are inclusive: with min 0 and max 7, days 0 and 7 are in the stage and day 8
        // is not; a stage with min greater than max matches no day.
        return (min <= days && days <= max);
    }

    /**
     * Overrides
     */

    @Override
    public String toString() {
        return "StageInQuitPlan{" +
                "id=" + id +
                ", key=" + key +
                ", detail='" + detail + '\'' +
                ", min=" + min +
                ", max=" + max +
                ", sortOrder=" + sortOrder +
                ", cards=" + cards +
                '}';
    }

    @Override
    public boolean getCustom() {
        // Stages always report not custom; setCustom ignores its argument, so the value cannot
        // change.
        return false;
    }

    @Override
    public void setCustom(boolean custom) {
        // Do nothing, required by the interface
    }

    @Override
    public Profile getProfile() {
        // No profile link is stored, so this is always null and setProfile ignores its argument.
        return null;
    }

    @Override
    public void setProfile(Profile profile) {
        // Do nothing, required by the interface
    }

    @Override
    public SuperCard getCustomSuperCard() {
        // Always null: stages supply no custom super card.
        return null;
    }
}
