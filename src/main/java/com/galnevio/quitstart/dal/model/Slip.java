package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * One tap on "I slipped". Rows are read back in insert order, so the last one is the most recent.
 */
public class Slip {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long slipTime;

    /**
     * Back reference of Trigger's slips collection.
     */
    @DatabaseField(foreign = true)
    private Trigger trigger;

    public Slip() {
        // table constructor needed by ORMLite
    }

    public long getSlipTime() {
        return slipTime;
    }

    public void setSlipTime(long slipTime) {
        this.slipTime = slipTime;
    }
}
