/*
 * Shows the intro survey: three spinners, an age field and five race checkboxes, placed inside the
 * base fragment's content container. Every answer is kept in the activity's private preferences,
 * so it reappears whenever the view is rebuilt. Each widget first gets a listener that saves
 * changes and is then restored from its key. Spinner and text listeners save on every change,
 * while checkboxes save only on user clicks. On next, recordAnalytics sends the current answers as
 * analytics events and the page is replaced by ProfileDone on the back stack; updateCustomContent
 * separately reports the profile's reasons to quit.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.SurveySpinnerAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.interfaces.ProfileScreenCustom;

import java.util.ArrayList;

public class ProfileSurvey extends IntroBaseFragment implements ProfileScreenCustom {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Taken from getActivity() in onCreate; updateCustomContent reports analytics only when this
     * is non-null.
     */
    private MainActivity mCallback;
    /**
     * Activity-level preferences, assigned in onCreateView and read by the retrieve helpers and
     * onCheckboxClicked; the change listeners fetch their own instance instead.
     */
    private SharedPreferences prefs;

    private EditText surveyHowOld;

    private Spinner spinnerHowOften;
    private Spinner spinnerHispanic;
    private Spinner spinnerGender;

    private CheckBox checkBoxRaceWhite;
    private CheckBox checkBoxRaceBlack;
    private CheckBox checkBoxRaceNativeAmerican;
    private CheckBox checkBoxRaceAsian;
    private CheckBox checkBoxRacePacificIslander;

    private View rootView;

    public ProfileSurvey() {
        // Required empty public constructor
    }

    /**
     * Differs from newInstance only in storing BASE_PAGE instead of MIDDLE_PAGE as the page type;
     * both use page number 7.
     */
    public static ProfileSurvey newBaseInstance(String intro_title, String intro_description) {
        ProfileSurvey fragment = new ProfileSurvey();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 7);
        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, intro_title);
        args.putString(DESCRIPTION, intro_description);
        fragment.setArguments(args);
        return fragment;
    }

    public static ProfileSurvey newInstance(String intro_title, String intro_description) {
        ProfileSurvey fragment = new ProfileSurvey();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 7);
        args.putInt(PAGE_TYPE, MIDDLE_PAGE);
        args.putString(TITLE, intro_title);
        args.putString(DESCRIPTION, intro_description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "Survey";

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mCallback = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.introbg_survey);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.profile_survey_content, container, false);

        view.setBackgroundResource(R.color.transparent);

        // Must be assigned before the retrieve calls below, which read from this field.
        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        spinnerHowOften = (Spinner) view.findViewById(R.id.SpinnerHowOften);
        spinnerHowOften.setAdapter(new SurveySpinnerAdapter(this.getActivity(), android.R.layout.simple_list_item_1, this.getResources().getStringArray(R.array.surveyhowoftenlist)));

        // The saving listener is attached before the restore, so restoring a saved position writes
        // the same value back under the same key rather than losing it.
        setSpinnerPreferences(spinnerHowOften, getString(R.string.saved_spinnerHowOftenKey));
        retrieveSpinnerPreferences(spinnerHowOften, getString(R.string.saved_spinnerHowOftenKey));

        spinnerGender = (Spinner) view.findViewById(R.id.SpinnerGender);
        spinnerGender.setAdapter(new SurveySpinnerAdapter(this.getActivity(), android.R.layout.simple_list_item_1, this.getResources().getStringArray(R.array.surveygender)));

        setSpinnerPreferences(spinnerGender, getString(R.string.saved_spinnerGenderKey));
        retrieveSpinnerPreferences(spinnerGender, getString(R.string.saved_spinnerGenderKey));

        spinnerHispanic = (Spinner) view.findViewById(R.id.SpinnerHispanic);
        spinnerHispanic.setAdapter(new SurveySpinnerAdapter(this.getActivity(), android.R.layout.simple_list_item_1, this.getResources().getStringArray(R.array.surveyhispanic)));

        setSpinnerPreferences(spinnerHispanic, getString(R.string.saved_spinnerHispanicKey));
        retrieveSpinnerPreferences(spinnerHispanic, getString(R.string.saved_spinnerHispanicKey));

        surveyHowOld = (EditText) view.findViewById(R.id.SurveyHowOld);

        // Same order as the spinners: setText during the restore fires onTextChanged, which stores
        // the identical string again.
        setTextPreferences(surveyHowOld, getString(R.string.saved_surveyHowOldKey));
        retrieveTextPreferences(surveyHowOld, getString(R.string.saved_surveyHowOldKey));

        checkBoxRaceWhite = (CheckBox) view.findViewById(R.id.CheckboxRaceWhite);
        checkBoxRaceBlack = (CheckBox) view.findViewById(R.id.CheckboxRaceBlack);
        checkBoxRaceNativeAmerican = (CheckBox) view.findViewById(R.id.CheckboxRaceNativeAmerican);
        checkBoxRaceAsian = (CheckBox) view.findViewById(R.id.CheckboxRaceAsian);
        checkBoxRacePacificIslander = (CheckBox) view.findViewById(R.id.CheckboxRacePacificIslander);

        // Restored directly from fixed keys, defaulting to unchecked; setChecked does not fire the
        // OnClickListener below, so restoring causes no writes.
        checkBoxRaceWhite.setChecked(prefs.getBoolean("saved_surveyRaceWhiteKey", false));
        checkBoxRaceBlack.setChecked(prefs.getBoolean("saved_surveyRaceBlackKey", false));
        checkBoxRaceNativeAmerican.setChecked(prefs.getBoolean("saved_surveyRaceNativeAmericanKey", false));
        checkBoxRaceAsian.setChecked(prefs.getBoolean("saved_surveyRaceAsianKey", false));
        checkBoxRacePacificIslander.setChecked(prefs.getBoolean("saved_surveyRacePacificIslanderKey", false));

        // A single click listener shared by all five boxes; onCheckboxClicked tells them apart by
        // view id.
        View.OnClickListener raceListener = new View.OnClickListener() {
            @Override
            public void onClick(View box) {
                onCheckboxClicked(box);
            }
        };
        for (CheckBox box : new CheckBox[] {checkBoxRaceWhite, checkBoxRaceBlack, checkBoxRaceNativeAmerican,
                checkBoxRaceAsian, checkBoxRacePacificIslander}) {
            box.setOnClickListener(raceListener);
        }

        FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container);
        contentContainer.addView(view);

        // Track view
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker tracker = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Intro Survey");

        return rootView;

    }

    @Override
    void handle(int clickedButton) {

        // Analytics are sent before the transaction, while this page's widgets still hold the
        // answers. Ids other than next and previous are ignored.
        if (clickedButton == R.id.next) {

            recordAnalytics();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_container, ProfileDone.newInstance(
                    getResources().getString(R.string.intro_title_seven),
                    getResources().getString(R.string.intro_desc_seven)), "intro9");
            // Adding to the back stack lets the previous button on the next page, via
            // onBackPressed, return here.
            transaction.addToBackStack("intro9");
            transaction.commit();

        } else if (clickedButton == R.id.previous) {

            getActivity().onBackPressed();

        }

    }

    private void recordAnalytics() {

        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker tracker = mainActivity.getAppTracker();

        // Position 0 counts as no answer, so a spinner left on its first item sends no event.
        if (spinnerHowOften.getSelectedItemPosition() != 0) {
            String selectedValue = spinnerHowOften.getSelectedItem().toString();
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.surveyCategoryAnalytics), getResources().getString(R.string.surveySmokingFrequency), selectedValue);
        }

        // Unlike the spinners, the age is sent even when the field is empty.
        String ageStartedSmoking = surveyHowOld.getText().toString();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.surveyCategoryAnalytics), getResources().getString(R.string.surveyAgeStarted), ageStartedSmoking);

        if (spinnerGender.getSelectedItemPosition() != 0) {
            String genderValue = spinnerGender.getSelectedItem().toString();
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.surveyCategoryAnalytics), getResources().getString(R.string.surveySex), genderValue);
        }


        // Built in the order white, black, asian, native american, pacific islander, each followed
        // by a comma. For example, with only the white and asian boxes checked the value is the
        // white label, a comma, the asian label and a trailing comma.
        String races = "";
        if (checkBoxRaceWhite.isChecked()) { races += getResources().getString(R.string.surveyracewhite) + ",";}
        if (checkBoxRaceBlack.isChecked()) { races += getResources().getString(R.string.surveyraceblack) + ",";}
        if (checkBoxRaceAsian.isChecked()) { races += getResources().getString(R.string.surveyraceasian) + ",";}
        if (checkBoxRaceNativeAmerican.isChecked()) { races += getResources().getString(R.string.surveyraceindian) + ",";}
        if (checkBoxRacePacificIslander.isChecked()) { races += getResources().getString(R.string.surveyracepacificislander) + ",";}
        // Sends nothing when no box is checked.
        if (races.length() > 0) {
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.surveyCategoryAnalytics), getResources().getString(R.string.surveyRace), races);
        }

        if (spinnerHispanic.getSelectedItemPosition() != 0) {
            String hispanicValue = spinnerHispanic.getSelectedItem().toString();
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.surveyCategoryAnalytics), getResources().getString(R.string.surveyHispanic), hispanicValue);
        }

    }

    // Saved preferences tracking
    private void setSpinnerPreferences(Spinner spinner, final String prefKey) {
        // Stores the selected position (0-based) on each selection, committing synchronously.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKey, position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    private void setTextPreferences(EditText text, final String prefKey) {
        // Only onTextChanged saves; the other two callbacks are empty. Every keystroke triggers a
        // synchronous commit.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is stored too, so a cleared field stays cleared next time.
                SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(prefKey, s.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void retrieveSpinnerPreferences(Spinner spinner, String prefKey) {
        // -1 means nothing has been saved yet, and then the spinner keeps the adapter's initial
        // selection.
        int position = prefs.getInt(prefKey, -1);

        if (position != -1) {
            spinner.setSelection(position);
        }
    }

    private void retrieveTextPreferences(EditText text, String prefKey) {
        // A null result means the key was never written; an empty string that was saved earlier is
        // still applied.
        String data = prefs.getString(prefKey, null);

        if (data != null) {
            text.setText(data);
        }
    }

    // Persist the checked state of the race checkboxes
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        // Each box maps to its own key, the same literal key onCreateView restores from. A view
        // whose id matches no case is not stored.
        switch(view.getId()) {
            case R.id.CheckboxRaceWhite:
                prefs.edit().putBoolean("saved_surveyRaceWhiteKey", checked).commit();
                break;
            case R.id.CheckboxRaceBlack:
                prefs.edit().putBoolean("saved_surveyRaceBlackKey", checked).commit();
                break;
            case R.id.CheckboxRaceNativeAmerican:
                prefs.edit().putBoolean("saved_surveyRaceNativeAmericanKey", checked).commit();
                break;
            case R.id.CheckboxRaceAsian:
                prefs.edit().putBoolean("saved_surveyRaceAsianKey", checked).commit();
                break;
            case R.id.CheckboxRacePacificIslander:
                prefs.edit().putBoolean("saved_surveyRacePacificIslanderKey", checked).commit();
                break;
        }
    }

    // Interfaces
    @Override
    public boolean updateCustomContent() {
        // Reasons to quit are copied from the stored profile into a new list before being joined
        // into one comma-delimited analytics value.
        if (mCallback != null) {
            // Send reasons to quit stats to analytics

            MainActivity mainActivity = (MainActivity) getActivity();
            Tracker tracker = mainActivity.getAppTracker();
            Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.myReasonsToQuitActionAnalytics), listToCommaDelimitString(new ArrayList<>(DbManager.getInstance().getProfile().getReasonsToQuit())));

        }
        // Returns true whether or not an event was sent.
        return true;
    }

    @Override
    public boolean isValid() {
        // Returns true regardless of which answers are filled in, so no field here is required by
        // this check.
        return true;
    }

    @Override
    public void showNoSelectionDiag() {

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener interface below; otherwise a
        // ClassCastException that names the activity is thrown.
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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
