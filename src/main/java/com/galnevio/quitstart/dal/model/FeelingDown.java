package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * One tap on "I'm feeling down".
 */
public class FeelingDown {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long feelingDownTime;

    public FeelingDown() {
        // table constructor needed by ORMLite
    }

    public void setFeelingDownTime(long feelingDownTime) {
        this.feelingDownTime = feelingDownTime;
    }
}
