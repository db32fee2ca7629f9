/*
 * Shows the EMA intro page, which marks the what's-new screen as viewed when its view is built and
 * then leads on to the survey page. The factories store page number 6 and either BASE_PAGE or
 * MIDDLE_PAGE for the base fragment to read. handle() answers next by replacing the content with
 * ProfileSurvey and adding it to the back stack under "intro8", and answers previous by going
 * back. The back button is hidden each time the page resumes.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.State;

import java.util.List;

public class ProfileEma extends IntroBaseFragment {
    private OnFragmentInteractionListener mListener;
    private View rootView;
    /**
     * Never reassigned in this class, so isValid returns true.
     */
    private boolean valid = true;
    /**
     * Set in onAttach; removeQuitDateNotifications passes it to each AlarmScheduler it creates.
     */
    private Context mContext;

    public static ProfileEma newBaseInstance(String title, String desc) {
        ProfileEma fragment = new ProfileEma();

        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 6);
        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);

        fragment.setArguments(args);
        return fragment;
    }

    public static ProfileEma newInstance(String title, String desc) {
        ProfileEma fragment = new ProfileEma();

        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 6);
        args.putInt(PAGE_TYPE, MIDDLE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);

        fragment.setArguments(args);

        return fragment;
    }

    public ProfileEma() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Intro Ema";
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity activity = (MainActivity)getActivity();
        // Runs on every resume, so the button stays hidden when the page returns from the back
        // stack.
        activity.hideBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.introbg_ema);
        View view = inflater.inflate(R.layout.profile_ema, container, false);

        FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container);
        contentContainer.addView( view );

        // The state is read, changed and written back through the state DAO each time the view is
        // built, not only the first time.
        State state = DbManager.getInstance().getState();
        state.setWhatsNewViewed(true);
        DbManager.getInstance().getHelper().getStateDao().update(state);

        MainActivity mainActivity = (MainActivity)getActivity();
        Tracker mTracker = mainActivity.getAppTracker();
        // Log the screen view as an event
        Common.trackEvent(mainActivity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Intro EMA");
        return rootView;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    void handle(int id) {
        MainActivity mainActivity = (MainActivity)getActivity();
        Tracker mTracker = mainActivity.getAppTracker();

        if (id == R.id.next) {
            // The analytics event is sent before the page change.
            Common.trackEvent(mainActivity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.profileCategoryAnalytics),
                    getResources().getString(R.string.emaActionAnalytics), "");
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content_container, ProfileSurvey.newInstance(getResources().getString(R.string.intro_title_survey),
                    getResources().getString(R.string.intro_desc_survey)), "intro8");
            // The back stack entry lets previous on the survey page return here.
            fragmentTransaction.addToBackStack("intro8");
            fragmentTransaction.commit();
        } else if (id == R.id.previous) {
            getActivity().onBackPressed();
        }
    }

    /**
     * For each quit-day notification that has a history, cancels its alarm and deletes that
     * history; notifications without a history are skipped, and the Notification records
     * themselves stay.
     */
    private void removeQuitDateNotifications(){
        List<Notification> notificationItemsToRemove =
                DbManager.getInstance().getNotificationsBasedOnQuitDay();
        for(Notification notificationToRemove : notificationItemsToRemove){
            AlarmScheduler alarmScheduler = new AlarmScheduler(mContext);
            if(notificationToRemove.getNotificationHistory() != null){
                alarmScheduler.removeNotification(notificationToRemove.getNotificationHistory());
                DbManager.getInstance().deleteNotificationHistory(
                        notificationToRemove.getNotificationHistory());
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
        mContext = activity;
        try {
            // The host must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed forwards nothing after detaching.
        mListener = null;
    }

    @Override
    public void showNoSelectionDiag() {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
