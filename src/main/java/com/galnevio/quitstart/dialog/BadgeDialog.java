/*
 * Shows one badge in a near full-screen dialog, taken either from a TrackingDayBadge or passed
 * directly. An earned badge gets a colored icon and its message; otherwise it gets a gray icon and
 * how-to text. The badge arrives serialized in the fragment arguments and is resolved in onCreate.
 * It is drawn in onCreateView, which also logs an analytics event through Common.trackEvent. Both
 * the OK button and the white X close the dialog.
 */
package com.galnevio.quitstart.dialog;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dal.model.TrackingDayBadge;

public class BadgeDialog extends GADialogFragment {
    /**
     * These are the argument keys; onCreate checks the tracking badge key first.
     */
    public static final String TRACKING_BADGE_KEY = "tracking_badge_key";
    public static final String BADGE_KEY = "badge_key";

    View rootView;
    TrackingDayBadge mTrackingDayBadge;
    Badge mBadge;


    public static BadgeDialog newInstance(TrackingDayBadge trackingBadge) {
        Bundle args = new Bundle();
        args.putSerializable(TRACKING_BADGE_KEY, trackingBadge);

        BadgeDialog fragment = new BadgeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static BadgeDialog newInstance(Badge badge) {
        Bundle args = new Bundle();
        args.putSerializable(BADGE_KEY, badge);

        BadgeDialog fragment = new BadgeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is inherited from GADialogFragment and is set here before the arguments are read.
        TAG = "Badge Dialog";
        Bundle args = this.getArguments();
        if (args.containsKey(TRACKING_BADGE_KEY)) {
            mTrackingDayBadge = (TrackingDayBadge) args.getSerializable(TRACKING_BADGE_KEY);
            // When a tracking badge is given, its badge is the one the dialog shows.
            mBadge = mTrackingDayBadge.getBadge();
        } else if (args.containsKey(BADGE_KEY)){
            mBadge = (Badge) args.getSerializable(BADGE_KEY);
        } else {
            // With neither key, dismiss is requested and mBadge stays null.
            this.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the same slide animation style as the add-card dialog.
        return new Dialog(getActivity(), R.style.DialogSlideAnim);
    }

    /**
     * This method will be invoked when the dialog is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Dialog thisDialog = getDialog();

        DisplayMetrics display = getResources().getDisplayMetrics();
        float density = display.density;
        int width = display.widthPixels;
        int height = display.heightPixels;
        // Leaves 100 dp of vertical and 40 dp of horizontal margin in total. At density 2 on a
        // 1080 by 1920 screen, this gives a centered window of 1000 by 1720 pixels.
        height -= (int) (100 * density);
        width -= (int) (40 * density);

        Window thisWindow = thisDialog.getWindow();
        WindowManager.LayoutParams wlp = thisWindow.getAttributes();
        wlp.height = height;
        wlp.width = width;
        wlp.gravity = Gravity.CENTER;

        thisWindow.setAttributes(wlp);
        // Taps outside do not close the dialog; the OK button and the white X do.
        thisDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {

        // request a non-title window
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = inflater.inflate(R.layout.badge_entry, container, false);

        ImageView badgeIcon = (ImageView) rootView.findViewById(R.id.badge_icon);
        TextView badgeTitle = (TextView) rootView.findViewById(R.id.badge_title);
        TextView badgeDesc = (TextView) rootView.findViewById(R.id.badge_desc);

        // The host must be MainActivity, which supplies both the tracker and the Firebase
        // analytics instance passed to Common.trackEvent.
        MainActivity mainAct = (MainActivity) getActivity();
        Tracker tracker = mainAct.getAppTracker();

        // Update the UI
        if(mBadge.isEarned())
        {
            // For an earned badge, the event uses the action "Completed" and the badge name as its
            // label.
            badgeIcon.setImageResource(mBadge.getBadgeIcon());
            badgeTitle.setText("Hooray, You've earned the " + mBadge.getName());
            badgeDesc.setText(mBadge.getMessage());
            String category = this.getResources().getString(R.string.badgeCategoryAnalytics);
            String action = "Completed";
            Common.trackEvent(mainAct.mFirebaseAnalytics, tracker, category, action, mBadge.getName());
        }
        else
        {
            // For an unearned badge, the label carries the badge key, so key 7 is logged as
            // "Unearned, id = 7" under the action string resource.
            badgeIcon.setImageResource(mBadge.getGrayBadgeIcon());
            badgeTitle.setText("Keep trying you can earn the " + mBadge.getName());
            badgeDesc.setText(mBadge.getHowMessage());
            String category = this.getResources().getString(R.string.badgeCategoryAnalytics);
            String action = this.getResources().getString(R.string.badgeNameActionAnalytics);
            String label = "Unearned, id = " + mBadge.getKey();
            Common.trackEvent(mainAct.mFirebaseAnalytics, tracker, category, action, label);
        }

        // One listener serves both close controls.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BadgeDialog.this.dismiss();
            }
        };
        rootView.findViewById(R.id.ok_btn).setOnClickListener(listener);
        rootView.findViewById(R.id.whitex).setOnClickListener(listener);

        return rootView;
    }
}
