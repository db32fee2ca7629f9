package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Element of Card's topics collection. There is no topic table, so only the card is stored.
 */
public class CardTopic {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    public CardTopic() {
        // table constructor needed by ORMLite
    }
}
