// Stand-in for Google Analytics (GoogleAnalytics): sends nothing anywhere; it only hands out
// Trackers that write each hit to the log (tag "Analytics").
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static final String TAG = "Analytics";

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /** One instance per process; the context is not kept, as nothing is sent. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
            Log.i(TAG, "GoogleAnalytics stand-in: hits are logged here and sent nowhere");
        }
        return sInstance;
    }

    /** A new Tracker for the given property id; each call gives a separate Tracker. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
