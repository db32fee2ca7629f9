package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking one Card to one TargetAgeRange.
 */
public class CardTargetAgeRange {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Card card;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private TargetAgeRange targetAgeRange;

    public CardTargetAgeRange() {
        // table constructor needed by ORMLite
    }
}
