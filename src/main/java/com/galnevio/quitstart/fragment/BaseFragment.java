/*
 * Common base for the app's screen fragments: it binds the host activity as NavCallbacks while
 * attached, sends an analytics screen view on every resume, and offers helpers that call into
 * MainActivity. Subclasses set TAG, which becomes the screen name, and can call
 * createFromNotification when they were opened with the LAUNCH_FROM_NOTIFICATION argument.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.Application;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.interfaces.NavCallbacks;

public class BaseFragment extends Fragment {
	/**
	 * Stays null unless a subclass assigns it; getAnalyticsTag returns it as the screen name.
	 */
	public String TAG = null;
	static final String LAUNCH_FROM_NOTIFICATION = "launchFromNotification";
	protected NavCallbacks mCallbacks;
	protected View rootView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavCallbacks.");
		}
	}

	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	public void grayOut() {
		// Before onCreateView has set rootView, the call does nothing.
		if (null != rootView) {
			rootView.setBackgroundResource(R.color.transparent_black);
		}
	}
	/**
	 * Does nothing unless the arguments carry LAUNCH_FROM_NOTIFICATION set to true. In that case
	 * it builds a tab bar preselected on screenNumber only when the activity has none, and
	 * otherwise selects that tab on the existing bar. It also needs a Header fragment under
	 * header_fragment in the activity's layout.
	 */
	public void createFromNotification(int screenNumber){
		MainActivity mainActivity = (MainActivity)getActivity();
		Bundle args = getArguments();
		if(null != args) {
			if(args.getBoolean(LAUNCH_FROM_NOTIFICATION, false)) {
				((Header)getFragmentManager().findFragmentById(R.id.header_fragment)).showImage();
				if(null == mainActivity.getTabBarFragment()) {
					FragmentManager fm = getActivity().getFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					NavigationTabFragment navigationTabFragment = new NavigationTabFragment();
					Bundle tabArgs = new Bundle();
					tabArgs.putInt(NavigationTabFragment.CURRENT_SELECTED_POSITION, screenNumber);
					navigationTabFragment.setArguments(tabArgs);
					mainActivity.setTabBarFragment(navigationTabFragment);
					fragmentTransaction.replace(R.id.navigation_tab_bar_container,
							navigationTabFragment, NavigationTabFragment.TAG);
					fragmentTransaction.commit();
				} else {
					mainActivity.selectTab(screenNumber);
				}
			}
		}
	}

	protected void showHeaderImage(){
		// Both header helpers do nothing while the fragment is detached.
		if(getActivity() != null) {
			((MainActivity)getActivity()).showHeaderImage();
		}
	}

	protected void setHeaderTitle(String title){
		if(getActivity() != null) {
			((MainActivity)getActivity()).setHeaderTitle(title);
		}
	}

	public String getAnalyticsTag() {
		return TAG;
	}

	@Override
	public void onResume() {
		super.onResume();
		android.content.SharedPreferences settings = getActivity().getPreferences(android.content.Context.MODE_PRIVATE);
		Application application = (Application) getActivity().getApplication();
		Tracker mTracker = application.getTracker(Application.TrackerName.APP_TRACKER);
		// If the Application returns no tracker, no screen view is sent.
		if(mTracker != null) {
			mTracker.setScreenName(getAnalyticsTag());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
}
