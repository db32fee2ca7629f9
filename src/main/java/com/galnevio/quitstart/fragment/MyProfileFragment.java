/*
 * Builds the My Profile screen: a white top row showing the user's age, with a saved profile photo
 * when one exists, above a ListView of five summary rows for quit date, time triggers, triggers,
 * reasons to quit and rewards, each read from DbManager's profile. Each row's sentence is built
 * from a template holding the "_:" marker, which injectContentWithStyle replaces with profile data
 * coloured blue and underlined. Clicking the top row or a list row runs a ProfileItemHandler,
 * which passes the matching editing fragment and a tag to the host activity through
 * ProfileFragmentInteractionListener. The host is cast to MainActivity throughout and must also
 * implement MoreScreenCallback and ProfileFragmentInteractionListener, or onAttach throws.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.interfaces.IntroDataInterface;
import com.galnevio.quitstart.interfaces.MoreScreenCallback;
import com.galnevio.quitstart.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyProfileFragment extends BaseFragment
{
	/**
	 * Holds the five profile summary rows; created in addListItems and added to the root view
	 * below the top row.
	 */
	private ListView mListView;	
	/**
	 * Age row, inflated from the same layout the adapter uses for list rows, and kept as a field
	 * so its click listener can be replaced later.
	 */
	RelativeLayout mTopRow;
	private View rootView;	
	/**
	 * Set from the host activity in onAttach.
	 */
	private MoreScreenCallback mCallbacks;	
	
	
	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	private ProfileFragmentInteractionListener mListener;
	/**
	 * Six listener slots; index 5 holds the age row's handler, which onCreateView assigns.
	 */
	private View.OnClickListener [] mClickListeners;
	
	/**
	 * Factory for notification launches: the flag it stores makes onCreate show the header image
	 * and put the tab bar on the quit-kit tab.
	 */
	public static MyProfileFragment newInstanceFromNotice() {
		MyProfileFragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(LAUNCH_FROM_NOTIFICATION, true);
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// TAG is the inherited field that ProfileItemHandler.onClick logs under.
		TAG = "My Profile";
		// Must exist before onCreateView stores the age handler in slot 5.
		mClickListeners = new View.OnClickListener[6];
		// Only instances flagged by newInstanceFromNotice run this block; plain instances leave
		// the header and tab bar as they are.
		if (getArguments() != null && getArguments().getBoolean(LAUNCH_FROM_NOTIFICATION, false)) {
			Header header = (Header)getFragmentManager().findFragmentById(R.id.header_fragment);
        	header.showImage();
        	
        	// With no tab bar fragment yet, one is created with the quit-kit tab preselected and
        	// registered with the activity before the transaction commits; otherwise the existing
        	// bar just switches to that tab.
        	if(((MainActivity)getActivity()).getTabBarFragment() == null){
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                NavigationTabFragment navTabFrag = new NavigationTabFragment();
                Bundle tabArgs = new Bundle();
                tabArgs.putInt(NavigationTabFragment.CURRENT_SELECTED_POSITION, NavigationTabFragment.TAB_QUIT_KIT);
                navTabFrag.setArguments(tabArgs);
                ((MainActivity)getActivity()).setTabBarFragment(navTabFrag);
                transaction.replace(R.id.navigation_tab_bar_container, navTabFrag, NavigationTabFragment.TAG);
                transaction.commit();
			} else {
				((MainActivity)getActivity()).selectTab(NavigationTabFragment.TAB_QUIT_KIT);
			}
		}
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{				
		rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
		
		((MainActivity)getActivity()).setViewingSecondLayerScreen(true);
		// "show_back" defaults to true, so the back button is hidden only when the arguments
		// explicitly pass false; with no arguments it is shown.
		if(getArguments() != null){
        	if(!getArguments().getBoolean("show_back", true)) {
        		((MainActivity)getActivity()).hideBackButton();
        	} else {
        		((MainActivity)getActivity()).showBackButton();
        	}
        } else {
        	((MainActivity)getActivity()).showBackButton();
        }  
		
		// Inflated without a parent, so the layout params are set explicitly below.
		mTopRow = (RelativeLayout)inflater.inflate(R.layout.profile_listview_component, null, false);
		mTopRow .setBackgroundColor(Color.WHITE);
		((ImageView)mTopRow.findViewById(R.id.img)).setImageResource(R.drawable.profilecardnoplus);	
		TextView text = (TextView)mTopRow.findViewById(R.id.desc);
		text.setTextColor(getResources().getColor(R.color.medium_blue));
		text.setText("Age: " + DbManager.getInstance().getProfile().getAge());
		text.setTypeface(null, Typeface.BOLD);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// Height is 60 dp: 60 multiplied by the density. At a density of 1.5 this gives 90 px, and
		// at 3.0 it gives 180 px.
		mTopRow .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				(int)(60*getResources().getDisplayMetrics().density)));
		// The assignment inside the call both stores the handler in slot 5 and attaches it to the
		// row.
		mTopRow .setOnClickListener(mClickListeners[5] = new ProfileItemHandler(ProfileSelection.AGE));
		SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // A saved photo, kept as a Base64 string in the activity's private preferences, replaces
        // the default card image; it is decoded to bytes, then to a bitmap, and cropped round to
        // the placeholder drawable's intrinsic width.
        if (pref.contains(Constants.PROFILE_IMG)){
        	final byte[] bitMapData = Base64.decode(pref.getString(Constants.PROFILE_IMG, "").getBytes(), Base64.DEFAULT);
        	 ((ImageView)mTopRow.findViewById(R.id.img)).setImageBitmap(
        			 RoundedImageView.getCroppedBitmap(
        			 BitmapFactory.decodeByteArray(bitMapData, 0, bitMapData.length),
        			 getResources().getDrawable(R.drawable.profilepicholder).getIntrinsicWidth()));
        }
		
		((ViewGroup)rootView).addView(mTopRow);
		
		
		// Added after the top row, so the list appears below it in the root layout.
		addListItems((ViewGroup)rootView);
		MainActivity activity = (MainActivity)getActivity();
		Tracker tracker = activity.getAppTracker();
		// Logs a screen-view analytics event labelled "My Profile" each time the view is built.
		Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
				getResources().getString(R.string.viewedActionAnalytics) , "My Profile");
		return rootView;
	
	}

	@Override
	public void onResume(){		
		super.onResume();
		setHeaderTitle("My Profile");
		// Repeats the back-button rule from onCreateView so the button state is set again whenever
		// this fragment resumes, including a return from a screen opened on top of it.
		if(getArguments() != null){
        	if(!getArguments().getBoolean("show_back", true)) {
        		((MainActivity)getActivity()).hideBackButton();
        	} else {
        		((MainActivity)getActivity()).showBackButton();
        	}
        } else {
        	((MainActivity)getActivity()).showBackButton();
        } 
	}	
	
	/**
	 * Builds one ListViewItemData per index 0 to 4, mapped to quit date, time triggers, triggers,
	 * motivators and rewards, each with an icon, a styled sentence and this fragment as callback,
	 * then adds the ListView to viewGroup.
	 */
	private void addListItems(ViewGroup viewGroup){
		mListView = new ListView(getActivity());		
		ArrayList<ListViewItemData> data = new ArrayList<ListViewItemData>();
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.medium_blue));
		UnderlineSpan us = new UnderlineSpan();
		TextPaint tp = new TextPaint();
		tp.setStyle(Paint.Style.STROKE);
		tp.setStrokeWidth(3);
		us.updateDrawState(tp);
		// The same two span instances, blue colour and underline, are applied to the inserted text
		// of all five rows.
		CharacterStyle [] styles = {fcs , us};
		
		for (int i =0 ; i < 5; i++){			
			int imgId = -1;
			String content = "";
			String replacementText="";
			ListViewItemData item = new ListViewItemData();
			
			switch(i){
				case 0:
					long quitDateTime = DbManager.getInstance().getProfile().getQuitDate();
					// -1 means no quit date is set; this message has no "_:" marker, so
					// injectContentWithStyle returns it unstyled.
					if (quitDateTime == -1){
						content = "Although you didn't set a quit date, we can still help! Visit Home to get on-demand information. And go to My Profile when you're ready to set a quit date.";						
					}					
					else {
						// A future quit date is formatted by Common.getFormattedDate after a
						// resource string; a past or current one uses a full month name, two-digit
						// day and four-digit year.
						if (quitDateTime > System.currentTimeMillis()){
							String msg = getResources().getString(R.string.myprofile_future_quitday);
							content = msg  + " _:";	
							replacementText = Common.getFormattedDate(quitDateTime);
						}
						else {
							content = "Congrats on starting your quit journey already. Your quit day was";
							content += " _:."; 
							SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");							
							replacementText = sdf.format(new Date(DbManager.getInstance().getProfile().getQuitDate()));
						}						
					}
					item.type = ProfileSelection.QUIT_DATE;
					imgId = R.drawable.quitdate;
					break;
				case 1:
					// Each list case joins the profile entries with listToCommaDelimitString and
					// wraps the "_:" marker in fixed sentence text.
					replacementText = listToCommaDelimitString(new ArrayList<IntroDataInterface>(DbManager.getInstance().getProfile().getTimeTriggers()));
					content = "Looks like you mostly smoke during";
					content += " _:";
					content += ". Don't worry we'll help you during those times when you need it the most.";					
					item.type = ProfileSelection.TIMETRIGGER;
					imgId = R.drawable.timetriggers;
					break;
				case 2:
					replacementText = listToCommaDelimitString(new ArrayList<IntroDataInterface>(DbManager.getInstance().getProfile().getTriggers()));
					content = "You've identified";
					content += " _:";
					content += " as triggers that make you crave a cigarette. We have lots of tips to help with triggers and getting through cravings.";
					item.type = ProfileSelection.TRIGGER;
					imgId = R.drawable.triggers;
					break;
				case 3:
					replacementText = listToCommaDelimitString(new ArrayList<IntroDataInterface>(DbManager.getInstance().getProfile().getReasonsToQuit()));
					content = "You're going to use";
					content += " _:";
					content += " as motivation to quit smoking. Repeat these reasons out loud when a craving hits.";
					item.type = ProfileSelection.MOTIVATOR;
					imgId = R.drawable.motivations;
					break;
				case 4:
					replacementText = listToCommaDelimitString(new ArrayList<IntroDataInterface>(DbManager.getInstance().getProfile().getRewards()));
					content = "You're going to reward yourself for staying smokefree with";
					content += " _:";
					content += ".";
					item.type = ProfileSelection.REWARD;
					imgId = R.drawable.rewards;
					break;
				// Never reached, since the loop only runs indexes 0 to 4.
				default:
					break;
			}			
			item.imgId = imgId;	
				
			// Swaps the marker for the joined text and styles just that part; the callback lets
			// the adapter build each row's click handler from this fragment.
			item.detail = injectContentWithStyle(content, "_:", replacementText, styles);
			item.callback = this;
			data.add(item);
		}
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// getView below inflates profile_listview_component itself, so rows take their layout from
		// there rather than from this id.
		ProfileListViewAdapter adapter = new ProfileListViewAdapter(getActivity(), mListView.getId(), data);
		mListView.setAdapter(adapter);
		
		viewGroup.addView(mListView);		
	}
		
	/**
	 * Joins details in English list form: none gives "", one gives "A", two give "A and B", and
	 * three give "A, B, and C", since the loop appends "A, ", then "B, ", then "and C".
	 */
	private String listToCommaDelimitString(List <IntroDataInterface> data){
		String msg="";
		if (data.size() == 1)
			msg += data.get(0).getDetail();
		else if (data.size() == 2)
			msg += data.get(0).getDetail() + " and " + data.get(1).getDetail();
		else {			
			for (int i = 0; i < data.size(); i++){
				if (i == data.size()-1)
					msg += "and " + data.get(i).getDetail(); 
				else
					msg += data.get(i).getDetail() + ", ";
			}
		}
		return msg;
	}
	
	/**
	 * Replaces every occurrence of old but styles only where the first one was, from its index to
	 * that index plus the replacement's length; for example source "X _:." with replacement
	 * "Monday" gives start 2 and end 8, covering "Monday". The source comes back unchanged and
	 * unstyled when old is absent.
	 */
	private CharSequence injectContentWithStyle(String source, String old, String replacement, CharacterStyle[] styles){
		if (source.indexOf(old) == -1){
			return source;
		}
		else {
			int start = source.indexOf(old);			
			source = source.replace(old, replacement);
			int end = start + replacement.length();
			SpannableStringBuilder ssb = new SpannableStringBuilder(source);
			for (CharacterStyle style : styles)
				ssb.setSpan(style, start, end, 0);
			return ssb;
		}
		
	}
	
	//This class is a wrapper class around data that is displayed on the screen.
	//The intent of this class is to facilitate the creation of a custom view.
	public class ListViewItemData{
		private CharSequence detail;
		private int imgId;
		private ProfileSelection type;
		/**
		 * The fragment whose newProfileItemHandlerInstance the adapter calls for this row.
		 */
		private MyProfileFragment callback;
		
		public ProfileSelection getType(){
			return type;
		}
		public CharSequence getDetail(){
			return detail;
		}
		public int getImgId(){
			return imgId;
		}
		public MyProfileFragment getCallback(){
			return callback;
		}
	}
	
	/**
	 * Renders each ListViewItemData into a recycled profile_listview_component row and attaches
	 * its click handler.
	 */
	public class ProfileListViewAdapter extends ArrayAdapter<ListViewItemData>{
		
		 private Context mContext;
		 private ArrayList<ListViewItemData> mData;
		 
		 public ProfileListViewAdapter(Context context, int viewId, ArrayList<ListViewItemData> data){
			 super(context, viewId, data);
			 mContext = context;
			 mData = data;
		 }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and cache their icon and text views in a Holder tag;
            // recycled rows reuse that Holder instead of looking the views up again.
            View row = convertView;
            Holder holder = null;

            if (row == null) {
                 holder = new Holder();
                 LayoutInflater inflater = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                 row = inflater.inflate(R.layout.profile_listview_component, parent, false);                
                
                 holder.listIcon = (ImageView)row.findViewById(R.id.img);
                 holder.listDetail = (TextView)row.findViewById(R.id.desc);
                 row.setTag(holder);
            } 
            else {
            	 holder = (Holder)row.getTag();
            }
            // Positions outside the data are returned without binding.
            if (mData != null && position < mData.size()){
            	ListViewItemData item = mData.get(position);
            	holder.listIcon.setImageResource(item.getImgId());
                holder.listDetail.setText(item.getDetail());
                // A new handler is attached on every bind because a recycled row may now show a
                // different item type.
                row.setOnClickListener(item.getCallback().newProfileItemHandlerInstance(item.getType()));
            }
            return row;
        }
		
		private class Holder {
            private TextView listDetail;
            private ImageView listIcon;
       }		 
	}
	
	/**
	 * Casts the host to both callback interfaces and rethrows ClassCastException with a message
	 * when either is missing.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (MoreScreenCallback) activity;
            mListener = (ProfileFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        
    }
	
	@Override
    public void onDetach() {
        // Hides the back button on the way out and drops the listener reference.
        super.onDetach();
        ((MainActivity)getActivity()).hideBackButton();
        mListener = null;
    }
	
	/**
	 * Implemented by the host activity, which receives the fragment to show and the tag to use for
	 * it.
	 */
	public interface ProfileFragmentInteractionListener{
		public void profileItemSelected(Fragment frag, String tag);
	}
	
	/**
	 * Gives the adapter a handler bound to this fragment instance, since ProfileItemHandler is an
	 * inner class with a private constructor.
	 */
	public ProfileItemHandler newProfileItemHandlerInstance(ProfileSelection sel){
		return this.new ProfileItemHandler(sel);
	}
	public class ProfileItemHandler implements View.OnClickListener
	{
		private ProfileSelection profSelection;
		private ProfileItemHandler(ProfileSelection selection){
			profSelection = selection;
		}
		@Override
		public void onClick(View view) {
			Log.d(TAG, "entered list onClick!");
			// The host activity is looked up at click time instead of reading mListener.
			ProfileFragmentInteractionListener act = (ProfileFragmentInteractionListener)getActivity();
	        // Each selection builds its profile screen from a title and description string pair
	        // and passes it with a fixed tag; AGE passes empty title and description.
	        switch(profSelection){
		        case QUIT_DATE: 
		        	act.profileItemSelected(ProfileQuit.newBaseInstance(getResources().getString(R.string.intro_title_five),
							getResources().getString(R.string.intro_desc_five)), "profile_quitdate");
		        	break;
		        case TIMETRIGGER: 
		        	act.profileItemSelected(ProfileWhen.newBaseInstance(getResources().getString(R.string.intro_title_three),
							getResources().getString(R.string.intro_desc_three)), "profile_timetrriggers");
		        	break;
		        case TRIGGER: 
		        	act.profileItemSelected(ProfileWhat.newBaseInstance(getResources().getString(R.string.intro_title_two),
							getResources().getString(R.string.intro_desc_two)), "profile_triggers");
		        	break;
		        case MOTIVATOR: 
		        	act.profileItemSelected(ProfileWhy.newBaseInstance(getResources().getString(R.string.intro_title_one),
							getResources().getString(R.string.intro_desc_one)), "profile_motivators");
		        	break;
		        case REWARD: 
		        	act.profileItemSelected(ProfileHow.newBaseInstance(getResources().getString(R.string.intro_title_four),
							getResources().getString(R.string.intro_desc_four)), "profile_reward");
		        	break;
		        case AGE:
		        	act.profileItemSelected(ProfileDone.newBaseInstance("", ""), "profile_age");
		        	break;
				default:
					break;        
	        }
			
		}
	}
	
	private void disableAll(){
		ListAdapter data = mListView.getAdapter();
		for (int i = 0; i < data.getCount(); i++){
			data.getView(i, null, null).setOnClickListener(null);
		}
		mTopRow.setOnClickListener(null);
	}
	
	private void enableAll(){
		ListAdapter data = mListView.getAdapter();
		for (int i = 0; i < data.getCount(); i++){
			data.getView(i, null, null).setOnClickListener(mClickListeners[i]);
		}
		mTopRow.setOnClickListener(mClickListeners[5]);
	}	
	
	/**
	 * Identifies which profile editing screen a row or the top row opens.
	 */
	private enum ProfileSelection { 
		TRIGGER,
		TIMETRIGGER,
		MOTIVATOR,		
		REWARD,		
		QUIT_DATE,
		AGE
	}
}
