package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * One craving, from a tap on "I'm craving" or from a check-in with a craving level above 0.
 */
public class Craving {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long cravingTime;

    /**
     * Back reference of Trigger's cravings collection.
     */
    @DatabaseField(foreign = true)
    private Trigger trigger;

    public Craving() {
        // table constructor needed by ORMLite
    }

    public void setCravingTime(long cravingTime) {
        this.cravingTime = cravingTime;
    }
}
