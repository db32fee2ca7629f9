/*
 * Shows the intro page where the user picks smoking triggers from a checkbox grid and may type
 * more, comma separated, into a text box. onCreateView loads every trigger through the base
 * class's mDBManager, gives that list to both the grid adapter and splitCustomContent for the text
 * box, and reports a screen view. On Next, handle calls updateCustomContent, which deletes the
 * entries getmDaos returns, saves each typed piece as a custom trigger on the current profile and
 * reports the profile's triggers. If the profile then has at least one trigger, ProfileWhen is
 * pushed onto the back stack; otherwise a dialog asks for a selection.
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
import com.galnevio.quitstart.dal.model.Trigger;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.interfaces.ProfileScreenCustom;

import java.util.ArrayList;
import java.util.List;

public class ProfileWhat extends IntroBaseFragment implements ProfileScreenCustom {


	/**
	 * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
	 * is detached.
	 */
	private OnFragmentInteractionListener mListener;
	private EditText mCustomContent;
	/**
	 * Overwritten in updateCustomContent with what getmDaos returns, and each of those rows is
	 * then deleted by id.
	 */
	private ArrayList<Trigger> mTriggers;
	private String mStringofUserTriggers;
	private boolean valid = false;
	/**
	 * Taken from the activity in onCreate; updateCustomContent sends its analytics event only when
	 * this is non-null.
	 */
	private MainActivity mCallback;


    private View rootView;

    /**
     * Gives PAGE_NUMBER 1 and PAGE_TYPE BASE_PAGE; it differs from newInstance only in the page
     * type.
     */
    public static ProfileWhat newBaseInstance(String title, String desc) {
    	ProfileWhat fragment = new ProfileWhat();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 1);
        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);
        fragment.setArguments(args);
        return fragment;
    }
	
    /**
     * Used by ProfileWhy's Next handler, with PAGE_TYPE MIDDLE_PAGE.
     */
    public static ProfileWhat newInstance(String title, String desc) {
    	ProfileWhat fragment = new ProfileWhat();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 1);
        args.putInt(PAGE_TYPE, MIDDLE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);
        fragment.setArguments(args);
        return fragment;
    }
	
	
    public ProfileWhat() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// TAG is assigned before super.onCreate, so it already holds this value while the base
    	// class's onCreate runs.
    	TAG="Intro Triggers";
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mCallback = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must contain the content_container frame that checkContent is added to
        // further down.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        
        rootView.setBackgroundResource(R.drawable.introbg_triggers);
    
		View checkContent = inflater.inflate(R.layout.profile_what_content, container, false);  
		checkContent.setBackgroundResource(R.color.transparent);
		mCustomContent = (EditText) checkContent.findViewById(R.id.motivators); 

		
		mTriggers = new ArrayList<Trigger>();
		mStringofUserTriggers = "";
		// This one list feeds both the text box and the grid adapter.
		ArrayList<Trigger> triggers = (ArrayList<Trigger>) mDBManager.getAllTriggers();
		mStringofUserTriggers = splitCustomContent(triggers);
		// Filled once per view, so text typed but not yet saved outlives a pause and resume.
		mCustomContent.setText(mStringofUserTriggers);
		
		GridView customList = (GridView)checkContent.findViewById(R.id.check_box_list);
		
		// The last argument, 1, matches this page's PAGE_NUMBER; ProfileWhy passes 0 and
		// ProfileWhen passes 2.
		customList.setAdapter(CheckListAdapter.newInstance(getActivity(), rootView.getId(), triggers, 1));

		
		FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.content_container);
		frame.addView(checkContent);
		
		  MainActivity mainActivity = (MainActivity) getActivity(); 
		  Tracker t = mainActivity.getAppTracker();
		  String category = getResources().getString(R.string.screenCategoryAnalytics);
		  String action = getResources().getString(R.string.viewedActionAnalytics); 
		  // Sent each time the view is created, including when the page comes back from the back
		  // stack.
		  Common.trackEvent(mainActivity.mFirebaseAnalytics, t, category, action, "Intro Triggers");
        
        return rootView;
    }

  	@Override
  	void handle(int id) {
  		// Next saves first and moves on only if, after the save, the profile has at least one
  		// trigger.
  		if (id == R.id.next) {   
  			if(updateCustomContent()){
  	        
    	        FragmentTransaction transaction = getFragmentManager()
    	                .beginTransaction();
    	        // "intro3" is both the fragment tag and the back-stack name, so backing out of
    	        // ProfileWhen returns to this page.
    	        transaction.replace(R.id.content_container, ProfileWhen.newInstance(getResources().getString(R.string.intro_title_three),getResources().getString(R.string.intro_desc_three)), "intro3");
    	        transaction.addToBackStack("intro3");
    	        transaction.commit();
  				
  			} else {
  				showNoSelectionDiag();
  			}  
  		} else if (id == R.id.previous) {
  			// Previous hands the press to the activity's onBackPressed.
  			getActivity().onBackPressed();
  		} 
  	}

    
    @Override
    public boolean updateCustomContent(){
    	// Every entry getmDaos returns is deleted before the text box is parsed, so the typed text
    	// replaces those entries instead of adding to them.
    	mTriggers = getmDaos();
    	DbManager manager = DbManager.getInstance();
    	
    	for(Trigger trigger : mTriggers){
    		manager.getHelper().getTriggerDao().deleteById(trigger.getId());
    	}
 	
    	//save custom triggers
    	String customVal = String.valueOf(mCustomContent.getText());
    	// All-blank text skips parsing, but the deletions above have already run, so clearing the
    	// box removes those entries and validity then rests on the triggers that remain.
    	if(customVal.trim().length() > 0){
        	// Empty and blank pieces are skipped. For example, "coffee,, ,stress," saves "coffee"
        	// and "stress".
        	String[] custom = customVal.split(",");
        	
        	for (String str : custom) {
            	// strip leading and trailing whitespace
            	str = str.replaceAll("^\\s*|\\s*$", "");
            	if (str.length() == 0) {
            		continue;
            	}
        		Trigger trigger = new Trigger();
        		trigger.setDetail(str);
        		trigger.setCustom(true);
        		// Each typed trigger is flagged custom and linked to DbManager's current profile
        		// before it is created.
        		trigger.setProfile(DbManager.getInstance().getProfile());
  
        		manager.getHelper().getTriggerDao().create(trigger);
  
        	}
    	}
    	
    	// This snapshot is taken after the typed entries are created, so the analytics label
    	// includes the text-box triggers.
    	ArrayList<Trigger> triggersLst = new ArrayList<Trigger>(DbManager.getInstance().getProfile().getTriggers());
    	String list = listToCommaDelimitString(triggersLst);
    	// Read after the deletions and creations, so the result reflects both.
    	boolean valid = isValid();
    	// A failed save sends no event, and no event is sent without the activity captured in
    	// onCreate.
    	if (valid && mCallback != null) {
    		MainActivity mainactivity = (MainActivity) getActivity();
    		Tracker t = mainactivity.getAppTracker();
    		String category = getResources().getString(R.string.profileCategoryAnalytics);
    		String action = getResources().getString(R.string.myTriggersActionAnalytics);
    		Common.trackEvent(mainactivity.mFirebaseAnalytics, t, category, action, list);
    	}
    	// A false result makes handle show the no-selection dialog instead of navigating.
    	return valid;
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
            // The host activity must implement the listener; otherwise the failed cast is rethrown
            // with a message naming the activity.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

	@Override
	public boolean isValid() {
		// Counts every trigger on the current profile, with no filter on the custom flag.
		return (DbManager.getInstance().getProfile().getTriggers().size() > 0);
	}

	@Override
	public void showNoSelectionDiag() {
		// Its wording differs from ProfileWhy's dialog because it asks for a trigger.
		NoSelectionDialog dialog = NoSelectionDialog.newInstance("You must either select a trigger or add your own before continuing.");
        dialog.show(getFragmentManager(), "dialog");
	}



    
}
