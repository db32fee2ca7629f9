package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of the notice table.
 */
public class Notice {

    @DatabaseField(generatedId = true)
    private int id;

    public Notice() {
        // table constructor needed by ORMLite
    }
}
