/*
 * Shows the My Tags screen with four buttons for creating or viewing location and time tags. Every
 * button click goes to onClick, which shows the back button, marks a second-level screen, replaces
 * the content container with the target fragment on the back stack and logs two analytics events.
 * Creating a location tag and viewing location or time tags open ManageNotificationsFragment, set
 * to its map or list tab and given a "tag_type" argument; creating a time tag opens
 * HelpTimeFragment.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;

public class MyTagsFragment extends BaseFragment implements View.OnClickListener{


    private Button mNewTagLocation;
    private Button mNewTagTime;
    private Button mViewTagLocation;
    private Button mViewTagTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_tags, container, false);
        // All four buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        mNewTagLocation = (Button)v.findViewById(R.id.btn_new_tag_location);
        mNewTagLocation.setOnClickListener(this);
        mNewTagTime = (Button)v.findViewById(R.id.btn_new_tag_time);
        mNewTagTime.setOnClickListener(this);
        mViewTagLocation = (Button)v.findViewById(R.id.btn_view_tag_location);
        mViewTagLocation.setOnClickListener(this);
        mViewTagTime = (Button)v.findViewById(R.id.btn_view_tag_time);
        mViewTagTime.setOnClickListener(this);
        // Logs a screen-view analytics event labelled "My Tags" each time the view is built.
        MainActivity activity = (MainActivity)getActivity();
        Tracker tracker = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics) , "My Tags");

        return v;
    }



    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity)getActivity();
        Tracker tracker = activity.getAppTracker();
        String buttonCategory = getResources().getString(R.string.buttonCategoryAnalytics);
        String pressed = getResources().getString(R.string.pressedActionAnalytics);
        Fragment frag = null;
        // Each button case commits its transaction, logs its events and returns.
        switch (view.getId()){
            // New location tag: the manage screen opens on its "map" tab with tag type "location".
            case R.id.btn_new_tag_location:
                ((MainActivity)getActivity()).showBackButton();
                ((MainActivity)getActivity()).setViewingSecondLayerScreen(true);
                ManageNotificationsFragment manageFrag = new ManageNotificationsFragment();
                manageFrag.setTabToDisplay("map");
                Bundle args = new Bundle();
                args.putString("tag_type", "location");
                manageFrag.setArguments(args);
                getActivity().getFragmentManager().beginTransaction().
                        replace(R.id.content_container, manageFrag, "more_fragment").addToBackStack("").commit();
                // First event records the tags category with the action for this button; second
                // records the button press under its own label.
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.category_tags),
                        getResources().getString(R.string.action_location), "");
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, buttonCategory, pressed, "Tag_New_Location");
                return;
            case R.id.btn_new_tag_time:
                ((MainActivity)getActivity()).showBackButton();
                ((MainActivity)getActivity()).setViewingSecondLayerScreen(true);
                // A new time tag opens HelpTimeFragment instead of the manage screen, under its
                // own tag.
                frag = new HelpTimeFragment();
                getActivity().getFragmentManager().beginTransaction().replace(R.id.content_container, frag
                        , "tag_time_fragment").addToBackStack("").commit();
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.category_tags),
                        getResources().getString(R.string.action_time), "");
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, buttonCategory, pressed, "Tag_New_Time");
                return;
            // View location tags: manage screen on its "list" tab with tag type "location".
            case R.id.btn_view_tag_location:

                ((MainActivity)getActivity()).showBackButton();
                ((MainActivity)getActivity()).setViewingSecondLayerScreen(true);
                manageFrag = new ManageNotificationsFragment();
                manageFrag.setTabToDisplay("list");
                args = new Bundle();
                args.putString("tag_type", "location");
                manageFrag.setArguments(args);
                getActivity().getFragmentManager().beginTransaction().
                        replace(R.id.content_container, manageFrag, "more_fragment").addToBackStack("").commit();
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.category_tags),
                        getResources().getString(R.string.action_viewLocations), "");
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, buttonCategory, pressed, "Tag_View_Location");
                return;
            // View time tags: same "list" tab, but with tag type "time".
            case R.id.btn_view_tag_time:
                ((MainActivity)getActivity()).showBackButton();
                ((MainActivity)getActivity()).setViewingSecondLayerScreen(true);
                manageFrag = new ManageNotificationsFragment();
                manageFrag.setTabToDisplay("list");
                args = new Bundle();
                args.putString("tag_type", "time");
                manageFrag.setArguments(args);
                getActivity().getFragmentManager().beginTransaction().
                        replace(R.id.content_container, manageFrag, "more_fragment").addToBackStack("").commit();
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.category_tags),
                        getResources().getString(R.string.action_viewTimes), "");
                Common.trackEvent(activity.mFirebaseAnalytics, tracker, buttonCategory, pressed, "Tag_View_Time");
                return;
            default:
                frag = new Fragment();
                break;
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the header title is set again after returning from the screens
        // opened above.
        setHeaderTitle("My Tags");
    }
}
