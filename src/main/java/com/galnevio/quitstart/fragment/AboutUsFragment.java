/*
 * Builds the About screen: it shows the app version, opens social media, partner and
 * privacy-policy links, and lets the user register a participant ID. Each link click and the
 * screen view are logged through Common.trackEvent, using the activity's Firebase instance and its
 * analytics Tracker. A submitted ID is checked by validClientId and then saved to default
 * SharedPreferences. The saved ID is attached to both analytics clients and confirmed with an
 * iOSStyledOkDialog whose target is this fragment. onAttach requires the host to implement
 * MoreScreenCallback, and onCreateView requires it to be a MainActivity.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.interfaces.DialogDismissListener;
import com.galnevio.quitstart.interfaces.MoreScreenCallback;

/**
 * Displays the Facebook, Instagram, and Twitter icons where the user may visit the organizations'
 * social media profile.
 *
 */
public class AboutUsFragment extends BaseFragment implements DialogDismissListener {
    private View rootView;

    /**
     * Holds the host activity, cast in onAttach, which makes the fragment fail fast on a host
     * without the More-screen callbacks.
     */
    private MoreScreenCallback mCallbacks;

    private ImageView mFacebook, mInstragram, mTwitter, mSmokeFree;

    private TextView mVersion, mPrivacyPolicy;

    private Button mSubmit;

    private EditText mParticipantId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "About";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about,
                container, false);

        mFacebook = (ImageView) rootView.findViewById(R.id.facebook_icon);
        mInstragram = (ImageView) rootView.findViewById(R.id.instagram_icon);
        mTwitter = (ImageView) rootView.findViewById(R.id.twitter_icon);
        mSmokeFree = (ImageView) rootView.findViewById(R.id.sft_icon);
        mPrivacyPolicy = (TextView) rootView.findViewById(R.id.privacy_policy);
        mSubmit = (Button) rootView.findViewById(R.id.submit_button);
        mParticipantId = (EditText) rootView.findViewById(R.id.participant_id);
        mVersion = (TextView) rootView.findViewById(R.id.version_text);

        // Declared final so the anonymous click listeners below can capture the activity and the
        // tracker.
        final MainActivity mainActivity = (MainActivity)getActivity();
        final Tracker t = mainActivity.getAppTracker();

        PackageInfo pInfo = null;
        try {
            // Reads this app's own package info with flags 0, only to get versionName for the
            // version label.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        // Uses the same preferences file the submit handler writes to, so the field is pre-filled
        // with the last ID saved under "participantId", or left empty when none exists.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mParticipantId.setText(sp.getString("participantId", ""));
        mVersion.setText("Version " + version);

        // Facebook
        mFacebook.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.facebookLinkAnalytics), "Facebook");

                // ACTION_VIEW with a parsed URL lets the system choose a browser or a matching
                // app. Every link handler follows this log-then-launch pattern.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(getString(R.string.fbk_url));
                intent.setData(data);
                startActivity(intent);
            }
        });

        // Instagram
        mInstragram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.instagramLinkAnalytics), "Instagram");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(getString(R.string.instagram_url));
                intent.setData(data);
                startActivity(intent);
            }
        });

        // Twitter
        mTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.twitterLinkAnalytics), "Twitter");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(getString(R.string.twitter_url));
                intent.setData(data);
                startActivity(intent);
            }
        });

        // Smokefree
        mSmokeFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.sftAnalytics), "Smokefree");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(getString(R.string.sft_url));
                intent.setData(data);
                startActivity(intent);
            }
        });

        // Privacy Policy
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String categoryName = getResources().getString(R.string.buttonCategoryAnalytics);
                final String actionName = getResources().getString(R.string.pressedActionAnalytics);
                Common.trackEvent(mainActivity.mFirebaseAnalytics, t, categoryName, actionName, "privacy policy clicked");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(getString(R.string.privacy_policy_url));
                intent.setData(data);
                startActivity(intent);
            }
        });

        // Participant ID code
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the Editable to its current text; an empty string fails before the
                // pattern check runs.
                String participantID = String.valueOf(mParticipantId.getText());
                // check if it is a valid ParticipantId
                if(participantID.equals("") || !validClientId()) {
                    dialogParticipantIdError();
                    return;
                }

                // commit writes synchronously, so the ID is stored before the analytics calls and
                // the thank-you dialog.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("participantId", participantID);
                editor.commit();
                // Google Analytics parameter key for custom dimension 1; Tracker.set makes every
                // later hit from this tracker carry the ID.
                final String respondentId = "&cd1";
                t.set(respondentId, participantID);
                mainActivity.mFirebaseAnalytics.setUserId(participantID);
                Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.respondentParticipantId), getResources().getString(R.string.registration), participantID);
                // Clears the field after a successful submit; it is refilled from preferences the
                // next time the view is created.
                mParticipantId.setText("", TextView.BufferType.EDITABLE);
                mParticipantId.clearFocus();
                dialogThankYou();
            }
        });

        // Logs the screen view once per view creation, not on each resume.
        Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "About");
        return rootView;
    }

    /**
     * Participant Id must contain letters, numbers, and no spaces or special characters
     * @return true if the participant ID follows the rules given
     */
    private boolean validClientId() {
        // All three patterns must match: at least one letter, at least one digit, and nothing but
        // ASCII letters and digits. "ab12" passes; "abcd" fails for lack of a digit, "ab 12" fails
        // because of the space, and "é1" fails because the letter is outside A–Z.
        String clientId = mParticipantId.getText().toString();
        return (clientId.matches(".*[A-Za-z].*") && clientId.matches(".*[0-9].*") && clientId.matches("[A-Za-z0-9]*"));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets the header on every resume, so it is correct again when the user comes back from
        // a screen pushed on top.
        setHeaderTitle("About");
    }

    // The hosting activity must implement MoreScreenCallback
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws the more readable ClassCastException at attach time instead of failing later,
            // when a callback would be used.
            mCallbacks = (MoreScreenCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement MoreScreenCallback");
        }
    }

    // Callback for dialog
    @Override
    public void onDialogDismissed(Bundle b) {
        // Only bundles that carry a "callback" key are handled, and handling here means printing
        // them to standard output.
        if (b.containsKey("callback")) {
            System.out.print(b);
        }
    }

    /**
     * Show a thank-you dialog after the participant ID is submitted
     */
    private void dialogThankYou() {


        // Header, body and button text come from string resources. Setting this fragment as target
        // gives the dialog a fragment that implements DialogDismissListener.
        iOSStyledOkDialog dialog = iOSStyledOkDialog.newInstance(
                getResources().getString(R.string.about_dialog_header),
                getResources().getString(R.string.about_dialog_content),
                getResources().getString(R.string.about_dialog_btn));

        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getFragmentManager(), "diag");
    }

    /**
     * Show dialog appropriate for errors - same style as the thank you dialog
     */
    private void dialogParticipantIdError() {

        // Shown instead of saving when validation fails. It reuses the thank-you dialog's button
        // text and "diag" tag, so both dialogs look alike.
        iOSStyledOkDialog dialog = iOSStyledOkDialog.newInstance(
                getResources().getString(R.string.about_error_dialog_header),
                getResources().getString(R.string.about_error_dialog_content),
                getResources().getString(R.string.about_dialog_btn));

        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getFragmentManager(), "diag");
    }

}
