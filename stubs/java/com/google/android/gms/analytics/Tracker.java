// Stand-in for Google Analytics (Tracker): keeps the fields set on it (screen name, custom
// dimensions) and writes each hit, merged with those fields, to the log (tag "Analytics").
// Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";

    /** Field key under which the screen name is kept. */
    static final String KEY_SCREEN_NAME = "&cd";

    private final String mTrackingId;
    private final Map<String, String> mFields = new LinkedHashMap<String, String>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** Sets a field sent with every later hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    /** Sets the screen name sent with every later hit; null clears it. */
    public void setScreenName(String screenName) {
        set(KEY_SCREEN_NAME, screenName);
    }

    /** Logs the hit built by a HitBuilders builder, together with the fields set on this tracker. */
    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            hit = new LinkedHashMap<String, String>(mFields);
        }
        if (params != null) {
            hit.putAll(params);
        }
        String type = hit.remove(HitBuilders.KEY_HIT_TYPE);
        StringBuilder sb = new StringBuilder();
        sb.append("hit ").append(type != null ? type : "(no type)");
        sb.append(" tracker=").append(mTrackingId);
        for (Map.Entry<String, String> entry : hit.entrySet()) {
            sb.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
        }
        Log.i(TAG, sb.toString());
    }
}
