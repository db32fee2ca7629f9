package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Gender option a card can target, shaped like TargetAgeRange without the bounds.
 */
public class TargetGender {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String detail;

    @DatabaseField
    private int sortOrder;

    public TargetGender() {
        // table constructor needed by ORMLite
    }
}
