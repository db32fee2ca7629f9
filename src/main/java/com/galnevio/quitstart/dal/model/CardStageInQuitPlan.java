package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking one Card to one StageInQuitPlan.
 */
public class CardStageInQuitPlan {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private StageInQuitPlan stageInQuitPlan;

    public CardStageInQuitPlan() {
        // table constructor needed by ORMLite
    }
}
