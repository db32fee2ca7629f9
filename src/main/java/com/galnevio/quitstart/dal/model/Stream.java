package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A content stream a card can belong to, shaped like ContentType.
 */
public class Stream {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int key;

    @DatabaseField
    private String name;

    @DatabaseField
    private int sortOrder;

    public Stream() {
        // table constructor needed by ORMLite
    }
}
