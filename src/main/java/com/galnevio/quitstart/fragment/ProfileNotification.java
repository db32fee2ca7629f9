/*
 * An intro page about notifications, with two help buttons that open the time and location setup
 * screens through MainActivity.onNavigationAction. Building the view marks whatsNewViewed in the
 * stored State. When the user presses next, handle logs the quit-date events and moves on to
 * ProfileEma. Previous goes back. The two not-ready buttons clear the quit date to -1, cancel
 * alarms for quit-day notifications, schedule program-start notifications and then go back.
 * mContext, captured in onAttach, is what the alarm and scheduling work uses.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.State;

import java.util.List;

public class ProfileNotification extends IntroBaseFragment{

    private View rootView;
    private OnFragmentInteractionListener mListener;
    private Button helpLocation, helpTime;
    /**
     * Never changed from true, so isValid always reports this page as valid.
     */
    private boolean valid = true;
    /**
     * Captured in onAttach and stays null before attach; AlarmScheduler and the program-start
     * scheduling both need it.
     */
    private Context mContext;

    public static ProfileNotification newBaseInstance(String title, String description) {
        ProfileNotification fragment = new ProfileNotification();
        Bundle args = new Bundle();

        // Page number 5 is shared by both factories; only PAGE_TYPE differs.
        args.putInt(PAGE_NUMBER, 5);

        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);

        fragment.setArguments(args);

        return fragment;
    }

    public static ProfileNotification newInstance(String title, String description) {
        ProfileNotification fragment = new ProfileNotification();
        Bundle args = new Bundle();

        args.putInt(PAGE_NUMBER, 5);
        args.putInt(PAGE_TYPE, MIDDLE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);

        fragment.setArguments(args);

        return fragment;
    }

    public ProfileNotification() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Intro Notification";
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the back button is hidden again after returning from the help
        // screens.
        super.onResume();

        ((MainActivity)getActivity()).hideBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.introbg_notification);

        // load parts of content into their respective containers
        View contentSection = inflater.inflate(R.layout.profile_notifications, container, false);

        helpLocation = (Button) contentSection.findViewById(R.id.location_help);
        helpLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpLocation();
            }
        });

        helpTime = (Button) contentSection.findViewById(R.id.time_help);
        helpTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpTime();
            }
        });

        FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container);

        contentContainer.addView(contentSection);

        // Read, changed and written back each time the view is built, including returns through
        // the back stack.
        State state = DbManager.getInstance().getState();
        state.setWhatsNewViewed(true);
        DbManager.getInstance().getHelper().getStateDao().update(state);

        MainActivity activity = (MainActivity) getActivity();
        Tracker t = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Intro Notifications");

        return rootView;
    }

    public void helpTime() {
        MainActivity activity = (MainActivity) getActivity();
        Tracker t = activity.getAppTracker();
        // Logged with an empty label before navigating.
        Common.trackEvent(activity.mFirebaseAnalytics, t, getString(R.string.category_craving), getString(R.string.action_time_help), "");
        String craving_screen_sequence = "seq_new_time";

        Bundle bundle = new Bundle();
        Fragment reviewFragment = new HelpTimeFragment();
        // HelpTimeFragment gets the sequence name "seq_new_time" under the key "screen_sequence".
        bundle.putString("screen_sequence", craving_screen_sequence);
        reviewFragment.setArguments(bundle);

        activity.onNavigationAction(reviewFragment,"user_choose_time");

    }

    public void helpLocation() {

        SetGeoLocationFragment fragment =  new SetGeoLocationFragment();
        // Registers this page as the location screen's target with request code 0, reachable there
        // through getTargetFragment.
        fragment.setTargetFragment(this, 0);

        Bundle bundle = new Bundle();
        bundle.putString("screen_sequence", "seq_settings");
        bundle.putBoolean("popbacktwice_key", true);
        // Besides "seq_settings", the location screen is passed a popbacktwice_key flag set to
        // true.
        fragment.setArguments(bundle);
        ((MainActivity)getActivity()).onNavigationAction(fragment,"user_choose_location");
    }

    @Override
    void handle(int id) {
        // The activity and tracker are fetched before the branch, so all three paths use the same
        // instances.
        MainActivity activity = (MainActivity) getActivity();
        Tracker t = activity.getAppTracker();
        if (id == R.id.next) {
            // Two events are sent: one with resource strings, and one with the fixed category
            // "QuitPlan" and action "QuitDateSet".
            Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.quitDateSetActionAnalytics), "");
            Common.trackEvent(activity.mFirebaseAnalytics, t, "QuitPlan", "QuitDateSet", "");

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The EMA page gets a title and a null description.
            ft.replace(R.id.content_container, ProfileEma.newInstance(getResources().getString(R.string.intro_title_ema), null), "intro7");
            ft.addToBackStack("intro7");
            ft.commit();
        } else if (id == R.id.previous) {
            getActivity().onBackPressed();
        } else if (id == R.id.not_ready || id == R.id.not_ready_left) {
            Profile profile = DbManager.getInstance().getProfile();
            // The quit date is stored as -1L; the analytics labels below call this a reset and "No
            // quit date set".
            profile.setQuitDate(-1L);
            DbManager.getInstance().updateProfile(profile);
            Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.resetQuitDataActionAnalytics), "Quit date reset");

            //Turn off Quit Date Notifications
            removeQuitDateNotifications();

            // Home Screen notifications
            new ProfileDone().scheduleProgramStartNotifications((mContext));

            getActivity().onBackPressed();
            // Logged after onBackPressed, still through the activity captured at the top of the
            // method.
            Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.noQuitDateActionAnalytics), "No quit date set");
        }
    }

    private void removeQuitDateNotifications() {
        // For each notification tied to the quit day that has a history entry, the alarm is
        // cancelled and then the history row is deleted. Notifications without history are
        // skipped.
        List<Notification> notificationList = DbManager.getInstance().getNotificationsBasedOnQuitDay();
        for (Notification notification : notificationList) {
            AlarmScheduler alarmScheduler = new AlarmScheduler(mContext);
            if (notification.getNotificationHistory() != null) {
                alarmScheduler.removeNotification(notification.getNotificationHistory());
                DbManager.getInstance().deleteNotificationHistory(notification.getNotificationHistory());
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before the listener cast, so the context is set even when the cast then fails.
        mContext = activity;
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean isValid() {
        return valid;
    }
    @Override
    public void showNoSelectionDiag() {

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
