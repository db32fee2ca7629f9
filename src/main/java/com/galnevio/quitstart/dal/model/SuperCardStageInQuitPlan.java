/*
 * Holds one join-table row linking a SuperCard to a StageInQuitPlan, created by
 * setForeignRelations with an id equal to the stage id. The id is an ordinary column, not a
 * primary key, so several rows may share it. Both references are refreshed on read.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;
import com.galnevio.quitstart.interfaces.SuperCardItem;

public class SuperCardStageInQuitPlan implements SuperCardItem {
    @DatabaseField
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SuperCard supercard;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private StageInQuitPlan stageInQuitPlan;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SuperCard getSupercard() {
        return supercard;
    }

    public void setSuperCard(SuperCard supercard) {
        this.supercard = supercard;
    }

    public StageInQuitPlan getStageInQuitPlan() {
        return stageInQuitPlan;
    }

    public void setStageInQuitPlan(StageInQuitPlan stageInQuitPlan) {
        this.stageInQuitPlan = stageInQuitPlan;
    }
}
