package com.galnevio.quitstart;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.dal.DbManager;

import java.util.HashMap;

/**
 * The app's Application (manifest android:name=".Application"). Every process passes through
 * onCreate first, including those started for an alarm, the boot receiver or a job, so the
 * database manager is ready before any other class reads it.
 */
public class Application extends android.app.Application {

    /**
     * The trackers the app reports to. Only APP_TRACKER is used.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // DbManager first: Common takes DbManager.getInstance() once, when its class loads, and
        // keeps null for the whole process if that happens before init.
        DbManager.init(this);
        AlarmScheduler.init(this);
    }

    /**
     * One Tracker per name, made on first use and kept. Never null: Common.trackEvent sends
     * through it without a check.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            // The tracker is named after its enum value; no property id is configured here.
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(trackerId.name());
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
