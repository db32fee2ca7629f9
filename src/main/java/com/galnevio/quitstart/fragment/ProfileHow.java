/*
 * An intro page where the user picks rewards from a checkbox grid and can type more of them as
 * comma-separated text. onCreateView loads every stored reward into the grid and builds the box's
 * starting text from the same list. When the user presses next, handle calls updateCustomContent.
 * That method deletes the rows returned by getmDaos(), stores one custom Reward per non-blank
 * piece of text, and then asks isValid whether the profile now has any reward. If it does, the
 * page moves on to ProfileQuit; if not, a dialog is shown.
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
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Reward;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.interfaces.ProfileScreenCustom;

import java.util.ArrayList;

public class ProfileHow extends IntroBaseFragment implements ProfileScreenCustom {

    private View rootView;
    /**
     * Replaced in updateCustomContent by the list from getmDaos(); every entry in it is deleted by
     * id before the text is parsed.
     */
    private ArrayList<Reward> mUserRewards;
    private EditText mCustomContent;
    /**
     * Set in onCreate from the host activity; updateCustomContent sends its analytics event only
     * while this is non-null.
     */
    private MainActivity mCallback;
    private OnFragmentInteractionListener mListener;
    private boolean valid = false;
    private String mStringofUserRewards;

    public static ProfileHow newBaseInstance(String title, String description) {
        ProfileHow fragment = new ProfileHow();
        Bundle args = new Bundle();

        // Both factories give page number 3; they differ only in PAGE_TYPE.
        args.putInt(PAGE_NUMBER, 3);

        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);

        fragment.setArguments(args);

        return fragment;
    }

    public static ProfileHow newInstance(String title, String description) {
        ProfileHow fragment = new ProfileHow();
        Bundle args = new Bundle();

        args.putInt(PAGE_NUMBER, 3);
        args.putInt(PAGE_TYPE, MIDDLE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, description);

        fragment.setArguments(args);

        return fragment;
    }
    public ProfileHow() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Intro Rewards";
        // Assumes the host is a MainActivity; any other host throws ClassCastException here.
        mCallback = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the page frame, and this page's content is added to its
        // content_container further down.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.introbg_rewards);

        mUserRewards = new ArrayList<>();
        // The grid and the text box are both filled from this one list, so they start out in
        // agreement.
        ArrayList<Reward> rewardList = (ArrayList<Reward>) mDBManager.getAllRewards();
        mStringofUserRewards = splitCustomContent(rewardList);

        // load parts of content into their respective containers
        View contentSection = inflater.inflate(R.layout.profile_how_content, container, false);

        mCustomContent = (EditText) contentSection.findViewById(R.id.motivators);
        // Filled once per view, so text typed but not yet saved outlives a pause and resume.
        mCustomContent.setText(mStringofUserRewards);
        contentSection.setBackgroundResource(R.color.transparent);

        GridView checkboxList = (GridView) contentSection.findViewById(R.id.check_box_list);
        checkboxList.setAdapter(CheckListAdapter.newInstance(getActivity(),
                rootView.getId(), rewardList, 3));

        FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container);

        contentContainer.addView(contentSection);

        MainActivity activity = (MainActivity) getActivity();
        Tracker t = activity.getAppTracker();
        // Sent on every view creation, so returning to this page through the back stack logs the
        // view again.
        Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Intro Rewards");

        return rootView;
    }

    @Override
    void handle(int id) {
        switch(id) {
            case R.id.next:
                // The database is rewritten even when the check fails, so a failed press still
                // replaces the rows that getmDaos() returned.
                if (updateCustomContent()) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_container, ProfileQuit.newInstance(getResources().getString(R.string.intro_title_five), getResources().getString(R.string.intro_desc_five)), "intro5");
                    // Adding to the back stack lets previous, or the system back, return here with
                    // a freshly built view.
                    ft.addToBackStack("intro5");
                    ft.commit();
                } else {
                    showNoSelectionDiag();
                }
                break;

            case R.id.previous:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public boolean updateCustomContent() {

        valid = false;

        // Deletion happens first so the validity check below counts the profile's rewards after
        // both the removal and the new inserts.
        mUserRewards = getmDaos();
        for (Reward reward : mUserRewards) {
            DbManager.getInstance().getHelper().getRewardDao().deleteById(reward.getId());
        }

        String contentStr = String.valueOf(mCustomContent.getText());

        // Whitespace-only text adds nothing, so validity then depends only on rewards stored by
        // other means.
        if (contentStr.trim().length() > 0) {
            // Example: " walk , movie night" gives "walk" and "movie night". A blank piece
            // ("a,,b" or "a, ") is skipped.
            String[] custom = contentStr.split(",");

            // strip whitespaces from both beginning and end
            for(String s: custom) {
                // Trims leading and trailing whitespace; a piece made only of spaces becomes empty
                // and is skipped.
                s = s.replaceAll("^\\s*|\\s*$", "");
                if (s.length() == 0) {
                    continue;
                }
                Reward reward = new Reward();
                reward.setDetail(s);
                reward.setCustom(true);
                // Linking each row to the current profile is what lets isValid and the analytics
                // list below see it.
                reward.setProfile(DbManager.getInstance().getProfile());
                DbManager.getInstance().getHelper().getRewardDao().create(reward);
            }
        }

        // Read after the custom rows are written, so the analytics label includes them.
        ArrayList<Reward> rewards = new ArrayList<>(DbManager.getInstance().getProfile().getRewards());
        String profileRewards = listToCommaDelimitString(rewards);

        // Example: one custom row "walk" and nothing else gives a size of 1, so valid is true and
        // the page advances.
        boolean valid = isValid();

        // The event label is the comma-joined list of all the profile's rewards, built above.
        if (valid && mCallback!=null){
            MainActivity activity = (MainActivity) getActivity();
            Tracker t = activity.getAppTracker();
            Common.trackEvent(activity.mFirebaseAnalytics, t, getResources().getString(R.string.profileCategoryAnalytics), getResources().getString(R.string.myRewardsSetActionAnalytics), profileRewards);
        }

        return valid;
    }

    /**
     * Forwards to the host listener; does nothing after onDetach has cleared it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that does not implement the listener fails here with a message naming the
            // activity.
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
        // Reads the database, not the screen, so the result reflects what updateCustomContent has
        // just written.
        return DbManager.getInstance().getProfile().getRewards().size() > 0;
    }

    @Override
    public void showNoSelectionDiag() {
        NoSelectionDialog.newInstance("You must either select a reward or add your own before continuing.")
                .show(getFragmentManager(), "dialog");
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
