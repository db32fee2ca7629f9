/*
 * Shows a nearly full-screen "what's new" dialog whose buttons either close it or open one of two
 * help screens inside the hosting MainActivity. The dialog is built with a slide animation style,
 * its content is inflated in onCreateView, and onStart resizes the window once it exists. Closing
 * through the OK button or the close icon logs an analytics event and saves a viewed flag on the
 * State record. Each help button instead dismisses the dialog, logs an event and hands a new
 * fragment to MainActivity.onNavigationAction. Every click path casts getActivity() to
 * MainActivity, so only that activity can host the dialog.
 */
package com.galnevio.quitstart.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.TrackingDayBadge;
import com.galnevio.quitstart.fragment.HelpTimeFragment;
import com.galnevio.quitstart.fragment.SetGeoLocationFragment;

/**
 * Dialog with information on new features and shortcuts to the time and location help screens.
 */
public class WhatsNewDialog extends GADialogFragment {

    /**
     * Bundle key under which the badge-taking factory stores its TrackingDayBadge; putSerializable
     * only compiles if the badge type is Serializable.
     */
    public static final String TRACKING_BADGE_KEY = "tracking_badge_key";

    private Button helpTime;
    private Button helpLocation;

    View rootView;

    /**
     * Passes the badge as an argument rather than through a constructor, so the framework can
     * re-create the dialog with the same badge after a configuration change.
     */
    public static WhatsNewDialog newInstance(TrackingDayBadge badge)
    {
        Bundle args = new Bundle();

        args.putSerializable(TRACKING_BADGE_KEY, badge);

        WhatsNewDialog dialog = new WhatsNewDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Still attaches an empty Bundle, so getArguments() returns a non-null value even without a
     * badge.
     */
    public static WhatsNewDialog newInstance()
    {
        Bundle args = new Bundle();

        WhatsNewDialog dialog = new WhatsNewDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the TAG field inherited from GADialogFragment to the name this screen reports
        // under.
        TAG = "Whats New Dialog";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new Dialog(getActivity(), R.style.DialogSlideAnim);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Returns early when the fragment has no dialog, because the window sizing below needs
        // one.
        if (getDialog() == null)
            return;

        Dialog thisDialog = getDialog();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        Window thisWindow = thisDialog.getWindow();
        WindowManager.LayoutParams layoutParams = thisWindow.getAttributes();
        // Leaves margins of 100 dp vertically and 40 dp horizontally. On a 1080x1920 screen at
        // density 3.0, the window becomes 960x1620 pixels.
        layoutParams.height = screenHeight - (int) (100.0f * displayMetrics.density); // Height set to 100 dp less than max height;
        layoutParams.width = screenWidth - (int) (40.0f * displayMetrics.density);
        layoutParams.gravity = Gravity.CENTER;
        thisWindow.setAttributes(layoutParams);
        // Touches outside are ignored, so only the OK button and close icon can close the dialog.
        thisDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // requestFeature must run before the dialog's content view is set, which DialogFragment
        // does with the view returned here, so this call cannot move later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = inflater.inflate(R.layout.whats_new_dialog, container, false);

        // The OK button and the close icon share one listener, so both record the same completion
        // event and viewed flag.
        View.OnClickListener dismissListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissWhatsNew();
            }
        };

        rootView.findViewById(R.id.ok_btn).setOnClickListener(dismissListener);
        rootView.findViewById(R.id.whitex).setOnClickListener(dismissListener);

        helpLocation = (Button)rootView.findViewById(R.id.location_help);
        helpLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLocation();
            }
        });

        helpTime = (Button) rootView.findViewById(R.id.time_help);
        helpTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpTime();
            }
        });

        return rootView;
    }

    //Call this to dismiss this dialog
    private void dismissWhatsNew()
    {
        // Dismisses first, then logs and saves: the State from DbManager gets its whats-new-viewed
        // flag set and is written back through the state DAO.
        dismiss();

        MainActivity mainActivity = (MainActivity)getActivity();
        Tracker t = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.category_whatsNew), getResources().getString(R.string.completedActionAnalytics), "");

        State state = DbManager.getInstance().getState();
        state.setWhatsNewViewed(true);

        DbManager.getInstance().getHelper().getStateDao().update(state);
    }

    public void helpTime()
    {
        dismiss();

        MainActivity mainActivity = (MainActivity)getActivity();
        Tracker t = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.category_craving), getResources().getString(R.string.action_time_help), "");

        // The screen_sequence argument selects the sequence HelpTimeFragment shows; the second
        // argument to onNavigationAction is the tag for this navigation.
        Bundle args = new Bundle();

        Fragment targetFragment = new HelpTimeFragment();
        args.putString("screen_sequence", "seq_new_time");
        targetFragment.setArguments(args);

        ((MainActivity)getActivity()).onNavigationAction(targetFragment, "user_choose_time");
    }

    public void helpLocation()
    {
        dismiss();

        MainActivity mainActivity = (MainActivity)getActivity();
        Tracker t = mainActivity.getAppTracker();

        Fragment targetFragment = new SetGeoLocationFragment();
        // Registers this dialog as the location screen's target with request code 0.
        targetFragment.setTargetFragment(this, 0);
        Bundle args = new Bundle();
        args.putString("screen_sequence", "seq_settings");
        targetFragment.setArguments(args);
        args.putBoolean("popbacktwice_key", true);
        Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.category_craving), "LocationHelp", "");

        ((MainActivity)getActivity()).onNavigationAction(targetFragment, "user_choose_location");
    }
}
