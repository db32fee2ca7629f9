package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of the tip table, which the version 1 upgrade adds.
 */
public class Tip {

    @DatabaseField(generatedId = true)
    private int id;

    public Tip() {
        // table constructor needed by ORMLite
    }
}
