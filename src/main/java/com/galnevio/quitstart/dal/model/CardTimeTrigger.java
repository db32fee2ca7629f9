package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking one Card to one TimeTrigger, created in Card.setForeignRelations.
 */
public class CardTimeTrigger {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private TimeTrigger timetrigger;

    public CardTimeTrigger() {
        // table constructor needed by ORMLite
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setTimetrigger(TimeTrigger timetrigger) {
        this.timetrigger = timetrigger;
    }
}
