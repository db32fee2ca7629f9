package com.galnevio.quitstart.fragment;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.interfaces.OnGeocodeOperationCompleted;

/**
 * First step of a new location tag: shows the address of the last known location, and the button
 * hands that place to UserChooseTipFragment, which saves the reminder. With "popbacktwice_key"
 * the tip screen then leaves this screen too.
 */
public class SetGeoLocationFragment extends BaseFragment {

    private static final String POP_BACK_TWICE_KEY = "popbacktwice_key";

    private TextView mPlaceText;
    private Button mUseButton;
    private Location mLocation;
    private Address mAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Set Location";
        // Callers set themselves as target but expect nothing back, and a caller that is a
        // dismissed dialog is no longer in the fragment manager, which then refuses to save state.
        setTargetFragment(null, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_geo_location, container, false);
        mPlaceText = (TextView) rootView.findViewById(R.id.set_geo_place);
        mUseButton = (Button) rootView.findViewById(R.id.set_geo_use);
        // Enabled once the address of the location is known.
        mUseButton.setEnabled(false);
        mUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTip();
            }
        });

        MainActivity activity = (MainActivity) getActivity();
        mLocation = activity.getLastKnownLocation();
        if (mLocation != null) {
            // The address arrives later, on the UI thread, and only when the lookup succeeds.
            Common.reverseGeocode(activity, mLocation.getLatitude(), mLocation.getLongitude(),
                    new OnGeocodeOperationCompleted() {
                        @Override
                        public void reverseGeocodeCompleted(Address result) {
                            mAddress = result;
                            mPlaceText.setText(Common.concatAddressLines(result));
                            mUseButton.setEnabled(true);
                        }

                        @Override
                        public void geocodeCompleted(Address result) {
                        }
                    });
        } else {
            Log.e(TAG, "Error occurred while retrieving last known location");
            mPlaceText.setText(R.string.error_last_location);
            Toast.makeText(activity, getString(R.string.error_last_location), Toast.LENGTH_SHORT).show();
        }

        Tracker tracker = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Set Location");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle("Location Tag");
    }

    private void chooseTip() {
        // The place is where the user is; the address only names it.
        UserChooseTipFragment fragment = UserChooseTipFragment.newInstanceWithRecurringNotification(
                Common.createRecurringNotification(mLocation.getLatitude(), mLocation.getLongitude(),
                        Common.concatAddressLines(mAddress)));
        Bundle args = new Bundle();
        args.putBoolean("geofence_key", true);
        // Without arguments (the map tab of ManageNotificationsFragment) the tip screen leaves
        // only itself.
        args.putBoolean(POP_BACK_TWICE_KEY, getArguments() != null && getArguments().getBoolean(POP_BACK_TWICE_KEY));
        fragment.setArguments(args);
        ((MainActivity) getActivity()).onNavigationAction(fragment, "user_choose_tip");
    }
}
