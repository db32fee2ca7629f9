/*
 * Holds one join-table row linking a SuperCard to a Trigger, with an id copied from the trigger's
 * id by setForeignRelations. The id is not a primary key, and both references are reloaded on
 * read.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;
import com.galnevio.quitstart.interfaces.SuperCardItem;

public class SuperCardTrigger implements SuperCardItem {

    @DatabaseField
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SuperCard supercard;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Trigger trigger;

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

    public Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }
}
