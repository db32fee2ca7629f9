/*
 * Drives the help screen: each button press opens a follow-up screen or dialog and logs an
 * analytics event through the hosting MainActivity, and the craving, slip and feeling-down buttons
 * also store a timestamped record first. When the view is built, the arguments choose one of three
 * paths, in this order of precedence: show the progress overlay, launch an EMA screen found to be
 * due by scanning notification history, or ask a yes/no survey. A survey answer comes back through
 * onDialogDismissed. The view also installs the navigation tab bar and a progress overlay fragment
 * into activity containers, and removes the overlay when the view is destroyed unless the activity
 * is finishing. Each resume loads the FYI card text on a background thread and posts it to the UI
 * thread.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.ContentType;
import com.galnevio.quitstart.dal.model.Craving;
import com.galnevio.quitstart.dal.model.FeelingDown;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.Slip;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dialog.ImGreatDialog;
import com.galnevio.quitstart.interfaces.DialogDismissListener;
import com.galnevio.quitstart.interfaces.NavCallbacks;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HelpFragment extends BaseFragment implements View.OnClickListener, DialogDismissListener {
    public static final String FRAGMENT_TAG = "HomeFragment";

    private ImageView mBtnCrave;
    private ImageView mBtnSlip;
    private ImageView mBtnDown;
    private ImageView mBtnDistract;
    private ImageView mBtnTags;
    private ImageView mBtnGreat;
    private TextView mTxtFyi;
    private TextView mWhatsUp;

    private DbManager mDbManager;

    private Header mHeaderFragment;

    public static final String SHOW_PROGRESS_OVERLAY_KEY = "show_progress_overlay";
    /**
     * Taken from the SHOW_PROGRESS_OVERLAY_KEY argument; when true, the missed-EMA scan is skipped
     * and the overlay is given its own show flag.
     */
    private boolean mShowBragScreen;

    public static final String SHOW_EMA_OVERLAY_KEY = "showEMAOverlay";
    /**
     * Set by checkMissedEMAs when a prompt falls within the last hour, and cleared when the EMA
     * screen is launched, so it triggers only one launch per detection.
     */
    private boolean mShowEMAScreen = false;

    public static final String SHOW_HOME_SURVEY = "showHomeSurvey";
    /**
     * Kept in the arguments bundle rather than a field, so the asked mark survives with the
     * fragment's arguments.
     */
    private static final String HOME_SURVEY_ASKED = "homeSurveyAsked";
    /**
     * Analytics action label for the survey; it is read from the arguments and reused as the event
     * action when the answer arrives.
     */
    private String mSurveyType = null;

    private EMAFragment mEMAfragment;
    private NavigationTabFragment mNavigationTabFragment;

    /**
     * Created once per fragment instance and reused across view rebuilds; each onCreateView swaps
     * it into the activity's overlay container.
     */
    private ProgressOverlay mProgressOverlay;



    public HelpFragment() {
    }

    public static Fragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any view work so the log calls in onCreateView and checkMissedEMAs carry this
        // label.
        TAG = "Help";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_help, container, false);

        //Check for fragment paramters- launch EMA or display Brag??
        Bundle args = getArguments();
        // The overlay request takes precedence: with it set, no missed-EMA scan runs, so no expiry
        // events are logged and no EMA screen launches on this pass.
        if(args != null && args.getBoolean(SHOW_PROGRESS_OVERLAY_KEY, false)) {
            mShowBragScreen = true;
            mShowEMAScreen = false;
        } else {
            checkMissedEMAs();
        }

        Bundle surveyBunle = getArguments();
        if(surveyBunle!=null) {
            if (surveyBunle.getString(SHOW_HOME_SURVEY)!=null) {
                mSurveyType = surveyBunle.getString(SHOW_HOME_SURVEY);
            }
        }

        // The cast assumes the activity's header_fragment slot holds a Header; if the slot were
        // empty, the showImage call would fail.
        mHeaderFragment = ((Header) getActivity().getFragmentManager().findFragmentById(
                R.id.header_fragment));
        mHeaderFragment.showImage();
        mDbManager = DbManager.getInstance();

        mBtnCrave = (ImageView) rootView.findViewById(R.id.btnCrave);
        mBtnCrave.setOnClickListener(this);

        mBtnSlip = (ImageView) rootView.findViewById(R.id.btnSlip);
        mBtnSlip.setOnClickListener(this);

        mBtnDown = (ImageView) rootView.findViewById(R.id.btnDown);
        mBtnDown.setOnClickListener(this);

        mBtnDistract = (ImageView) rootView.findViewById(R.id.btnDistract);
        mBtnDistract.setOnClickListener(this);

        mBtnTags = (ImageView) rootView.findViewById(R.id.btnTags);
        mBtnTags.setOnClickListener(this);

        mBtnGreat = (ImageView) rootView.findViewById(R.id.btnGreat);
        mBtnGreat.setOnClickListener(this);

        mTxtFyi = (TextView) rootView.findViewById(R.id.txtFyi);

        // The tab bar is added only on the first view build of this instance; later rebuilds keep
        // the existing fragment and add nothing.
        if( mNavigationTabFragment == null ) {
            android.app.FragmentTransaction transaction = getActivity().getFragmentManager()
                    .beginTransaction();
            mNavigationTabFragment = new NavigationTabFragment();
            Bundle navBundle = new Bundle();
            navBundle.putInt(NavigationTabFragment.CURRENT_SELECTED_POSITION, NavigationTabFragment.TAB_HELP);
            mNavigationTabFragment.setArguments(navBundle);
            ((MainActivity) getActivity()).setTabBarFragment(mNavigationTabFragment);
            transaction.replace(R.id.navigation_tab_bar_container, mNavigationTabFragment,
                    NavigationTabFragment.TAG);
            // A commit is scheduled, not run at once, so the tab bar attaches after this method
            // returns.
            transaction.commit();
        }

        //If the brag screen flag is set, prepare the progress overlay to show it
        if(mShowBragScreen) {
            // An overlay built here carries the show flag; one that already exists keeps whatever
            // arguments it was given at creation.
            if( mProgressOverlay == null ) {
                mProgressOverlay = new ProgressOverlay();
                Bundle bundle = new Bundle();
                bundle.putBoolean(ProgressOverlay.SHOW_PROGRESS_OVERLAY_KEY, true);
                mProgressOverlay.setArguments(bundle);
            }

        }

        //If the EMA Screen flag is set- show the EMA fragment
        else if(mShowEMAScreen) {
            // Cleared before navigating so that a later rebuild of this instance does not launch
            // the EMA screen again unless a new scan sets the flag.
            mShowEMAScreen = false;
            Log.d(TAG, "NOTIFY EMA LAUNCH");
            ((MainActivity) getActivity()).setViewingSecondLayerScreen(true);
            mEMAfragment = new EMAFragment();
            // Records the non-tab screen on the activity's previous-tab stack before navigating
            // away.
            pushNonTabScreenId();
            ((NavCallbacks) getActivity()).onNavigationAction(mEMAfragment, "CardSliderFragment");
        } else if(mSurveyType!=null && !getArguments().getBoolean(HOME_SURVEY_ASKED)) {
            // Asked once: a rebuilt or restored view skips it, and mSurveyType stays for the answer.
            getArguments().putBoolean(HOME_SURVEY_ASKED, true);
            // getArguments() cannot be null on this branch, because mSurveyType is only set from a
            // non-null arguments bundle.
            iOSStyledDecisionDialog mSurveyDialog = iOSStyledDecisionDialog.newInstance(getString(R.string.survey_seven_days), "", getString(R.string.yes), getString(R.string.no));
            // Targets this fragment, which implements DialogDismissListener, so the dialog can
            // report the chosen button back to onDialogDismissed.
            mSurveyDialog.setTargetFragment(this, 0);
            mSurveyDialog.show(getActivity().getFragmentManager(), "diag");
        }


        //Override the brag dialog- we're going to do this as an overlay
        if( mProgressOverlay == null ) {
            // Without the overlay flag, the overlay is created with no arguments but is still
            // placed in its container below.
            mProgressOverlay = new ProgressOverlay();
        }

        android.app.FragmentTransaction transaction = getActivity().getFragmentManager()
                .beginTransaction();

        // The container id is resolved from a view in the activity's root layout; replace swaps
        // out any overlay that an earlier view build left there.
        transaction.replace(((MainActivity) getActivity()).getRootView()
                .findViewById(R.id.progress_overlay).getId(), mProgressOverlay);
        transaction.commit();


        return rootView;
    }

    /**
     * Sorts EMA notifications by time. Example: stored last-recorded time 09:00, now 12:00, so the
     * cutoff is 11:00. A 10:30 notification counts as expired: it is logged and becomes the stored
     * time. An 11:20 one sets the launch flag. Ones at 08:00 or 13:00 are ignored. A notification
     * at exactly 11:00 is not below the cutoff, so it triggers a launch rather than an expiry.
     */
    private void checkMissedEMAs(){
        MainActivity activity =  (MainActivity) getActivity();
        Tracker appTracker = activity.getAppTracker();

        //Get the List of Notifcations
        State state = DbManager.getInstance().getState();
        // Every comparison in the loop uses this original value, not the updated one, so all the
        // notifications in one scan are judged against the same lower bound.
        long lastRecordedTimeStamp = state.getLastRecordedEmaNotification();
        Calendar now = Calendar.getInstance();
        // Prompts more than one hour old count as expired rather than launchable.
        long overdue = now.getTimeInMillis() - DateUtils.HOUR_IN_MILLIS;
        // Parses the notification's date and time joined by one space, using the default locale
        // and time zone.
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");

        // Both permissions must be on; otherwise nothing is scanned and mShowEMAScreen keeps its
        // current value.
        if(state.getAllowNotification() && state.getAllowEmaNotification()) {
            List<NotificationHistory> histories = DbManager.getInstance().getAllNotificationHistory();
            // Tracks the largest expired time seen so far, so the stored state only ever moves
            // forward, whatever order the histories come in.
            long latestExpiredTimeStamp = lastRecordedTimeStamp;
            for (NotificationHistory history : histories) {
                Notification notification = history.getNotification();
                Log.d(TAG, "Notification Date:"+notification.getActualDate()+notification.getMessage());
                //Open in NotificationHistory- Open to screen == EMA
                if (notification.getOpenToScreen().equals("EMA")) {
                    Log.d(TAG, "Test");
                    //Parse the date- get the milis for the notification
                    try {
                        Date date = formatter.parse(notification.getActualDate()+" "+notification.getTime());
                        long notificationTimeStamp = date.getTime();

                        //If it falls in the window between the earliest possible upload in the record and the current time
                        //And before the overdue cutoff then notify
                        if(notificationTimeStamp > lastRecordedTimeStamp && notificationTimeStamp < overdue) {
                            Log.d(TAG, "NOTIFY EXPIRED:" + notification.getActualDate() + " " + notification.getTime());
                            // The event label is the current time, not the notification's time, so
                            // each expired prompt found in one scan gets the same label.
                            Common.trackEvent(activity.mFirebaseAnalytics, appTracker, getResources()
                                            .getString(R.string.emaCategoryAnalytics), getResources().getString(
                                            R.string.emaExpiredActionAnalytics),
                                    formatter.format(now.getTime()));
                            //We'll attempt to upload the most recent failed timestamp so that
                            // thereafter we only check from this time point.
                            if(notificationTimeStamp > latestExpiredTimeStamp) {
                                Log.d(TAG, "NOTIFY UPDATE TIMESTAMP:" + notification.getActualDate() + " " + notification.getTime());
                                // The state is written each time a new maximum is found, so one
                                // scan may update it several times before it settles on the latest
                                // expired time.
                                state.setLastRecordedEmaNotification(notificationTimeStamp);
                                Log.d(TAG, "NOTIFY LastRecordedTimeStamp:" + notificationTimeStamp);
                                DbManager.getInstance().updateState(state);
                                latestExpiredTimeStamp = notificationTimeStamp;
                            }
                        } else if (notificationTimeStamp > lastRecordedTimeStamp && notificationTimeStamp < now.getTimeInMillis()) {
                            Log.d(TAG, "NOTIFY TRIGGER EMA:" + notification.getActualDate() + " " + notification.getTime());
                            //If it falls in the window between the earliest possible upload in the record and the current time
                            //Then notify and set the flag to launch it
                            mShowEMAScreen = true;
                        } else {
                            Log.d(TAG, "NOTIFY OUT OF BOUNDS:" + notification.getActualDate() + " " + notification.getTime());
                        }
                    } catch (ParseException e) {
                        Log.d(TAG, "NOTIFY TRAPPPP:" + notification.getActualDate() + " " + notification.getTime());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pushes the fixed id 5 as a marker for a non-tab screen; nothing is pushed when the activity
     * has no stack yet.
     */
    private void pushNonTabScreenId() {
        MainActivity activity = ((MainActivity) getActivity());
        if( activity.getPreviousTabStack() != null ) {
            activity.getPreviousTabStack().push(5);
        }
    }



    @Override
    public void onDialogDismissed(Bundle b) {
        MainActivity activity = (MainActivity) getActivity();
        Tracker appTracker = activity.getAppTracker();
        if (b.containsKey("left_callback")) {
            Common.trackEvent(activity.mFirebaseAnalytics, appTracker, getResources()
                            .getString(R.string.emaCategoryAnalytics), mSurveyType,
                    "Yes");
        } else {
            Common.trackEvent(activity.mFirebaseAnalytics, appTracker, getResources()
                            .getString(R.string.emaCategoryAnalytics), mSurveyType,
                    "No");
        }
    }

    @Override
    public void onClick(View v) {

        // Filled with one tip, one inspiration and one challenge card, in that order, for the
        // group the pressed button selects.
        List<Card> mCards = new ArrayList<Card>();
        DbManager mDbmgr = DbManager.getInstance();

        MainActivity activity = (MainActivity) getActivity();
        Tracker appTracker = activity.getAppTracker();

        String camelCategoryName  = getResources().getString(R.string.buttonCategoryAnalytics);
        String camelActionName = getResources().getString(R.string.pressedActionAnalytics);

        Fragment f;
        switch (v.getId()) {
            case R.id.btnCrave:
                Craving craving = new Craving();
                // Each press stores a new Craving row stamped with the current time, so repeated
                // presses create separate records.
                craving.setCravingTime(System.currentTimeMillis());
                DbManager.getInstance().addCraving(craving);

                // Group 1 here, 4 for a slip and 3 for feeling down; the FYI text in getFyi reads
                // group 2.
                mCards.add(mDbmgr.getCard(1, ContentType.Builder.TIP));
                mCards.add(mDbmgr.getCard(1, ContentType.Builder.INSPIRATION));
                mCards.add(mDbmgr.getCard(1, ContentType.Builder.CHALLENGE));

                ((MainActivity) getActivity()).showBackButton();
                ((MainActivity) getActivity()).setViewingSecondLayerScreen(true);
                f = FavoriteCardSliderFragment.newInstance((ArrayList<Card> )mCards, 4);
                pushNonTabScreenId();
                Common.trackEvent(activity.mFirebaseAnalytics, appTracker, camelCategoryName, camelActionName, "Craving");

                // Logs a second event, this one under the screen-view category, besides the
                // button-press event above.
                trackIntervention();
                setHeaderTitle("Help with My Craving");
                break;

            case R.id.btnSlip:
                Slip slip = new Slip();
                slip.setSlipTime(System.currentTimeMillis());
                DbManager.getInstance().addSlip(slip);

                mCards.add(mDbmgr.getCard(4, ContentType.Builder.TIP));
                mCards.add(mDbmgr.getCard(4, ContentType.Builder.INSPIRATION));
                mCards.add(mDbmgr.getCard(4, ContentType.Builder.CHALLENGE));

                ((MainActivity) getActivity()).showBackButton();
                ((MainActivity) getActivity()).setViewingSecondLayerScreen(true);
                f = FavoriteCardSliderFragment.newInstance((ArrayList<Card>)mCards, 4);

                pushNonTabScreenId();
                Common.trackEvent(activity.mFirebaseAnalytics, appTracker, camelCategoryName, camelActionName, "Slipped");
                setHeaderTitle("Help with My Slip");
                trackIntervention();
                break;
            case R.id.btnDown:
                FeelingDown down = new FeelingDown();
                down.setFeelingDownTime(System.currentTimeMillis());
                DbManager.getInstance().addFeelingDown(down);

                mCards.add(mDbmgr.getCard(3, ContentType.Builder.TIP));
                mCards.add(mDbmgr.getCard(3, ContentType.Builder.INSPIRATION));
                mCards.add(mDbmgr.getCard(3, ContentType.Builder.CHALLENGE));

                ((MainActivity) getActivity()).showBackButton();
                ((MainActivity) getActivity()).setViewingSecondLayerScreen(true);
                f = FavoriteCardSliderFragment.newInstance((ArrayList<Card>)mCards, 4);

                pushNonTabScreenId();
                Common.trackEvent(activity.mFirebaseAnalytics, appTracker, camelCategoryName, camelActionName, "Feeling Down");
                setHeaderTitle("Help with Feeling Down");
                trackIntervention();
                break;
            case R.id.btnDistract:
                ((MainActivity) getActivity()).showBackButton();
                ((MainActivity) getActivity()).setViewingSecondLayerScreen(true);
                f = new GameSelectFragment();

                pushNonTabScreenId();
                Common.trackEvent(activity.mFirebaseAnalytics, appTracker, camelCategoryName, camelActionName, "Distract_me");
                break;
            case R.id.btnTags:
                ((MainActivity) getActivity()).showBackButton();
                ((MainActivity) getActivity()).setViewingSecondLayerScreen(true);
                f = new MyTagsFragment();

                pushNonTabScreenId();
                Common.trackEvent(activity.mFirebaseAnalytics, appTracker, camelCategoryName, camelActionName, "My_tags");
                break;
            case R.id.btnGreat:

                // The feeling-great button only shows a dialog; the early return skips the
                // navigation call at the end of this method.
                ImGreatDialog imGreat = new ImGreatDialog();
                imGreat.show(getActivity().getFragmentManager(), "great_overlay");

                Common.trackEvent(activity.mFirebaseAnalytics, appTracker, camelCategoryName, camelActionName, "Feeling Great");
                return;

            case R.id.whatsup_title:
                ((MainActivity) getActivity()).setViewingSecondLayerScreen(true);
                // Opens the EMA screen without showing the back button and without logging a
                // button event.
                f  = new EMAFragment();
                pushNonTabScreenId();
                break;

            default:
                // Any other view id still navigates, to an empty Fragment.
                f = new Fragment();
                break;
        }
        ((NavCallbacks)getActivity()).onNavigationAction(f, "CardSliderFragment");
     }

    /**
     * Logs an "Intervention" view event under the screen category; it is called only by the
     * craving, slip and feeling-down buttons.
     */
    private void trackIntervention() {
        MainActivity activity = (MainActivity) getActivity();
        Tracker appTracker = activity.getAppTracker();
        String camelCategoryName = getResources().getString(R.string.screenCategoryAnalytics);
        String camelActionName = getResources().getString(R.string.viewedActionAnalytics);
        Common.trackEvent( activity.mFirebaseAnalytics, appTracker, camelCategoryName, camelActionName, "Intervention");
    }

    @Override
    public void onResume() {
        // The header image is restored on every resume, since the other screens can change the
        // header.
        showHeaderImage();
        super.onResume();

        // The FYI text is fetched again on each resume, off the UI thread, so the database read
        // does not block the UI.
        Common.sThreadFactory.newThread(getFyi()).start();
        ((MainActivity) getActivity()).hideBackButton();
    }

    /**
     * Use our thread factory to fetch the DB for the Fyi message and post it
     * on to the UI thread to be set
     */
    private Runnable getFyi() {
        return new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the card's front message is captured in a final local
                // so the UI runnable can read it.
                final String fyiContent = mDbManager.getCard(2, ContentType.Builder.FYI).getMessageFront();
                // The fragment may have been detached while the query ran; with no activity, the
                // result is dropped.
                if( getActivity() != null ) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Guards against running before the view has bound the FYI text view.
                            if( mTxtFyi != null ) {
                                mTxtFyi.setText(fyiContent);
                            }

                        }
                    });
                }
            }
        };
    }

    /**
     * Sets the background of this fragment's main view
     */
    public void setBackground(int resId) {
        // Valid only after onCreateView has set rootView and while that layout contains main_view.
        rootView.findViewById(R.id.main_view).setBackgroundResource(resId);
    }

    public interface ActionbarCallback {
        public void setupActionBar(String title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if( mProgressOverlay != null ) {
            //Remove the progress overlay- UNLESS the app is exiting. A recreation destroys this
            //view after the state is saved; the new Home replaces the overlay then.
            if(!getActivity().isFinishing()) {
                // commitAllowingStateLoss is used because this can run after the activity's state
                // is saved, where a plain commit would throw IllegalStateException.
                getActivity().getFragmentManager().beginTransaction().remove(mProgressOverlay)
                        .commitAllowingStateLoss();
            }
        }
    }
}
