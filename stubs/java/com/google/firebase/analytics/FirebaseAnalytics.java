// Stand-in for Firebase Analytics (FirebaseAnalytics): sends nothing anywhere; it keeps the user
// id and writes each event with its parameters to the log (tag "Analytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "Analytics";

    private static FirebaseAnalytics sInstance;

    private String mUserId;

    private FirebaseAnalytics() {
    }

    /** One instance per process; the context is not kept, as nothing is sent. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
            Log.i(TAG, "FirebaseAnalytics stand-in: events are logged here and sent nowhere");
        }
        return sInstance;
    }

    /** Sets the user id logged with every later event; null clears it. */
    public void setUserId(String id) {
        synchronized (this) {
            mUserId = id;
        }
        Log.i(TAG, "firebase userId=" + id);
    }

    /** Logs the event name, the user id and each parameter of the bundle. */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder();
        sb.append("firebase event ").append(name);
        String userId;
        synchronized (this) {
            userId = mUserId;
        }
        if (userId != null) {
            sb.append(" userId=").append(userId);
        }
        if (params != null) {
            Set<String> keys = new TreeSet<String>(params.keySet());
            for (String key : keys) {
                sb.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, sb.toString());
    }
}
