/*
 * Shows a bar of five tabs, marks the chosen tab by swapping each tab's plain view for its
 * "selected" twin, and reports taps to the hosting activity. The host must be MainActivity and
 * must implement NavigationTabsCallbacks, because both casts are made without checks beyond
 * onAttach. onAttach stores the callback before onCreateView runs, so a tab requested through
 * newInstance can be applied there by a simulated tap. The chosen position is kept in
 * mCurrentSelectedPosition, saved in onSaveInstanceState and restored in onCreate. Redrawing the
 * highlight on later taps is left to callers of the public select, deselect, selectMore and
 * selectQuitKit methods.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.BadgeChecker;
import com.galnevio.quitstart.app.Common;

/**
 * Fragment used for managing interactions for and presentation of a navigation tabs.
 */
public class NavigationTabFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "NavigationTab";

    /**
     * Argument key read once in onCreate as the starting position; SELECT_TAB is the key
     * newInstance writes and onCreateView consumes.
     */
    public static final String CURRENT_SELECTED_POSITION = "currentSelectedPostion";
    public static final String SELECT_TAB = "select_tab";

    /**
     * Tab indices 0 to 4 are shared by select, deselect, selectItem, clean and the callback;
     * TAB_OTHER (5) matches no case in any of these switches, so select(5) or deselect(5) change
     * nothing.
     */
    public static final int TAB_QUIT_KIT = 0;
    public static final int TAB_EXPLORE = 1;
    public static final int TAB_HELP = 2;
    public static final int TAB_PROGRESS = 3;
    public static final int TAB_MORE = 4;

    public static final int TAB_OTHER = 5;

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    private NavigationTabsCallbacks mCallbacks;

    /**
     * Tab containers stay null until onCreateView; the null checks in the click and highlight
     * methods let those methods be called earlier without failing.
     */
    private RelativeLayout mTabQuitKit;
    private RelativeLayout mTabExplore;
    private RelativeLayout mTabHelp;
    private RelativeLayout mTabProgress;
    private RelativeLayout mTabMore;

    /**
     * Set when state was restored, so the restored position wins over the
     * CURRENT_SELECTED_POSITION argument.
     */
    private boolean mFromSavedInstanceState = false;
    /**
     * Holds the last tab marked by selectMore, selectQuitKit or select(TAB_MORE), or TAB_PROGRESS
     * after a Progress tap; -1 until then.
     */
    private int mPrevious = -1;
    private boolean mShowBragScreen = false;
    /**
     * -1 means no tab chosen; onCreateView then skips highlighting.
     */
    private int mCurrentSelectedPosition = -1;

    /**
     * Null before onCreateView, and selectMore and selectQuitKit use it unchecked, so they must
     * only be called after the view exists.
     */
    private View rootView;

    /**
     * The tab is only stored here; onCreateView applies it later, once, as if the user had tapped
     * it.
     */
    public static NavigationTabFragment newInstance(int tab){
        NavigationTabFragment tabFragment = new NavigationTabFragment();
        Bundle args = new Bundle();
        args.putInt(SELECT_TAB, tab);
        tabFragment.setArguments(args);
        return tabFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The restored-state check runs before the arguments check because the argument is read
        // only when mFromSavedInstanceState is still false.
        super.onCreate(savedInstanceState);

        ((MainActivity)getActivity()).createTrackingDayData();

        BadgeChecker.checkForBadgeCompletion(getActivity());

        if(savedInstanceState != null ) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        Bundle bundle = getArguments();
        if(bundle != null && !mFromSavedInstanceState) {
            // A restored position is the user's latest pick, so the arguments only give the first
            // one. If the CURRENT_SELECTED_POSITION key is absent, the position becomes -1, as
            // when the fragment was built by newInstance, which only sets SELECT_TAB.
            mCurrentSelectedPosition = bundle.getInt(CURRENT_SELECTED_POSITION, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        rootView = (LinearLayout)inflater.inflate(R.layout.fragment_navigation_tab_bar, container, false);

        mTabQuitKit = (RelativeLayout)rootView.findViewById(R.id.tab_quit_kit);
        mTabExplore = (RelativeLayout)rootView.findViewById(R.id.tab_explore);
        mTabHelp = (RelativeLayout)rootView.findViewById(R.id.tab_help);
        mTabProgress = (RelativeLayout)rootView.findViewById(R.id.tab_progress);
        mTabMore = (RelativeLayout)rootView.findViewById(R.id.tab_more);

        // The SELECT_TAB argument is applied by calling onClick directly. This runs the same
        // tracking, badge check and callback as a real tap, and it sets mCurrentSelectedPosition,
        // which the select call below then highlights. mCallbacks is already set because onAttach
        // runs before onCreateView. The argument is then removed, so a rebuilt or restored view
        // keeps the tab the user has picked since.
        if(getArguments() != null && getArguments().containsKey(SELECT_TAB)){
            int tab = getArguments().getInt(SELECT_TAB);
            getArguments().remove(SELECT_TAB);
            // Any value outside 0 to 4 skips every case, leaving the position set by onCreate.
            switch (tab){
                case TAB_MORE:
                    onClick(mTabMore);
                    break;
                case TAB_PROGRESS:
                    onClick(mTabProgress);
                    break;
                case TAB_HELP:
                    onClick(mTabHelp);
                    break;
                case TAB_QUIT_KIT:
                    onClick(mTabQuitKit);
                    break;
                case TAB_EXPLORE:
                    onClick(mTabExplore);
                    break;
            }
        }
        // Listeners are attached only after the simulated tap, which calls onClick directly and
        // does not need them.
        enableAllClick();

        // For example, a restored position of 3 calls select(3), which shows progress_selected and
        // hides progress on the freshly inflated bar.
        if(mCurrentSelectedPosition != -1){
            select(mCurrentSelectedPosition);
        }

        // The badge check also runs in onCreate and in onClick, so a view built from a SELECT_TAB
        // argument checks badges three times.
        BadgeChecker.checkForBadgeCompletion(getActivity());

        MainActivity activity = (MainActivity)getActivity();
        Tracker appTracker = activity.getAppTracker();
        // The "Dashboard Load" event is logged on every view creation, including after a
        // configuration change.
        Common.trackEvent(activity.mFirebaseAnalytics, appTracker, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Dashboard Load");

        return rootView;
    }

    /**
     * With listeners removed, taps on the tabs do nothing until enableAllClick runs; tabs not yet
     * inflated are skipped.
     */
    public void disableAllClick(){
        if(mTabQuitKit != null) {
            mTabQuitKit.setOnClickListener(null);
        }

        if(mTabExplore != null) {
            mTabExplore.setOnClickListener(null);
        }

        if(mTabHelp != null) {
            mTabHelp.setOnClickListener(null);
        }

        if(mTabProgress != null) {
            mTabProgress.setOnClickListener(null);
        }

        if(mTabMore != null) {
            mTabMore.setOnClickListener(null);
        }
    }

    public void enableAllClick(){
        if(mTabQuitKit != null) {

            mTabQuitKit.setOnClickListener(this);
        }

        if(mTabExplore != null) {

            mTabExplore.setOnClickListener(this);
        }

        if(mTabHelp != null) {

            mTabHelp.setOnClickListener(this);
        }

        if(mTabProgress != null) {

            mTabProgress.setOnClickListener(this);
        }

        if(mTabMore != null) {
            mTabMore.setOnClickListener(this);
        }
    }

    /**
     * Returns null before onCreateView has run.
     */
    public View getRootView(){
        return rootView;
    }

    @Override
    public void onClick(View view) {

        MainActivity activity = (MainActivity)getActivity();
        Tracker appTracker = activity.getAppTracker();

        activity.createTrackingDayData();
        BadgeChecker.checkForBadgeCompletion(getActivity());
        switch(view.getId()){
            case R.id.tab_quit_kit:
                selectItem(TAB_QUIT_KIT);

                Common.trackEvent(activity.mFirebaseAnalytics, appTracker, getResources().getString(R.string.buttonCategoryAnalytics), getResources().getString(R.string.pressedActionAnalytics), "Quit Kit");

                break;
            case R.id.tab_explore:
                selectItem(TAB_EXPLORE);
                break;
            case R.id.tab_help:
                selectItem(TAB_HELP);
                break;
            case R.id.tab_progress:
                selectItem(TAB_PROGRESS);
                mPrevious = TAB_PROGRESS;
                break;
            case R.id.tab_more:
                selectItem(TAB_MORE);
                break;
        }
    }

    /**
     * Clearing the previous tab first means only More ends up highlighted; the More pair is found
     * from rootView, not mTabMore.
     */
    public void selectMore(int prevSelected){
        deselect(prevSelected);
        rootView.findViewById(R.id.more).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.more_selected).setVisibility(View.VISIBLE);
        mPrevious = TAB_MORE;
    }

    /**
     * Same pattern as selectMore, applied to the Quit Kit pair.
     */
    public void selectQuitKit(int prevSelected){
        deselect(prevSelected);
        rootView.findViewById(R.id.quit_kit).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.quit_kit_selected).setVisibility(View.VISIBLE);
        mPrevious = TAB_QUIT_KIT;
    }

    /**
     * A negative item, such as an mPrevious of -1, is ignored, so the method is safe to call
     * before any tab was marked.
     */
    public void deselect(int item){
        if(item < 0){
            return;
        }
        switch (item) {
            case TAB_QUIT_KIT:
                if(mTabQuitKit != null) {
                    mTabQuitKit.findViewById(R.id.quit_kit_selected).setVisibility(View.INVISIBLE);
                    mTabQuitKit.findViewById(R.id.quit_kit).setVisibility(View.VISIBLE);
                }
                break;
            case TAB_EXPLORE:
                if(mTabExplore != null) {
                    mTabExplore.findViewById(R.id.explore_selected).setVisibility(View.INVISIBLE);
                    mTabExplore.findViewById(R.id.explore).setVisibility(View.VISIBLE);
                }
                break;
            case TAB_HELP:
                if(mTabHelp != null) {
                    mTabHelp.findViewById(R.id.help_selected).setVisibility(View.INVISIBLE);
                    mTabHelp.findViewById(R.id.help).setVisibility(View.VISIBLE);
                }
                break;
            case TAB_PROGRESS:
                if(mTabProgress != null){
                    mTabProgress.findViewById(R.id.progress_selected).setVisibility(View.INVISIBLE);
                    mTabProgress.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                }
                break;
            case TAB_MORE:
                if(mTabMore != null && mTabHelp != null) {
                    // Clearing More also clears the Help highlight, and neither pair changes
                    // unless both containers exist.
                    mTabHelp.findViewById(R.id.help_selected).setVisibility(View.INVISIBLE);
                    mTabHelp.findViewById(R.id.help).setVisibility(View.VISIBLE);
                    mTabMore.findViewById(R.id.more_selected).setVisibility(View.INVISIBLE);
                    mTabMore.findViewById(R.id.more).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    // A tab whose view is missing falls through to the next one.
    public void select(int item){
        if(item < 0){
            return;
        }
        switch (item) {
            case TAB_QUIT_KIT:
                if(mTabQuitKit != null) {
                    mTabQuitKit.findViewById(R.id.quit_kit_selected).setVisibility(View.VISIBLE);
                    mTabQuitKit.findViewById(R.id.quit_kit).setVisibility(View.INVISIBLE);
                    break;
                }
            case TAB_EXPLORE:
                if(mTabExplore != null) {
                    mTabExplore.findViewById(R.id.explore_selected).setVisibility(View.VISIBLE);
                    mTabExplore.findViewById(R.id.explore).setVisibility(View.INVISIBLE);
                    break;
                }
            case TAB_HELP:
                if(mTabHelp != null) {
                    mTabHelp.findViewById(R.id.help_selected).setVisibility(View.VISIBLE);
                    mTabHelp.findViewById(R.id.help).setVisibility(View.INVISIBLE);
                    break;
                }
            case TAB_PROGRESS:
                if(mTabProgress != null) {
                    mTabProgress.findViewById(R.id.progress_selected).setVisibility(View.VISIBLE);
                    mTabProgress.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                    break;
                }
            case TAB_MORE:
                if(mTabMore != null){
                    // Among the cases here, only More records itself in mPrevious.
                    mPrevious = TAB_MORE;
                    mTabMore.findViewById(R.id.more_selected).setVisibility(View.VISIBLE);
                    mTabMore.findViewById(R.id.more).setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    //Helper for setting all text views from root and down in the hierarchy unselected
    private void setAllUnselected(View view){
        // Walks the view tree depth first and restyles every TextView leaf with TabText. Each call
        // has its own try, so an exception stops only the subtree where it was thrown.
        try {
            if(view instanceof ViewGroup){
                ViewGroup group = (ViewGroup)view;
                for(int i = 0; i < group.getChildCount(); i++){
                    View child = group.getChildAt(i);
                    setAllUnselected(child);
                }
            } else if(view instanceof TextView){
                ((TextView)view).setTextAppearance(getActivity(), R.style.TabText);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //Records the selected position and notifies the callbacks
    private void selectItem(int position) {
        // The position is stored before the callback runs, so a handler, or a save, triggered by
        // it sees the new tab.
        mCurrentSelectedPosition = position;

        // After onDetach the callback is null, so a late tap still records the position but
        // notifies no one.
        if (mCallbacks != null) {
            mCallbacks.onNavigationTabItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        try {
            // Any host that does not implement the interface fails here, at attach time, with a
            // clearer message.
            mCallbacks = (NavigationTabsCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationTabsCallbacks.");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops selectItem from calling into an activity that has left.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // -1 is saved when no tab was chosen, and onCreateView then leaves every tab plain.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationTabsCallbacks {
        /**
         * Called when a navigation tab is selected.
         */
        void onNavigationTabItemSelected(int position);
    }

    /**
     * Loops x from 0 to 4, clearing each tab; deselect(4) clears Help a second time, and neither
     * mCurrentSelectedPosition nor mPrevious changes.
     */
    public void clean(){
        for(int x = 0; x < 5; x++) {
            deselect(x);
        }
    }
}
