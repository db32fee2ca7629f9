package com.galnevio.quitstart.dal;

import android.content.Context;

import com.galnevio.quitstart.app.BadgeChecker;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.ContentIngestor;
import com.galnevio.quitstart.dal.model.Profile;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * DbManager, Common and BadgeChecker keep the manager in static fields, which outlive one test.
 * This puts a new manager, on the current test's database file, in all three.
 */
public class TestDatabase {

    public static DbManager open() throws Exception {
        DbManager old = DbManager.getInstance();
        if (old != null) {
            old.getHelper().close();
        }
        setStatic(DbManager.class, "instance", null);
        DbManager.init(RuntimeEnvironment.getApplication());
        DbManager db = DbManager.getInstance();
        Common.mDbManager = db;
        setStatic(BadgeChecker.class, "mDbManager", db);
        return db;
    }

    /**
     * A new database seeded from the shipped assets as on first run, with a profile that has no
     * quit date and a state row.
     */
    public static DbManager seeded() throws Exception {
        DbManager db = open();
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

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
