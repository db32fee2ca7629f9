/*
 * Lists a challenge's tracking days as rows, each with a formatted date and a completion checkbox.
 * Each toggle saves the TrackingDayChallenge's flag and shifts State's completed-challenges count
 * by one, both through DbManager. A tick, but not an untick, also sends an analytics event through
 * the MainActivity that must be the adapter's context.
 */
package com.galnevio.quitstart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;

import java.util.List;

/**
 * One row per day of a challenge, in the order given. Ticking a day marks it complete and counts
 * it in State's completed challenges; unticking undoes both.
 */
public class TDChallengeAdapter extends ArrayAdapter<TrackingDayChallenge> {

    public TDChallengeAdapter(Context context, List<TrackingDayChallenge> trackingDayChallenges) {
        super(context, R.layout.td_challenge_row, trackingDayChallenges);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.td_challenge_row, parent, false);
        }
        final TrackingDayChallenge tdc = getItem(position);
        TextView date = (TextView) convertView.findViewById(R.id.td_challenge_date);
        // The pattern gives the full month name, a two-digit day and a four-digit year.
        date.setText(Common.formatTimestamp("MMMM dd, yyyy", tdc.getTrackingDay().getDate()));

        CheckBox complete = (CheckBox) convertView.findViewById(R.id.td_challenge_complete);
        // The listener is removed first, so showing a recycled row's state does not save anything.
        complete.setOnCheckedChangeListener(null);
        complete.setChecked(tdc.isComplete());
        complete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tdc.setComplete(isChecked);
                DbManager.getInstance().updateTrackingDayChallenge(tdc);

                State state = DbManager.getInstance().getState();
                // The count changes by one per toggle, so it matches the ticks only if every
                // toggle reaches this listener. Setting the checked state with the listener
                // detached keeps redraws from counting.
                state.setChallengesCompleted(state.getChallengesCompleted() + (isChecked ? 1 : -1));
                DbManager.getInstance().updateState(state);

                if (isChecked) {
                    // The adapter must be built with a MainActivity as its context; any other
                    // Context throws ClassCastException here.
                    MainActivity activity = (MainActivity) getContext();
                    Tracker t = activity.getAppTracker();
                    // Only ticks are tracked, labelled with the challenge's id as text.
                    Common.trackEvent(activity.mFirebaseAnalytics, t, "Challenge",
                            activity.getResources().getString(R.string.completedActionAnalytics),
                            Integer.toString(tdc.getChallenge().getId()));
                }
            }
        });
        return convertView;
    }
}
