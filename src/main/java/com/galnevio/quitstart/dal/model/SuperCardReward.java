/*
 * Holds one join-table row linking a SuperCard to a Reward; setForeignRelations sets its id to the
 * reward's id. The id is an ordinary column rather than a primary key, and both references are
 * filled in full on read.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;
import com.galnevio.quitstart.interfaces.SuperCardItem;

public class SuperCardReward implements SuperCardItem {

    @DatabaseField
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SuperCard supercard;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Reward reward;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SuperCard getSupercard() {
        return supercard;
    }

    public void setSupercard(SuperCard supercard) {
        this.supercard = supercard;
    }

    public Reward getReward() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }
}
