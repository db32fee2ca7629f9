/*
 * Shows one challenge's title, detail and repeat toggle, plus a list of that challenge's
 * tracking-day entries. The TrackingDayChallenge given to newInstance travels as a serializable
 * argument. onCreate reads it back and takes its Challenge, which the views and the toggle then
 * share. The entries are queried and sorted on a background thread and handed to the list on the
 * UI thread. While the view exists, MainActivity is marked as showing a second-layer screen with a
 * back button, and onDestroyView undoes both.
 */
package com.galnevio.quitstart.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.TDChallengeAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Challenge;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;

import java.util.Collections;
import java.util.List;

public class ChallengeFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the TrackingDayChallenge and onCreate reads it
     * back.
     */
    public static final String CHALLENGE_OBJ = "challenge";
    private Challenge mChallenge;
    private View rootView;
    private TrackingDayChallenge mTrackingDayChallenge;


    public static ChallengeFragment newInstance(TrackingDayChallenge tracking_day_challenge) {
        Bundle b = new Bundle();
        b.putSerializable(CHALLENGE_OBJ, tracking_day_challenge);

        ChallengeFragment f = new ChallengeFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG from BaseFragment is set here and used as the log tag in onCreateView.
        TAG = "Challenge Details";
        Bundle args = getArguments();

        // Without the key, both fields stay null. onCreateView then skips the challenge views but
        // still tracks the screen event.
        if (args.containsKey(CHALLENGE_OBJ)) {
            mTrackingDayChallenge = (TrackingDayChallenge) args.getSerializable(CHALLENGE_OBJ);
            mChallenge = mTrackingDayChallenge.getChallenge();
        }
    }

    /**
     * Takes the view's x offset as a fraction of screen width: 0.5 on a 1080 px screen puts the
     * view at x = 540, and a zero width gives x = 0. rootView must already exist, so this works
     * only after onCreateView.
     */
    public void setXFraction(float xFraction) {
        final int width = getResources().getDisplayMetrics().widthPixels;
        rootView.setX((width > 0) ? xFraction * width : 0);
    }

    /**
     * Inverse of setXFraction: x = 540 on a 1080 px screen returns 0.5, and a zero width returns 0
     * instead of dividing.
     */
    public float getXFraction() {
        final int width = getResources().getDisplayMetrics().widthPixels;
        return (width == 0) ? 0 : rootView.getX() / width;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_challenge, container, false);
        ((MainActivity) getActivity()).setViewingSecondLayerScreen(true);
        Log.d(TAG, "container id= " + container.getId());
        ((MainActivity) getActivity()).showBackButton();

        if (null != mChallenge && null != mTrackingDayChallenge) {
            TextView title = (TextView) rootView.findViewById(R.id.challenge_title);
            title.setText(mChallenge.getTitle());

            TextView content = (TextView) rootView.findViewById(R.id.challenge_detail);
            content.setText(mChallenge.getDetail());

            Switch repeatSwitch = (Switch) rootView.findViewById(R.id.challenge_repeat_switch);
            if(mChallenge.isRepeating()){
                repeatSwitch.setChecked(true);
            } else {
                repeatSwitch.setChecked(false);
            }
            // The listener is attached only after the initial setChecked, so showing the stored
            // state does not write to the database.
            wireSwitch(repeatSwitch);


            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final ListView tdcListView = (ListView) rootView.findViewById(R.id.fragment_challenge_listview);
                    final List<TrackingDayChallenge> trackingDayChallenges = DbManager.getInstance().getTDCByChallenge(mChallenge);
                    // Sorts by the reverse of the entries' natural ordering, so the entry that
                    // compares largest comes first.
                    Collections.sort(trackingDayChallenges, Collections.<TrackingDayChallenge>reverseOrder());
                    // The activity is checked here and again inside the posted task, because the
                    // fragment may detach while the query runs or before the UI task executes.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    tdcListView.setAdapter(new TDChallengeAdapter(getActivity(), trackingDayChallenges));
                                }
                            }
                        });
                    }
                }
            });
            thread.start();

        }
        // The screen view is tracked whether or not a challenge was loaded.
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker appTracker = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, appTracker,getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Challenge Details");
        return rootView;
    }

    /**
     * A toggle is saved at once: on Back, Progress reads its rows before this screen's onPause.
     */
    private void wireSwitch(Switch repeatSwitch) {
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mChallenge.setRepeating(true);
                } else {
                    mChallenge.setRepeating(false);
                }
                DbManager.getInstance().updateChallenge(mChallenge);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each toggle is already saved as it happens; this writes the same challenge object again
        // when the screen pauses.
        DbManager.getInstance().updateChallenge(mChallenge);
    }

    @Override
    public void onDestroyView() {
        // Reverses the second-layer flag and back button set in onCreateView, so it needs the
        // fragment still attached to a MainActivity.
        super.onDestroyView();
        ((MainActivity) getActivity()).setViewingSecondLayerScreen(false);
        ((MainActivity) getActivity()).hideBackButton();
    }

}
