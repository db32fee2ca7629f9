/*
 * A base dialog fragment that sends a screen-view hit on every resume. The hit is labelled with
 * getAnalyticsTag, which returns TAG. Subclasses assign TAG in onCreate so the hit carries their
 * own name.
 */
package com.galnevio.quitstart.dialog;

import android.app.DialogFragment;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.Application;

public abstract class GADialogFragment extends DialogFragment {
    /**
     * Mutable and protected so that subclasses can replace the default label before onResume reads
     * it.
     */
    protected String TAG = "GADialogFragment";

    public String getAnalyticsTag() {
        return TAG;
    }

    public void onResume() {
        super.onResume();
        getActivity().getPreferences(Context.MODE_PRIVATE);
        Application application = (Application) getActivity().getApplication();
        Tracker tracker = application.getTracker(Application.TrackerName.APP_TRACKER);
        // When the application returns no tracker, nothing is sent.
        if (tracker != null) {
            tracker.setScreenName(getAnalyticsTag());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
