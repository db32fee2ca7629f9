/*
 * Holds one join-table row linking a SuperCard to a TimeTrigger; setForeignRelations gives it the
 * time trigger's id. That id is an ordinary column, not a primary key, and both references are
 * filled in full on read.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;
import com.galnevio.quitstart.interfaces.SuperCardItem;

public class SuperCardTimeTrigger implements SuperCardItem {
    @DatabaseField
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SuperCard supercard;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private TimeTrigger timetrigger;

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

    public TimeTrigger getTimetrigger() {
        return timetrigger;
    }

    public void setTimetrigger(TimeTrigger timetrigger) {
        this.timetrigger = timetrigger;
    }
}
