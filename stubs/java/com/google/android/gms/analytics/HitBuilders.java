// Stand-in for Google Analytics (HitBuilders): builders that turn an event or a screen view into
// the parameter map that Tracker.send() logs. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    private static final String TAG = "Analytics";

    /** Parameter keys of a hit. */
    static final String KEY_HIT_TYPE = "&t";
    static final String KEY_CATEGORY = "&ec";
    static final String KEY_ACTION = "&ea";
    static final String KEY_LABEL = "&el";

    private HitBuilders() {
    }

    /** Builds an event hit from its category, action and label. */
    public static class EventBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        public EventBuilder() {
            mParams.put(KEY_HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            put(KEY_CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put(KEY_ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put(KEY_LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mParams);
        }

        private void put(String key, String value) {
            if (value == null) {
                mParams.remove(key);
            } else {
                mParams.put(key, value);
            }
        }
    }

    /** Builds a screen-view hit; the screen name comes from the Tracker it is sent with. */
    public static class ScreenViewBuilder {
        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put(KEY_HIT_TYPE, "screenview");
            return params;
        }
    }
}
