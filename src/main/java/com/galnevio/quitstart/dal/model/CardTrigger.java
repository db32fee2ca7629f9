package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking one Card to one Trigger, created in Card.setForeignRelations.
 */
public class CardTrigger {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Trigger trigger;

    public CardTrigger() {
        // table constructor needed by ORMLite
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }
}
