package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.State;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Quit-date page of the profile flow (page 4). Page type 1 belongs to the intro sequence and moves
 * forward to ProfileNotification. Page type 3 is the edit variant: it shows the two-button panel
 * and returns with back instead of moving forward.
 */
public class ProfileQuit extends IntroBaseFragment {

    private OnFragmentInteractionListener mListener;
    private DatePicker mDatePicker;
    private long mTimeStamp;
    private boolean valid = true;
    private Context mContext;
    private View rootView;

    public ProfileQuit() {
        // Required empty public constructor
    }

    /**
     * Edit variant, page_type 3. handle() and onCreateView branch on this value.
     */
    public static ProfileQuit newBaseInstance(String intro_title, String intro_description) {
        ProfileQuit fragment = new ProfileQuit();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 4);
        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, intro_title);
        args.putString(DESCRIPTION, intro_description);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Intro variant, page_type 1. Both Next and not-ready push the notification page.
     */
    public static ProfileQuit newInstance(String intro_title, String intro_description) {
        ProfileQuit fragment = new ProfileQuit();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 4);
        args.putInt(PAGE_TYPE, MIDDLE_PAGE);
        args.putString(TITLE, intro_title);
        args.putString(DESCRIPTION, intro_description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TAG is also the log tag used in setQuitDayNotifications.
        TAG = "Intro Quit Date";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base view holds content_container, which receives this page's content further down.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        rootView.setBackgroundResource(R.drawable.introbg_quit);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.profile_quit_content,
                container, false);

        // limit the maximum date to today + 2 weeks default range
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // DAY_IN_MILLIS × 14 = 1,209,600,000 ms. The limit is counted from the current instant,
        // not from midnight.
        mDatePicker.setMaxDate(System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 14L));
        view.setBackgroundResource(R.color.transparent);

        Button notReadyButton = (Button) view.findViewById(R.id.not_ready);

        // One handler serves every button on this page. handle() tells them apart by view id.
        IntroBaseFragment.ClickHandler clickHandler = new IntroBaseFragment.ClickHandler();
        notReadyButton.setOnClickListener(clickHandler);


        // page type 3 is the base (edit) instance, which uses the two button panel
        if (mPageType == BASE_PAGE) {
            // On the edit page only the panel's not_ready_left and save buttons are shown.
            notReadyButton.setVisibility(View.GONE);

            RelativeLayout twoButtonPanel = (RelativeLayout) view.findViewById(R.id.two_button_panel);
            twoButtonPanel.setVisibility(View.VISIBLE);
            twoButtonPanel.findViewById(R.id.not_ready_left).setOnClickListener(clickHandler);
            twoButtonPanel.findViewById(R.id.save).setOnClickListener(clickHandler);
        }

        FrameLayout contentContainer = (FrameLayout)rootView.findViewById(R.id.content_container);
        contentContainer.addView(view);

        // Track view
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker tracker = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Intro Quit Date");

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // If a quit date is set, then show it
        Profile profile = DbManager.getInstance().getProfile();
        long quitDate = profile.getQuitDate();
        // The not-ready path stores -1 and the check here needs a value above 0, so a cleared date
        // leaves the picker on its current date.
        if (quitDate > 0L) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(quitDate);
            // Calendar.MONTH is 0-based, and so is DatePicker's month, so it passes through
            // unchanged.
            mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * next saves the date and advances. previous goes back. Either not-ready button stores -1.
     * save stores the date and goes back (edit page only).
     */
    @Override
    void handle(int clickedButton) {

        // Establish analytics tracker
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker tracker = mainActivity.getAppTracker();

        if (clickedButton == R.id.next) {

            // save() sets mTimeStamp before it starts its thread, so the analytics label below
            // already carries the new date.
            save();

            // Analytics event
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.quitDateSetActionAnalytics), Common.formatTimestamp("MM/dd/yyyy", mTimeStamp));

            // Quit plan analytics event
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, "QuitPlan", "QuitDateSet", "");

            // Pushed onto the back stack as "intro6", so back returns to this page.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_container, ProfileNotification.newInstance(
                    getResources().getString(R.string.intro_title_six),
                    getResources().getString(R.string.intro_desc_six)
            ), "intro6");

            transaction.addToBackStack("intro6");
            transaction.commit();
        } else if (clickedButton == R.id.previous) {
            getActivity().onBackPressed();
        } else if (clickedButton == R.id.not_ready || clickedButton == R.id.not_ready_left) {
            // no quit date set
            Profile profile = DbManager.getInstance().getProfile();
            // -1 means "no quit date"; onResume skips it because it checks for a value above 0.
            profile.setQuitDate(-1L);
            DbManager.getInstance().updateProfile(profile);

            // The intro flow moves on. The edit page instead undoes the quit-date schedule and
            // returns.
            if (mPageType != BASE_PAGE) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_container, ProfileNotification.newInstance(
                        getResources().getString(R.string.intro_title_six),
                        getResources().getString(R.string.intro_desc_six)
                ), "intro6");

                transaction.addToBackStack("intro6");
                transaction.commit();
            } else {
                // use had previously set a quit date, and chose to clear it, so remove all related notifications
                Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.resetQuitDataActionAnalytics), "Quit date reset");

                removeQuitDateNotifications();

                // once we remove all QuitDateBased notifications, we need to reset the ones
                // based on program start date
                ProfileDone profileDone = new ProfileDone();
                // This ProfileDone instance is never attached; it is only used to reach its
                // scheduling method, with this fragment's context.
                profileDone.scheduleProgramStartNotifications(mContext);

                getActivity().onBackPressed();
            }

            // Analytics tracking
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.noQuitDateActionAnalytics), "No quit date set");

        } else if (clickedButton == R.id.save) {
            // since using a two button panel needs to separate the save intent from the no quit date intent

            save();

            // Analytics event
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.resetQuitDataActionAnalytics), "Quit date reset");
            // Two events share the reset action: one with a fixed label, one with the new date
            // formatted as MM/dd/yyyy.
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.resetQuitDataActionAnalytics), Common.formatTimestamp("MM/dd/yyyy", mTimeStamp));

            getActivity().onBackPressed();

        }


    }

    /**
     * valid starts true and nothing in this class changes it, so this always returns true here.
     */
    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void showNoSelectionDiag() {

    }

    /**
     * Only notifications that have a history are unscheduled and deleted; the others are skipped.
     * Program-start notifications are left alone.
     */
    private void removeQuitDateNotifications() {
        // unschedule and delete the history of every quit date based notification
        for (Notification notification : DbManager.getInstance().getNotificationsBasedOnQuitDay()) {
            AlarmScheduler alarmScheduler = new AlarmScheduler(mContext);
            NotificationHistory notificationHistory = notification.getNotificationHistory();

            if (notificationHistory != null) {
                // remove this alarm from the schedule
                alarmScheduler.removeNotification(notificationHistory);

                // remove this notification progress history entry from the database
                DbManager.getInstance().deleteNotificationHistory(notificationHistory);
            }
        }


    }

    /**
     * Stores the picked day as the quit date, then, on a worker thread, swaps program-start
     * notifications for quit-day ones.
     */
    private void save() {
        Calendar cal = Calendar.getInstance();
        // set(y, m, d) does not touch the time fields, so the timestamp keeps the current time of
        // day. setQuitDayNotifications drops it again with withTimeAtStartOfDay.
        cal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());

        this.mTimeStamp = cal.getTimeInMillis();

        // The database writes and scheduling run off the UI thread. handle() navigates without
        // waiting for them.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Profile profile = DbManager.getInstance().getProfile();
                profile.setQuitDate(mTimeStamp);

                // update the state so we can see how many times quit date is set
                State state = DbManager.getInstance().getState();
                // Counts every save, including one that keeps the same date.
                state.setQuitDateSet(state.getQuitDateSet() + 1);
                DbManager.getInstance().getHelper().getStateDao().update(state);

                DbManager.getInstance().updateProfile(profile);

                // This mirrors removeQuitDateNotifications for the other set: once a quit date
                // exists, program-start alarms and their histories are removed.
                for (Notification notification : DbManager.getInstance().getNotificationsBasedOnProgramStart()) {
                    AlarmScheduler alarmScheduler = new AlarmScheduler(mContext);
                    NotificationHistory notificationHistory = notification.getNotificationHistory();

                    if (notificationHistory != null) {
                        // remove this alarm from the schedule
                        alarmScheduler.removeNotification(notificationHistory);

                        // remove this notification progress history entry from the database
                        DbManager.getInstance().deleteNotificationHistory(notificationHistory);
                    }
                }

                // In the case where a user sets a quit date after initially skipping it, or after skipping
                // just the notification pinwheel stuff, then we need to schedule all of the quit dates
                setQuitDayNotifications(mTimeStamp);

            }
        }).start();
    }

    /**
     * Gives every quit-day notification a history whose scheduled time is quit day + day offset +
     * configured time. Example: offset 3, hour 9, minute 15 gives midnight of the quit day, plus 3
     * days, plus 9 h 15 min. Scheduling then runs once for all of them.
     */
    private void setQuitDayNotifications(long quitDateInMillis) {

        // In this case, we only want/need to establish notification histories, and schedule
        // notifications for the quit date day_offset stuff
        List<Notification> notifications = DbManager.getInstance().getNotificationsBasedOnQuitDay();

        DbManager dbManager = DbManager.getInstance();

        for (Notification notification : notifications) {
            // if there is an existing History object then we need simply
            // to reschedule it in case the date changed, anything else in there should be fine

            // get the current configured time of day for the notification
            String configuredTime = notification.getTime();

            int daysRelativeToQuitDate = notification.getDaysRelativeToQuitDate();

            // set the day offset starting from start of day
            int[] timeOfDay = Common.parseHourMinuteTime(configuredTime);

            // get the first recurrence, which is days relative to the quit date
            DateTime nextReccurrenceTime = new DateTime(quitDateInMillis)
                    .withTimeAtStartOfDay()
                    .plusDays(daysRelativeToQuitDate)
                    .plusHours(timeOfDay[0])
                    .plusMinutes(timeOfDay[1]);

            NotificationHistory notificationHistory = notification.getNotificationHistory();

            // A new history is linked in both directions before it is saved. An existing one only
            // gets its new time.
            if (notificationHistory == null) {
                // if there's no notification history, then we create it related to this notification and save the time
                NotificationHistory entry = new NotificationHistory();
                notification.setNotificationHistory(entry);
                entry.setNotification(notification);
                entry.setScheduledDate(nextReccurrenceTime.getMillis());
                dbManager.addNotificationHistory(entry);
            } else {
                notificationHistory.setScheduledDate(nextReccurrenceTime.getMillis());
                dbManager.updateNotificationHistory(notificationHistory);
            }

            // persist the notification
            dbManager.updateNotification(notification);
        }

        // Runs once, after every history has its new scheduled date.
        AlarmScheduler alarmScheduler = new AlarmScheduler(mContext);
        alarmScheduler.scheduleAllNotifications();

        Log.v(TAG, "Finished scheduling all notifications");


    }

    /**
     * Only forwards while a listener is attached; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for AlarmScheduler, which is also used from save()'s worker thread.
        this.mContext = activity;
        try {
            // The host activity must implement the listener. Otherwise attaching fails with a
            // message naming the activity.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
