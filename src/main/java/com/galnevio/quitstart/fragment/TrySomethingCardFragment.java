/*
 * Shows a card offering four shortcuts (explore all cards, create a card, progress and profile) on
 * a background picked at random each time the view is created. The fragment is its own click
 * listener: onClick logs an analytics button event labelled for the button pressed, then asks
 * MainActivity to switch tab or push a fragment. The profile shortcut rebuilds the back stack so
 * the profile sits directly on top of the Quit Kit screen.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;

import java.io.Serializable;
import java.util.Random;

public class TrySomethingCardFragment extends Fragment implements Serializable, View.OnClickListener {

    private View rootView;

    public TrySomethingCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.try_some_fragment, null, false);


        // ADD ALL BUTTON LISTENERS

        // add a listener to go to the explore all cards fragment
        rootView.findViewById(R.id.explore_all_cards).setOnClickListener(this);

        rootView.findViewById(R.id.own_card).setOnClickListener(this);

        rootView.findViewById(R.id.progress).setOnClickListener(this);
        rootView.findViewById(R.id.profile).setOnClickListener(this);

        // Pick one of the card backgrounds cardbg1..cardbg30 at random
        String drawable = "cardbg" + (new Random().nextInt(30) + 1);

        // Looks the name up as a drawable in the app's own package; getIdentifier returns 0 when
        // no resource has that name.
        int resId = getActivity().getResources().getIdentifier(drawable, "drawable", getActivity().getPackageName());

        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setBackgroundResource(resId);
        } else {
            rootView.setBackground(getActivity().getResources().getDrawable(resId));
        }

        return rootView;
    }

    /**
     * Handles clicks on the card's buttons.
     */
    @Override
    public void onClick(View view) {

        // Assumes the host activity is MainActivity, whose tracker and navigation methods every
        // branch uses.
        MainActivity activity = (MainActivity) getActivity();
        Tracker tracker = activity.getAppTracker();

        // Each button logs an analytics event with its label before it navigates.
        switch (view.getId()) {
            case R.id.explore_all_cards:
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.pressedActionAnalytics), "Explore all cards");

                // Tab changes go through onNavigationTabItemSelected, while the own-card button
                // pushes a fragment under the tag add_card.
                activity.onNavigationTabItemSelected(NavigationTabFragment.TAB_EXPLORE);
                break;

            case R.id.own_card:
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.pressedActionAnalytics), "Create card");

                activity.onNavigationAction(new AddCardFragment(), "add_card");
                break;

            case R.id.progress:
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.pressedActionAnalytics), "Progress");

                activity.onNavigationTabItemSelected(NavigationTabFragment.TAB_PROGRESS);
                break;

            case R.id.profile:
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.pressedActionAnalytics), "Profile");

                profileWithNoBack();
                break;
        }
    }

    /**
     * Opens the profile without a back button, over a freshly rebuilt stack. After the back stack
     * and the container are cleared, a QuitkitFragment is committed as the base without being
     * added to the back stack. The profile then replaces it in a second transaction that is added,
     * so pressing back pops to the Quit Kit. Commits run later, in commit order, so the two
     * replaces apply in sequence.
     */
    private void profileWithNoBack() {
        MainActivity activity = (MainActivity) getActivity();

        MyProfileFragment fragment = new MyProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_back", false);
        fragment.setArguments(bundle);

        activity.clearBackStack();
        activity.cleanseContainer();

        activity.getFragmentManager().beginTransaction().replace(R.id.content_container, new QuitkitFragment()).commit();
        activity.getFragmentManager().beginTransaction().replace(R.id.content_container, fragment, "more_fragment").addToBackStack("").commit();

        // Selects the More tab and records the Quit Kit tab in the tab history.
        activity.selectTab(NavigationTabFragment.TAB_MORE);
        activity.pushTabSelection(NavigationTabFragment.TAB_QUIT_KIT);
    }
}
