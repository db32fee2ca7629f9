package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Row of the quitplanstage table. The stages the app uses are StageInQuitPlan rows.
 */
public class QuitPlanStage {

    @DatabaseField(generatedId = true)
    private int id;

    public QuitPlanStage() {
        // table constructor needed by ORMLite
    }
}
