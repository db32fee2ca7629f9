package com.galnevio.quitstart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;

import java.util.Locale;

/**
 * First step of a new time tag: the user picks a time of day, and Next hands it as "HH:mm" to
 * UserChooseTipFragment, which saves the reminder and then leaves both screens.
 */
public class HelpTimeFragment extends BaseFragment {

    private TimePicker mTimePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Help Time";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_help_time, container, false);
        mTimePicker = (TimePicker) rootView.findViewById(R.id.help_time_picker);
        rootView.findViewById(R.id.help_time_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTip();
            }
        });

        MainActivity activity = (MainActivity) getActivity();
        Tracker tracker = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Help Time");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle("Time Tag");
    }

    @SuppressWarnings("deprecation")
    private void chooseTip() {
        // Same "HH:mm" form as CardFragment.helpTime, e.g. "07:05".
        String time = String.format(Locale.US, "%02d:%02d", mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());

        UserChooseTipFragment fragment = new UserChooseTipFragment();
        Bundle args = new Bundle();
        args.putString("time_key", time);
        // After saving, the tip screen pops itself and this screen, back to where the tag was
        // asked for.
        args.putBoolean("popbacktwice_key", true);
        fragment.setArguments(args);
        ((MainActivity) getActivity()).onNavigationAction(fragment, "user_choose_tip");
    }
}
