package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking one Card to one Reward, created in Card.setForeignRelations.
 */
public class CardReward {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Reward reward;

    public CardReward() {
        // table constructor needed by ORMLite
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }
}
