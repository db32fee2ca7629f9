package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking one Card to one TargetSmokingFrequency.
 */
public class CardTargetSmokingFrequency {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private TargetSmokingFrequency targetSmokingFrequency;

    public CardTargetSmokingFrequency() {
        // table constructor needed by ORMLite
    }
}
