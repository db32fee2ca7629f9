/*
 * Shows the intro page where the user picks times from a checkbox grid of time triggers; unlike
 * the other two pages it has no text box. onCreateView loads every time trigger, hands them to the
 * grid adapter and reports a screen view. Next writes nothing to the database: it only checks that
 * the current profile has at least one time trigger, then replaces the content with ProfileHow on
 * the back stack, or else shows a dialog. Each time the view is destroyed, the profile's time
 * triggers are sent to analytics as a label built by listToCommaDelimitString.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.CheckListAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.TimeTrigger;
import com.galnevio.quitstart.dialog.NoSelectionDialog;

import java.util.ArrayList;
import java.util.List;

public class ProfileWhen extends IntroBaseFragment {

	private OnFragmentInteractionListener mListener;
	private View rootView;
	/**
	 * Set in onAttach rather than in onCreate; onDestroyView takes the tracker from it.
	 */
	private MainActivity mCallback;

    /**
     * Gives PAGE_NUMBER 2 and PAGE_TYPE BASE_PAGE; it differs from newInstance only in the page
     * type.
     */
    public static ProfileWhen newBaseInstance(String title, String desc) {
    	ProfileWhen fragment = new ProfileWhen();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 2);
        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);
        fragment.setArguments(args);
        return fragment;
    }
	
    /**
     * Used by ProfileWhat's Next handler, with PAGE_TYPE MIDDLE_PAGE.
     */
    public static ProfileWhen newInstance(String title, String desc) {
    	ProfileWhen fragment = new ProfileWhen();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 2);
        args.putInt(PAGE_TYPE, MIDDLE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);
        fragment.setArguments(args);
        return fragment;
    }
	
	
    public ProfileWhen() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so the base class's onCreate does not see this tag.
        TAG="Intro Times";
        
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.introbg_timetriggers);
        
        // Loaded through DbManager.getInstance(), where the other pages use the base class's
        // mDBManager.
        ArrayList<TimeTrigger> times = (ArrayList<TimeTrigger>) DbManager.getInstance().getAllTimeTriggers();
        
		
        View checkContent = inflater.inflate(R.layout.profile_when_content, container, false); 
        GridView customList = (GridView)checkContent.findViewById(R.id.check_box_list);
		// The last argument, 2, matches this page's PAGE_NUMBER.
		customList.setAdapter(CheckListAdapter.newInstance(getActivity(), rootView.getId(), times, 2));
		checkContent.setBackgroundResource(R.color.transparent);
		
		FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.content_container);
		frame.addView(checkContent);
		
		MainActivity mainActivity = (MainActivity) getActivity(); 
		Tracker t = mainActivity.getAppTracker();
		String category = getResources().getString(R.string.screenCategoryAnalytics);
		String action = getResources().getString(R.string.viewedActionAnalytics); 
		// Sent each time the view is created, including when the page comes back from the back
		// stack.
		Common.trackEvent(mainActivity.mFirebaseAnalytics, t, category, action, "Intro Times");
        
        return rootView;
    }
    
  	@Override
  	void handle(int id) {
  		// With no text box there is no save step, so validity is checked straight away.
  		if (id == R.id.next) {   
  			if(!isValid()){
  				showNoSelectionDiag();
  			} else {
  		        FragmentTransaction transaction = getFragmentManager()
  		                .beginTransaction();
  		        // "intro4" is both the fragment tag and the back-stack name.
  		        transaction.replace(R.id.content_container, ProfileHow.newInstance(getResources().getString(R.string.intro_title_four),getResources().getString(R.string.intro_desc_four)), "intro4");
  		        transaction.addToBackStack("intro4");
  		        transaction.commit();
  			}
  		} else if (id == R.id.previous) {
  			// Previous hands the press to the activity's onBackPressed.
  			getActivity().onBackPressed();
  		} 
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
        
        // Runs after the listener check, so if the listener cast fails, that exception is thrown
        // first; a non-MainActivity host also throws here.
        mCallback = (MainActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
	public boolean isValid() {
		// Counts every time trigger on the current profile.
		return (DbManager.getInstance().getProfile().getTimeTriggers().size() > 0);
	}

	@Override
	public void showNoSelectionDiag() {
		NoSelectionDialog dialog = NoSelectionDialog.newInstance("You must select at least one time trigger before continuing.");
        dialog.show(getFragmentManager(), "dialog");		
	}
	
	 @Override
	 public void onDestroyView() {
		 MainActivity mainActivity = (MainActivity) getActivity(); 
		 // The tracker comes from mCallback, while the Firebase instance comes from the current
		 // activity; when the tracker is null the whole event is skipped, Firebase included.
		 Tracker t = mCallback.getAppTracker();
		 if(t != null){
			 String category = getResources().getString(R.string.profileCategoryAnalytics);
			 String action = getResources().getString(R.string.myTimeTriggersActionAnalytics);
			 // This runs whenever the view is destroyed, for example when Next replaces the page
			 // or Back pops it, so the label can be sent more than once.
			 ArrayList<TimeTrigger> triggersLst = new ArrayList<TimeTrigger>(DbManager.getInstance().getProfile().getTimeTriggers());
			 String list = listToCommaDelimitString(triggersLst);
			 Common.trackEvent(mainActivity.mFirebaseAnalytics, t, category, action, list);
		 }
		 // The base class's teardown runs only after the report.
		 super.onDestroyView();
	 }

    
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
