/*
 * Builds a card from a JSON object and records the card's links to a stage in the quit plan, a
 * reason to quit, a trigger, a time trigger and a reward as rows in five join tables.
 * superCardFromJSONObject copies Id, SortOrder and Header, then calls setForeignRelations. That
 * method reads one id string per link key and, for each value other than "0", inserts a join row
 * through the DAOs reached from the DbManager singleton. The card row itself is not inserted by
 * this code. The five lazy collections are the read side of those same join tables.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.galnevio.quitstart.dal.DbManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperCard {
    //Private fields
    // The id from the JSON is kept on create, so the join rows written before it point to this row.
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField
    private String header;

    /**
     * viewCount is not read from JSON, so a parsed card holds 0 until setViewCount is called.
     */
    @DatabaseField
    private int viewCount;

    @DatabaseField
    private int sortOrder;

    /**
     * A lazy collection is filled only on objects loaded through a DAO, and it queries the join
     * table when iterated; on a card built with new, as in superCardFromJSONObject, it stays null.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<SuperCardTrigger> triggers;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<SuperCardTimeTrigger> timetriggers;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<SuperCardReasonToQuit> reasonsToQuit;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<SuperCardStageInQuitPlan> stageInQuitPlans;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<SuperCardReward> rewards;


    /*
	Names of keys
	 */
    public static final String ID_KEY = "Id";
    public static final String SORT_ORDER_KEY = "SortOrder";
    public static final String HEADER_KEY = "Header";
    /**
     * Each link key maps to a single id, where "0" means the card has no link of that kind.
     */
    public static final String TRIGGERS_KEY = "Trigger";
    public static final String TIMETRIGGERS_KEY = "TOW";
    public static final String REASONS_TO_QUIT_KEY = "Motivator";
    public static final String STAGE_IN_QUIT_PLANS_KEY = "QuitDay";
    public static final String REWARDS_KEY = "Reward";


    /*
	Tag for logging
	 */
    private static final String TAG = "SuperCard";

    /**
     * Prints the five collections as they stand, which are null on a card that was parsed rather
     * than loaded.
     */
    @Override
    public String toString() {
        return "SuperCard{" +
                "id=" + id +
                ", header='" + header + '\'' +
                ", viewCount=" + viewCount +
                ", sortOrder=" + sortOrder +
                ", triggers=" + triggers +
                ", timetriggers=" + timetriggers +
                ", reasonsToQuit=" + reasonsToQuit +
                ", stageInQuitPlans=" + stageInQuitPlans +
                ", rewards=" + rewards +
                '}';
    }


    /*
    Getters and setters
    */
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }


    public ForeignCollection<SuperCardTrigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(ForeignCollection<SuperCardTrigger> triggers) {
        this.triggers = triggers;
    }

    public ForeignCollection<SuperCardTimeTrigger> getTimetriggers() {
        return timetriggers;
    }

    public void setTimetriggers(ForeignCollection<SuperCardTimeTrigger> timetriggers) {
        this.timetriggers = timetriggers;
    }

    public ForeignCollection<SuperCardReasonToQuit> getReasonsToQuit() {
        return reasonsToQuit;
    }

    public void setReasonsToQuit(ForeignCollection<SuperCardReasonToQuit> reasonsToQuit) {
        this.reasonsToQuit = reasonsToQuit;
    }

    public ForeignCollection<SuperCardStageInQuitPlan> getStageInQuitPlans() {
        return stageInQuitPlans;
    }

    public void setStageInQuitPlans(ForeignCollection<SuperCardStageInQuitPlan> stageInQuitPlans) {
        this.stageInQuitPlans = stageInQuitPlans;
    }

    public ForeignCollection<SuperCardReward> getRewards() {
        return rewards;
    }

    public void setRewards(ForeignCollection<SuperCardReward> rewards) {
        this.rewards = rewards;
    }

    /**
     * Returns null on any JSONException, such as a missing key or a non-integer Id. Join rows that
     * setForeignRelations inserted before the failing key stay in the database, because each one
     * is created on its own.
     */
    public static SuperCard superCardFromJSONObject(JSONObject jsonObject) {
        SuperCard superCard = new SuperCard();
        try {
            // The id must be set before setForeignRelations runs, because each join row takes its
            // foreign key from this object's id.
            superCard.setId(jsonObject.getInt(ID_KEY));
            superCard.setSortOrder(jsonObject.getInt(SORT_ORDER_KEY));
            superCard.setHeader(jsonObject.getString(HEADER_KEY));

            setForeignRelations(jsonObject, superCard);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return superCard;
    }

    public static void setForeignRelations(JSONObject jsonObject, SuperCard superCard) throws JSONException {
        DbManager helper = DbManager.getInstance();

        //Stage in quit plans
        String stageInQuitPlanId = jsonObject.getString(STAGE_IN_QUIT_PLANS_KEY);
        // Example: "QuitDay":"3" makes a StageInQuitPlan holding only id 3, plus a join row whose
        // own id is also 3; "QuitDay":"0" skips the link. A non-numeric value makes parseInt throw
        // NumberFormatException, which is not caught in this file.
        if(stageInQuitPlanId != null && !stageInQuitPlanId.equals("0")) {
            // Only this stub's id is used: the join field has no foreignAutoCreate, so no
            // StageInQuitPlan row is written, and its id goes into the join row.
            StageInQuitPlan stageInQuitPlan = new StageInQuitPlan();
            stageInQuitPlan.setId(Integer.parseInt(stageInQuitPlanId));
            SuperCardStageInQuitPlan superCardStageInQuitPlan = new SuperCardStageInQuitPlan();
            superCardStageInQuitPlan.setId(Integer.parseInt(stageInQuitPlanId));
            superCardStageInQuitPlan.setSuperCard(superCard);
            superCardStageInQuitPlan.setStageInQuitPlan(stageInQuitPlan);

            // Inserts one row holding the card's id and the stage id.
            helper.getHelper().getSuperCardStageInQuitPlanDao().create(superCardStageInQuitPlan);
        }


        //Reason to quits
        String reasonToQuitsId = jsonObject.getString(REASONS_TO_QUIT_KEY);
        // Same steps as above for the Motivator key, linking a ReasonToQuit.
        if(reasonToQuitsId != null &&  !reasonToQuitsId.equals("0")) {
            ReasonToQuit reasonToQuit = new ReasonToQuit();
            reasonToQuit.setId(Integer.parseInt(reasonToQuitsId));
            SuperCardReasonToQuit superCardReasonToQuit = new SuperCardReasonToQuit();
            superCardReasonToQuit.setId(Integer.parseInt(reasonToQuitsId));
            superCardReasonToQuit.setSupercard(superCard);
            superCardReasonToQuit.setReasonToQuit(reasonToQuit);

            helper.getHelper().getSuperCardReasonsToQuitDao().create(superCardReasonToQuit);
        }

        //Triggers
        String triggerId = jsonObject.getString(TRIGGERS_KEY);
        // Same steps for the Trigger key.
        if(triggerId != null && !triggerId.equals("0")) {
            Trigger trigger = new Trigger();
            trigger.setId(Integer.parseInt(triggerId));
            SuperCardTrigger superCardTrigger = new SuperCardTrigger();
            superCardTrigger.setId(Integer.parseInt(triggerId));
            superCardTrigger.setSupercard(superCard);
            superCardTrigger.setTrigger(trigger);


            helper.getHelper().getSuperCardTriggerDao().create(superCardTrigger);
        }

        //Time triggers
        String timeTriggerId = jsonObject.getString(TIMETRIGGERS_KEY);
        // Same steps for the TOW key, linking a TimeTrigger.
        if(timeTriggerId != null && !timeTriggerId.equals("0")) {
            TimeTrigger timeTrigger = new TimeTrigger();
            timeTrigger.setId(Integer.parseInt(timeTriggerId));
            SuperCardTimeTrigger superCardTimeTrigger = new SuperCardTimeTrigger();
            superCardTimeTrigger.setId(Integer.parseInt(timeTriggerId));
            superCardTimeTrigger.setSupercard(superCard);
            superCardTimeTrigger.setTimetrigger(timeTrigger);

            helper.getHelper().getSuperCardTimeTriggerDao().create(superCardTimeTrigger);
        }

        //Rewards
        String rewardId = jsonObject.getString(REWARDS_KEY);
        // Same steps for the Reward key; as the last link handled, it is left unwritten when an
        // earlier key fails.
        if(rewardId != null && !rewardId.equals("0")) {
            Reward reward = new Reward();
            reward.setId(Integer.parseInt(rewardId));
            SuperCardReward superCardReward = new SuperCardReward();
            superCardReward.setId(Integer.parseInt(rewardId));
            superCardReward.setSupercard(superCard);
            superCardReward.setReward(reward);

            helper.getHelper().getSuperCardRewardDao().create(superCardReward);
        }
    }
}
