package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A gender lookup row, shaped like SmokingFrequency without the bounds.
 */
public class Gender {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int key;

    @DatabaseField
    private String detail;

    public Gender() {
        // table constructor needed by ORMLite
    }
}
