/*
 * The first intro page, which asks how the user found the app through five fixed checkbox options
 * and a free-text box. onCreateView builds the labels and a parallel list of analytics values,
 * both in the same order. When the user presses next, handle reads the adapter's selections and
 * logs one event per checked option. Typed text is joined to the last option's value, or sent on
 * its own when that option is unchecked. Nothing is stored in the database, and
 * updateCustomContent always returns true, so next always moves on to ProfileWhy.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.CheckListAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.model.ReasonToQuit;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.interfaces.ProfileScreenCustom;

import java.util.ArrayList;

public class ProfileHowFound extends IntroBaseFragment implements ProfileScreenCustom{

    private View rootView;
    private ArrayList<ReasonToQuit> mUserReasons;
    private EditText mCustomContent;
    private MainActivity mCallback;
    private OnFragmentInteractionListener mListener;
    private boolean valid = false;
    private String mStringofUserReasons;
    /**
     * Analytics values kept in step with the labels, because handle maps checkbox index i to
     * howValues.get(i).
     */
    private ArrayList<String> howValues;
    /**
     * Kept as a field so handle can read the checked state after the view is built.
     */
    private CheckListAdapter checkListAdapt;

    public static ProfileHowFound newBaseInstance(String title, String description) {
        ProfileHowFound fragment = new ProfileHowFound();
        Bundle args = new Bundle();

        // Both factories produce the same arguments: page 0 with FIRST_PAGE.
        args.putInt(PAGE_NUMBER, 0);

        args.putInt(PAGE_TYPE, FIRST_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);

        fragment.setArguments(args);

        return fragment;
    }

    public static ProfileHowFound newInstance(String title, String description) {
        ProfileHowFound fragment = new ProfileHowFound();
        Bundle args = new Bundle();

        args.putInt(PAGE_NUMBER, 0);
        args.putInt(PAGE_TYPE, FIRST_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);

        fragment.setArguments(args);

        return fragment;
    }

    public ProfileHowFound() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Intro How Found";
        mCallback = (MainActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.introbg_1);

        // load parts of content into their respective containers
        View contentSection = inflater.inflate(R.layout.profile_how_found_content, container, false);
        contentSection.setBackgroundResource(R.color.transparent);

        mCustomContent = (EditText) contentSection.findViewById(R.id.motivators);

        mUserReasons = new ArrayList<>();
        // The text box starts empty on every new view; nothing earlier is restored into it.
        mStringofUserReasons = "";
        // Filled once per view, so text typed but not yet sent outlives a pause and resume.
        mCustomContent.setText(mStringofUserReasons);

        // List label items
        ArrayList<String> howFound = new ArrayList<String>() {{
            // Reorder these only together with howValues below, or events will carry the wrong
            // value.
            add(getResources().getString(R.string.howfoundtips));
            add(getResources().getString(R.string.howfoundsearch));
            add(getResources().getString(R.string.howfoundsmokefree));
            add(getResources().getString(R.string.howfoundcdc));
            add(getResources().getString(R.string.howfoundother));
        }};

        // Analytics values, in the same order as the labels
        howValues = new ArrayList<String>(){{
            add(getResources().getString(R.string.howfoundvaluetips));
            add(getResources().getString(R.string.howfoundvaluesearch));
            add(getResources().getString(R.string.howfoundvaluesmokefree));
            add(getResources().getString(R.string.howfoundvaluecdc));
            add(getResources().getString(R.string.howfoundvalueother));
        }};

        GridView checkboxList = (GridView) contentSection.findViewById(R.id.check_box_list);

        checkListAdapt = CheckListAdapter.newInstance(getActivity(), rootView.getId(), howFound, 4);

        // The adapter set here is the same one handle reads its selections from.
        checkboxList.setAdapter(checkListAdapt);

        FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container);
        contentContainer.addView(contentSection);

        MainActivity activity = (MainActivity) getActivity();
        Tracker t = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Intro How Found");

        return rootView;
    }

    @Override
    void handle(int id) {
        // Only the next button is acted on in this page's handler.
        if(id == R.id.next) {
            MainActivity activity = (MainActivity) getActivity();
            Tracker t = activity.getAppTracker();

            String input = String.valueOf(mCustomContent.getText());
            // Each entry is 1 for a checked item; the loop reads one entry per value, so the list
            // must hold at least five.
            ArrayList<Integer> checkedItems = checkListAdapt.getSelectedItems();
            for (int  i = 0; i < howValues.size(); i ++) {
                if (checkedItems.get(i) == 1) {
                    String label = howValues.get(i);
                    // the last option ("other") carries the typed text
                    if ( i == (howValues.size() - 1) && input != null) {
                        label += input;
                        // Clearing input marks the text as already sent, which skips the separate
                        // event below.
                        input = null;
                    }
                    Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.mySourceActionAnalytics), label);
                }
            }
            // When "other" is unchecked, typed text is still sent as "Other: " plus the text; an
            // empty box sends nothing.
            if (input != null && input.length() > 0) {
                Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.mySourceActionAnalytics), "Other: " + input);
            }
            // This always returns true here, so the code moves straight to ProfileWhy once the
            // events are logged.
            if (updateCustomContent()){
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_container, ProfileWhy.newInstance(getResources().getString(R.string.intro_title_one), getResources().getString(R.string.intro_desc_zero)), "intro1");
                // Back stack tag matches the replace tag, so back returns to this page.
                ft.addToBackStack("intro1");
                ft.commit();
            } else {
                showNoSelectionDiag();
            }

        }
    }

    @Override
    public boolean updateCustomContent() {
        // Stores nothing; this page's answers go only to analytics in handle.
        return true;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // Any choice, including none at all, counts as valid for this page.
        return true;
    }
    @Override
    public void showNoSelectionDiag() {
        NoSelectionDialog.newInstance("Please select an option before continuing").show(getFragmentManager(), "dialog");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
