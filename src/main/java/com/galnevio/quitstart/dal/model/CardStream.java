package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking one Card to one Stream.
 */
public class CardStream {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Stream stream;

    public CardStream() {
        // table constructor needed by ORMLite
    }
}
