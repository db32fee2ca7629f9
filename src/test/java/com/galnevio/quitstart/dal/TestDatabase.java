package com.galnevio.quitstart.dal;

import android.content.Context;

import com.galnevio.quitstart.app.ContentIngestor;
import com.galnevio.quitstart.dal.model.Profile;

import org.robolectric.RuntimeEnvironment;

/**
 * The content database as a first run leaves it, without the screens.
 */
public class TestDatabase {

    /**
     * A new database seeded from the shipped assets as on first run, with a profile that has no
     * quit date and a state row.
     */
    public static DbManager seeded() {
        DbManager db = DbManager.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        ContentIngestor ingestor = new ContentIngestor(context);
        ingestor.ingestContentJson(context);
        ingestor.ingestBadgeJson(context);
        ingestor.ingestNotificationJSON();
        db.createNewProfile();
        db.createNewState();
        setQuitDate(db, -1);
        return db;
    }

    public static void setQuitDate(DbManager db, long quitDate) {
        Profile profile = db.getProfile();
        profile.setQuitDate(quitDate);
        db.updateProfile(profile);
    }
}
