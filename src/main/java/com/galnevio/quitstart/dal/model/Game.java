package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Element of BadgeRule's games collection.
 */
public class Game {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Back reference of BadgeRule's games collection.
     */
    @DatabaseField(foreign = true)
    private BadgeRule badgeRule;

    public Game() {
        // table constructor needed by ORMLite
    }
}
