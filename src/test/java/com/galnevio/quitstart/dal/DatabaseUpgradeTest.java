package com.galnevio.quitstart.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnevio.quitstart.ShellTestSupport;
import com.galnevio.quitstart.dal.model.GeoTag;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.Tip;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Installs of version 1 and 2 open through DatabaseHelper and end with the version 3 tables and
 * columns. The old tables hold only the columns the upgrade touches.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest extends ShellTestSupport {

    /**
     * The oldest tables, each holding only the columns the upgrade touches, plus one row each in
     * notification and state; the notification row is read back after the upgrade to show data is
     * kept.
     */
    private static final String[] VERSION_1 = {
            "CREATE TABLE `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `detail` VARCHAR)",
            "CREATE TABLE `state` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cardsAdded` INTEGER)",
            "CREATE TABLE `card` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `messageFront` VARCHAR)",
            "INSERT INTO `notification` (`detail`) VALUES ('kept')",
            "INSERT INTO `state` (`cardsAdded`) VALUES (2)"};

    /**
     * What version 2 had on top of version 1, as the version 1 branch of onUpgrade adds it.
     */
    private static final String[] VERSION_2 = {
            "ALTER TABLE `notification` ADD COLUMN recurringNotification INTEGER",
            "ALTER TABLE `state` ADD COLUMN allowNotification INTEGER",
            "ALTER TABLE `state` ADD COLUMN whatsNewViewed INTEGER",
            "CREATE TABLE `geotag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `latitude` DOUBLE PRECISION,"
                    + " `longitude` DOUBLE PRECISION, `placeName` VARCHAR, `createdDate` BIGINT)",
            "CREATE TABLE `recurringnotification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `active` BOOLEAN,"
                    + " `useRandTip` BOOLEAN, `geoTag_id` INTEGER, `notification_id` INTEGER)",
            "CREATE TABLE `tip` (`id` INTEGER PRIMARY KEY AUTOINCREMENT)"};

    @Test
    public void versionOneGetsTheNewTablesAndColumns() throws Exception {
        // Only the version 1 SQL runs, so the upgrade must apply the steps for both later
        // versions.
        install(1, VERSION_1);
        assertUpgraded();
    }

    @Test
    public void versionTwoGetsTheNewColumns() throws Exception {
        // The groups run in order, because VERSION_2 alters tables that VERSION_1 creates.
        install(2, VERSION_1, VERSION_2);
        assertUpgraded();
    }

    private void install(int version, String[]... statements) {
        Context context = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet in a fresh Robolectric app, and SQLite cannot
        // create the file without it.
        context.getDatabasePath("quitstart.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("quitstart.db"), null);
        for (String[] group : statements) {
            for (String sql : group) {
                old.execSQL(sql);
            }
        }
        // setVersion writes SQLite's user_version, the number an open helper compares with its own
        // version to decide whether to upgrade.
        old.setVersion(version);
        // Closed so the helper can open the same file afresh.
        old.close();
    }

    private void assertUpgraded() throws Exception {
        // Opening the writable database through the helper is what runs the upgrade.
        DbManager db = DbManager.getInstance();
        SQLiteDatabase upgraded = db.getHelper().getWritableDatabase();
        // 3 is the version every upgrade path must end at.
        assertEquals(3, upgraded.getVersion());
        // containsAll allows extra columns and requires only the listed ones.
        assertTrue(columnsOf(upgraded, "notification").containsAll(Arrays.asList("detail", "recurringNotification")));
        assertTrue(columnsOf(upgraded, "state").containsAll(Arrays.asList("cardsAdded", "allowNotification",
                "whatsNewViewed", "allowEmaNotification", "emaCompletedCount", "lastRecordedEmaNotification")));
        assertTrue(columnsOf(upgraded, "card").contains("jsonId"));

        Cursor kept = upgraded.rawQuery("SELECT `detail` FROM `notification`", null);
        assertTrue(kept.moveToFirst());
        assertEquals("kept", kept.getString(0));
        kept.close();

        // The geofence tables take rows through their DAOs.
        db.createGeoTag(new GeoTag(1.5, 2.5, "Home", 0L));
        RecurringNotification recurring = new RecurringNotification();
        // The recurring notification points at the geotag just stored, so the geofence query below
        // finds exactly one.
        recurring.setGeoTag(db.getAllGeoTags().get(0));
        db.createRecurringNotification(recurring);
        db.createTip(new Tip());
        assertEquals(1, db.getRecurringGeofenceNotifications().size());
        assertEquals(1, db.getHelper().getTipDao().countOf());
    }

    private static List<String> columnsOf(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columns;
    }

    @Test
    public void aFailedStepKeepsTheOldVersionAndTheUpgradeRunsAgain() throws Exception {
        // The tip table is already there, so creating it fails.
        install(1, VERSION_1, new String[] {VERSION_2[5]});
        // The failed step has to surface as a RuntimeException from the open; if the open
        // succeeds, fail() ends the test.
        try {
            DbManager.getInstance().getHelper().getWritableDatabase();
            fail("the failed upgrade is reported");
        } catch (RuntimeException expected) {
        }
        File file = RuntimeEnvironment.getApplication().getDatabasePath("quitstart.db");
        // Opened directly, without the helper, so the version is read as the file stores it and no
        // upgrade runs.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The stored version did not move past 1, so the next open starts the upgrade from the
        // beginning again.
        assertEquals(1, old.getVersion());
        // columnsOf returns an empty list for a missing table, so this passes only if the geotag
        // table is gone.
        assertFalse("the steps before it are rolled back", columnsOf(old, "geotag").contains("id"));
        // Dropping the conflicting tip table lets the retried upgrade create it.
        old.execSQL("DROP TABLE `tip`");
        old.close();
        // The next open through DbManager must now run the whole upgrade from version 1 and pass
        // every check.
        assertUpgraded();
    }
}
