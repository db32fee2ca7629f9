/*
 * Shows four tabs of card sliders (FYI, tips, inspirations, challenges) above one content
 * container, and swaps the slider in that container when a tab is clicked. onCreateView picks the
 * first slider: the FYI one by default, or, when the arguments carry a card id from a
 * notification, a slider for that card's content type with the matching tab checked. The four
 * slider fields cache each tab's fragment once it is built, and previousFragment records which
 * slider is on screen so the next click can detach it before the new one goes in. toggleButtons
 * and toggleButtonCT keep only one tab checked. Tab clicks and the screen view are reported to
 * analytics.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.ContentType;

public class ExploreFragment extends BaseFragment {
    private View rootView;

    private ToggleButton tabFYI;
    private ToggleButton tabTips;
    private ToggleButton tabInspirations;
    private ToggleButton tabChallenges;

    /**
     * The slider currently in R.id.explore_content. clickToggleButtons detaches it before showing
     * the next slider, then points this field at the new one.
     */
    private Fragment previousFragment;
    /**
     * Per-tab sliders are built on first need and then reused, so returning to a tab shows the
     * same fragment instance rather than a fresh one.
     */
    private Fragment fragmentTips;
    private Fragment fragmentFYIs;
    private Fragment fragmentInspirations;
    private Fragment fragmentChallenges;

    private int mNumberOfPages;
    private int mCurrentPage;

    /**
     * Sets a flag that onCreate reads to call createFromNotification with the Explore tab. This is separate from the
     * card-id key that onCreateView checks.
     */
    public static ExploreFragment newInstanceFromNotification() {
        ExploreFragment fragment = new ExploreFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(LAUNCH_FROM_NOTIFICATION, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ExploreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is assigned before the log call below, so that line is written under "Explore".
        TAG = "Explore";
        Log.d(TAG, "getAnalyticsTag= " + getAnalyticsTag());

        // Arguments are null when only the no-argument constructor was used, so they are checked
        // before the flag is read. A missing flag reads as false.
        if (getArguments() != null) {
            boolean launchFromNotification = getArguments().getBoolean(LAUNCH_FROM_NOTIFICATION, false);
            if (launchFromNotification) {
                createFromNotification(NavigationTabFragment.TAB_EXPLORE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        int toLoadCardId = -1;
        // previousFragment and fragmentFYIs both start as a new FYI slider, even when a
        // notification branch below shows a different slider. The first tab click detaches
        // whatever previousFragment holds.
        previousFragment = fragmentFYIs = CardSliderFragment.newInstance(0, ContentType.Builder.FYI);
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        Bundle args = getArguments();

        // content type of the card to open; -1 when not opened from a notification
        int cardType = -1;

        // check to see if we were opened from a notification
        if (args != null && (toLoadCardId = args.getInt(Constants.notificationOpenToCardKey, -1)) != -1) {
           // The id is assigned inside the condition, so toLoadCardId holds the card id from here
           // on. setupNavigation runs only on this path.
           setupNavigation();
            // A null result, meaning no card has that id, falls to the else branch, which opens
            // the tips slider instead.
            Card card = DbManager.getInstance().getCardById(toLoadCardId);
            if(card != null) {
                // cardType drives the tab highlighting after the listeners are set. For example, a
                // card whose content type key equals ContentType.Builder.TIP leaves only the Tips
                // tab checked.
                cardType = card.getContentType().getKey();
                CardSliderFragment cardSlider = CardSliderFragment.newInstance(0, cardType);
                // The slider is handed this fragment's own argument Bundle, which still holds the
                // card id under Constants.notificationOpenToCardKey.
                cardSlider.setArguments(args);

                try {
                    // Through getFragmentManager(), as the other branches and the tab clicks, so
                    // the next tab click replaces this slider.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.explore_content, cardSlider,
                                    "")
                            .commit();
                } catch (IllegalArgumentException illegal_exception) {
                    // A failed transaction is only logged, and the rest of the setup still runs.
                    Log.e(TAG, "ERROR: Error occured during during fragment transaction");
                }
            } else {
                // Setting cardType here makes the Tips tab the checked one, to match the slider
                // put in the container. fragmentTips is stored so that a later Tips click reuses
                // it.
                cardType = ContentType.Builder.TIP;
                try {
                    fragmentTips = CardSliderFragment.newInstance(0, ContentType.Builder.TIP);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.explore_content, fragmentTips,
                                    "Tip")
                            .commit();
                } catch (IllegalArgumentException illegal_exception) {
                    Log.e(TAG, "ERROR: Error occured during during fragment transaction");
                }
            }
        } else {

            // Default path: the FYI slider created above is shown with the tag "FYI". cardType
            // stays -1, so no tab is set checked further down.
            try {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.explore_content, fragmentFYIs,
                                "FYI")
                        .commit();
            } catch (IllegalArgumentException illegal_exception) {
                Log.e(TAG, "ERROR: Error occured during during fragment transaction");
            }
        }

        // These four ids are the ones that clickToggleButtons and toggleButtons switch on.
        tabFYI = (ToggleButton) rootView.findViewById(R.id.explore_fyi);
        tabTips = (ToggleButton) rootView.findViewById(R.id.explore_tips);
        tabInspirations = (ToggleButton) rootView.findViewById(R.id.explore_inspirations);
        tabChallenges = (ToggleButton) rootView.findViewById(R.id.explore_challenges);

        final String buttonCategory = getResources().getString(R.string.buttonCategoryAnalytics);
        final String pressedAction = getResources().getString(R.string.pressedActionAnalytics);

        // The host activity must be a MainActivity, or the cast throws. Its tracker and
        // mFirebaseAnalytics are captured once and used by every listener below.
        final MainActivity main = (MainActivity) getActivity();
        final Tracker tracker = main.getAppTracker();

        // Each tab listener logs a pressed event labelled with the tab's name, then lets
        // clickToggleButtons choose the slider from the clicked view's id.
        tabFYI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.trackEvent(main.mFirebaseAnalytics, tracker, buttonCategory, pressedAction, "FYIs");
                clickToggleButtons(v);
            }
        });

        tabTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.trackEvent(main.mFirebaseAnalytics, tracker, buttonCategory, pressedAction, "Tips");
                clickToggleButtons(v);
            }
        });

        tabInspirations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.trackEvent(main.mFirebaseAnalytics, tracker, buttonCategory, pressedAction, "Inspirations");
                clickToggleButtons(v);
            }
        });

        tabChallenges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.trackEvent(main.mFirebaseAnalytics, tracker, buttonCategory, pressedAction, "Challenges");
                clickToggleButtons(v);
            }
        });
        // Every tab is first set checked, then toggleButtonCT unchecks all but the one matching
        // cardType. Exactly one tab stays checked when cardType is one of the four types, and none
        // stays checked for any other value.
        if(cardType != -1) {
            tabFYI.setChecked(true);
            tabChallenges.setChecked(true);
            tabInspirations.setChecked(true);
            tabTips.setChecked(true);
            toggleButtonCT(cardType);

        }

        // The screen view is reported on every onCreateView call, including each time the view is
        // recreated.
        Common.trackEvent(main.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Explore");
        return rootView;
    }

    /**
     * Precondition: the fragment manager holds a Header at R.id.header_fragment. If there is none,
     * h is null and the showImage call throws.
     */
    private void setupNavigation(){
        Header h = (Header) getFragmentManager().findFragmentById(R.id.header_fragment);
        h.showImage();
        MainActivity mainActivity = (MainActivity) getActivity();
        // The new tab bar is registered with the activity before the commit, so getTabBarFragment
        // returns it on later calls and this method does not add a second bar. The new bar opens
        // with the Explore tab selected.
        if(mainActivity.getTabBarFragment() == null) {
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            //Create new fragment
            NavigationTabFragment fragment = new NavigationTabFragment();
            Bundle b = new Bundle();
            b.putInt(NavigationTabFragment.CURRENT_SELECTED_POSITION, NavigationTabFragment.TAB_EXPLORE);

            fragment.setArguments(b);

            ((MainActivity) getActivity()).setTabBarFragment(fragment);
            transaction.replace(R.id.navigation_tab_bar_container,fragment,NavigationTabFragment.TAG);
            //Commit transaction
            transaction.commit();
        }
    }

    /**
     * Switches on the clicked view's id. Each case unchecks the other tabs, builds its slider if
     * the field is still null, swaps the slider into R.id.explore_content and records it in
     * previousFragment. Ids of any other views fall to default and change nothing.
     */
    public void clickToggleButtons(View v) {
        switch (v.getId()) {
            case R.id.explore_fyi:
                toggleButtons(v.getId());
                if (fragmentFYIs == null) {
                    fragmentFYIs = CardSliderFragment.newInstance(0, ContentType.Builder.FYI);
                }
                // Remove the previous Fragment and add fragmentFYIs
                if(previousFragment != null)
                {
                  // Detach, replace and attach run in one transaction, so the container switches
                  // sliders in a single commit.
                  getFragmentManager().beginTransaction()
                        .detach(previousFragment)
                        .replace(R.id.explore_content, fragmentFYIs).attach(fragmentFYIs)
                        .commit();
                } else {
                    // Reached only when previousFragment is null. The slider is then added with an
                    // empty tag.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.explore_content, fragmentFYIs, "")
                            .commit();
                }
                // The slider recorded here is the one the next click detaches. For example,
                // clicking FYI and then Tips detaches fragmentFYIs and stores fragmentTips.
                previousFragment = fragmentFYIs;
                break;
            case R.id.explore_tips:
                // Same steps as the FYI case, for the tips slider.
                toggleButtons(v.getId());
                if (fragmentTips == null) {
                    fragmentTips = CardSliderFragment.newInstance(0, ContentType.Builder.TIP);
                }
                if(previousFragment != null)
                {
                    getFragmentManager().beginTransaction()
                            .detach(previousFragment)
                            .replace(R.id.explore_content, fragmentTips).attach(fragmentTips)
                            .commit();
                } else {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.explore_content, fragmentTips, "")
                            .commit();
                }
                previousFragment = fragmentTips;
                break;
            case R.id.explore_inspirations:
                // Same steps as the FYI case, for the inspirations slider.
                toggleButtons(v.getId());
                if (fragmentInspirations == null) {
                    fragmentInspirations = CardSliderFragment.newInstance(0, ContentType.Builder.INSPIRATION);
                }
                if(previousFragment != null)
                {
                    getFragmentManager().beginTransaction()
                            .detach(previousFragment)
                            .replace(R.id.explore_content, fragmentInspirations).attach(fragmentInspirations)
                            .commit();
                } else {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.explore_content, fragmentInspirations, "")
                            .commit();
                }
                previousFragment = fragmentInspirations;
                break;

            case R.id.explore_challenges:
                // Same steps as the FYI case, for the challenges slider.
                toggleButtons(v.getId());
                if (fragmentChallenges == null) {
                    fragmentChallenges = CardSliderFragment.newInstance(0, ContentType.Builder.CHALLENGE);
                }
                if(previousFragment != null) {
                    getFragmentManager().beginTransaction()
                            .detach(previousFragment)
                            .replace(R.id.explore_content, fragmentChallenges).attach(fragmentChallenges)
                            .commit();
                } else {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.explore_content, fragmentChallenges, "")
                            .commit();
                }
                previousFragment = fragmentChallenges;

                break;
            default:
                break;
        }
    }

    // unchecks every tab except the one for the given content type
    public void toggleButtonCT(int contentType) {
        // Example: a contentType equal to ContentType.Builder.CHALLENGE unchecks FYI, Tips and
        // Inspirations and leaves the Challenges tab as it was.
        if (contentType != ContentType.Builder.FYI) {
            tabFYI.setChecked(false);
        }
        if (contentType != ContentType.Builder.TIP) {
            tabTips.setChecked(false);
        }
        if (contentType != ContentType.Builder.INSPIRATION) {
            tabInspirations.setChecked(false);
        }
        if (contentType != ContentType.Builder.CHALLENGE) {
            tabChallenges.setChecked(false);
        }
    }

    // unchecks every tab except the one with the given view id
    public void toggleButtons(int id){
        // Works like toggleButtonCT but is keyed by view id. The clicked tab's own checked state
        // is left to the ToggleButton's click handling.
        if (id != R.id.explore_fyi) {
            tabFYI.setChecked(false);
        }
        if (id != R.id.explore_tips) {
            tabTips.setChecked(false);
        }
        if (id != R.id.explore_inspirations) {
            tabInspirations.setChecked(false);
        }
        if (id != R.id.explore_challenges) {
            tabChallenges.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // showHeaderImage is called on every resume, not only the first.
        showHeaderImage();
    }

    /**
     * Background task that builds the tips, inspirations and challenges sliders and stores them in
     * this fragment's fields. Its pre, progress and post hooks are empty.
     */
    private class CardLoader extends AsyncTask<String, String, String> {
        protected void onPreExecute(){}
        protected void onProgressUpdate(String... text){}
        protected void onPostExecute(String result) {
        }

        /**
         * Runs off the UI thread. Any exception is printed and "Loaded" is returned either way, so
         * fields built before a failure keep their new sliders.
         */
        protected String doInBackground(String... args){
            publishProgress("Loading cards..."); // Calls onProgressUpdate()
            try {
                fragmentTips = CardSliderFragment.newInstance(0, ContentType.Builder.TIP);
                fragmentInspirations = CardSliderFragment.newInstance(0, ContentType.Builder.INSPIRATION);
                fragmentChallenges = CardSliderFragment.newInstance(0, ContentType.Builder.CHALLENGE);
            } catch(Exception e) {
                e.printStackTrace();
            }

            return "Loaded";
        }
    }

}
