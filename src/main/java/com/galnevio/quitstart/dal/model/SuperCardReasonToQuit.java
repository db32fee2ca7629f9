/*
 * Holds one join-table row linking a SuperCard to a ReasonToQuit, inserted by
 * SuperCard.setForeignRelations with an id equal to the reason's id. The id is an ordinary column,
 * not a primary key, so repeats are allowed. Both references are reloaded in full when the row is
 * read.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;
import com.galnevio.quitstart.interfaces.SuperCardItem;

public class SuperCardReasonToQuit implements SuperCardItem {
    @DatabaseField
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private SuperCard supercard;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ReasonToQuit reasonToQuit;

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

    public ReasonToQuit getReasonToQuit() {
        return reasonToQuit;
    }

    public void setReasonToQuit(ReasonToQuit reasonToQuit) {
        this.reasonToQuit = reasonToQuit;
    }

    @Override
    public String toString() {
        return "SuperCardReasonToQuit{" +
                "id=" + id +
                ", supercard=" + supercard +
                ", reasonToQuit=" + reasonToQuit +
                '}';
    }
}
