package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking one Card to one ReasonToQuit, created in Card.setForeignRelations.
 */
public class CardReasonToQuit {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ReasonToQuit reasonToQuit;

    public CardReasonToQuit() {
        // table constructor needed by ORMLite
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setReasonToQuit(ReasonToQuit reasonToQuit) {
        this.reasonToQuit = reasonToQuit;
    }
}
