/*
 * Shows the first intro page, where the user picks reasons to quit from a checkbox grid and may
 * type more, comma separated, into a text box. onCreateView loads every reason through the base
 * class's mDBManager, feeds that list to the grid adapter and to splitCustomContent for the text
 * box, and reports a screen view. On Next, updateCustomContent deletes the entries getmDaos
 * returns, stores each typed piece as a custom reason on the current profile and reports the
 * profile's reasons. handle then pushes ProfileWhat onto the back stack if the profile has any
 * reason, or shows a dialog; only Next is handled.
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
import com.galnevio.quitstart.dal.model.ReasonToQuit;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.interfaces.IntroDataInterface;
import com.galnevio.quitstart.interfaces.ProfileScreenCustom;

import java.util.ArrayList;
import java.util.List;

public class ProfileWhy extends IntroBaseFragment implements ProfileScreenCustom {

	/**
	 * Set in onCreate; updateCustomContent sends its analytics event only when this is non-null.
	 */
	private MainActivity mCallback;
	private OnFragmentInteractionListener mListener;
	private EditText mCustomContent;
	/**
	 * Overwritten in updateCustomContent with what getmDaos returns, and each of those rows is
	 * then deleted by id.
	 */
	private ArrayList<ReasonToQuit> mUserReasons;
	private String mStringofUserReasons;
	private boolean valid = false;

    private View rootView;
    
    /**
     * Same as newInstance except that page_type is 3 instead of 0. Both use page_number 0.
     */
    public static ProfileWhy newBaseInstance(String title, String desc) {
    	ProfileWhy fragment = new ProfileWhy();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 0);
        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);
        fragment.setArguments(args);
        return fragment;
    }
	
    /**
     * Gives PAGE_TYPE FIRST_PAGE and the same PAGE_NUMBER 0 as newBaseInstance.
     */
    public static ProfileWhy newInstance(String title, String desc) {
    	ProfileWhy fragment = new ProfileWhy();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 0);
        args.putInt(PAGE_TYPE, FIRST_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);
        fragment.setArguments(args);
        return fragment;
    }
	
    public ProfileWhy() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is assigned after super.onCreate, so the base class's onCreate runs without this
        // value.
        TAG="Intro Reasons";
        mCallback = (MainActivity) getActivity();
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        
        rootView.setBackgroundResource(R.drawable.introbg_1);
        
        View checkContent = inflater.inflate(R.layout.profile_why_content, container, false);  
        checkContent.setBackgroundResource(R.color.transparent);
        mCustomContent = (EditText) checkContent.findViewById(R.id.motivators); 
        
		mUserReasons = new ArrayList<ReasonToQuit>();
		mStringofUserReasons = "";
		// This one list feeds both the text box and the grid adapter.
		ArrayList<ReasonToQuit> defReasons = (ArrayList<ReasonToQuit>) mDBManager.getAllReasonsToQuit();
		mStringofUserReasons = splitCustomContent(defReasons);
		// Filled once per view, so text typed but not yet saved outlives a pause and resume.
		mCustomContent.setText(mStringofUserReasons);
		
		GridView customList = (GridView)checkContent.findViewById(R.id.check_box_list);
		// The last argument, 0, matches this page's PAGE_NUMBER.
		customList.setAdapter(CheckListAdapter.newInstance(getActivity(), rootView.getId(), defReasons, 0));
		
 
		FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.content_container);
		frame.addView(checkContent);
		
		MainActivity mainActivity = (MainActivity) getActivity(); 
		Tracker t = mainActivity.getAppTracker();
		String category = getResources().getString(R.string.screenCategoryAnalytics);
		String action = getResources().getString(R.string.viewedActionAnalytics); 
		// Sent each time the view is created, including when the page comes back from the back
		// stack.
		Common.trackEvent(mainActivity.mFirebaseAnalytics, t, category, action, "Intro Reasons"); 
		
        return rootView;
    }
    
    @Override
	public boolean isValid() {
		// Counts every reason on the current profile, with no filter on the custom flag.
		return (DbManager.getInstance().getProfile().getReasonsToQuit().size() > 0);
	}
    
	@Override
	void handle(int id) {
		// Only Next is handled; any other id, Previous included, is ignored.
		if (id == R.id.next) {   
			if(updateCustomContent()){
		        
		        FragmentTransaction transaction = getFragmentManager()
		                .beginTransaction();
		        // "intro2" is both the fragment tag and the back-stack name, so Previous on
		        // ProfileWhat returns here.
		        transaction.replace(R.id.content_container, ProfileWhat.newInstance(getResources().getString(R.string.intro_title_two),getResources().getString(R.string.intro_desc_two)), "intro2");
		        transaction.addToBackStack("intro2");
		        transaction.commit();
				
			} else {
				showNoSelectionDiag();
			}  
		} 
	}
    
    @Override
    public boolean updateCustomContent(){
    	valid = false;
    	
    	// Every entry getmDaos returns is deleted before the text box is parsed, so the typed text
    	// replaces those entries instead of adding to them.
    	mUserReasons = getmDaos();
    	
    	DbManager manager = DbManager.getInstance();
    	
    	for(IntroDataInterface reason : mUserReasons){
    		manager.getHelper().getReasonToQuitDao().deleteById(reason.getId());
    	}
    	
    	String customVal = String.valueOf(mCustomContent.getText());
    	// All-blank text skips parsing, but the deletions above have already run, so validity then
    	// rests on the reasons that remain.
    	if(customVal.trim().length() > 0){
        	// Pieces are trimmed before saving, and empty or blank ones are skipped. For example,
        	// "health,, money, ," saves "health" and "money".
        	String[] custom = customVal.split(",");
        	
        	for (String str : custom) {
        		// strip leading and trailing whitespace
        		str = str.replaceAll("^\\s*|\\s*$", "");
        		if (str.length() == 0) {
        			continue;
        		}
        		ReasonToQuit reason = new ReasonToQuit();
        		reason.setDetail(str);
        		reason.setCustom(true);
        		// Each typed reason is flagged custom and linked to DbManager's current profile
        		// before it is created.
        		reason.setProfile(DbManager.getInstance().getProfile());
        		
        		
        		manager.getHelper().getReasonToQuitDao().create(reason);
        		
        	}
    	}

    	// This snapshot is taken after the typed entries are created, so the analytics label
    	// includes the text-box reasons.
    	ArrayList<ReasonToQuit> reasonsLst = new ArrayList<ReasonToQuit>(DbManager.getInstance().getProfile().getReasonsToQuit());
    	String list = listToCommaDelimitString(reasonsLst);

    	// Read after the deletions and creations, so the result reflects both.
    	boolean valid = isValid();
    	// A failed save sends no event, and no event is sent without the activity captured in
    	// onCreate.
    	if (valid && mCallback != null) {
    		MainActivity mainactivity = (MainActivity) getActivity();
    		Tracker t = mainactivity.getAppTracker();
    		String category = getResources().getString(R.string.profileCategoryAnalytics);
    		String action = getResources().getString(R.string.myReasonsToQuitActionAnalytics);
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
        // Once this is cleared, onButtonPressed becomes a no-op until the next attach.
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
	public void showNoSelectionDiag() {
		// Its wording differs from ProfileWhat's dialog because it asks for a motivator.
		NoSelectionDialog dialog = NoSelectionDialog.newInstance("You must either select a motivator or add your own before continuing");
        dialog.show(getFragmentManager(), "dialog");
	}

    

}
