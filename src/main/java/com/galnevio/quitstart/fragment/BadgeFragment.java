/*
 * Shows the user's badges as a sectioned grid list and opens a detail dialog when one is tapped.
 * onCreateView fetches the badge lists, keyed by section, from the shared DbManager and hands them
 * to a BadgeGridAdapter, which calls back into badgeSelected. When the fragment is created through
 * newInstanceFromNotice, onCreate also makes sure the tab bar exists and points at the More tab.
 * Each time the view is built, a "My Badges" viewed event is logged.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.BadgeGridAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dialog.BadgeDialog;
import com.galnevio.quitstart.interfaces.MoreScreenCallback;

import java.util.HashMap;
import java.util.List;

public class BadgeFragment extends BaseFragment implements BadgeGridAdapter.AdapterInterface {

	public static final String FRAGMENT_TAG = "BadgesFragment";
	private Header mHeaderFragment;
	private DbManager mDbManager;
	private MoreScreenCallback mCallbacks;
	LinearLayout mContainer;

	@Override
	public void badgeSelected(Badge badge) {
		// The grid adapter calls this for each tapped badge; each call builds a fresh dialog for
		// that badge and shows it under the tag badge_popover.
		BadgeDialog badgeDialog = BadgeDialog.newInstance(badge);
		badgeDialog.show(getFragmentManager(), "badge_popover");
	}

	public interface ActionbarCallback {
		public void setupActionBar(String title);
	}

	public static Fragment newInstance() {
		return new BadgeFragment();
	}

	/**
	 * Sets the notification flag that onCreate reads; newInstance leaves the arguments unset, so
	 * onCreate skips the tab setup for fragments made that way.
	 */
	public static BadgeFragment newInstanceFromNotice() {
		Bundle args = new Bundle();
		args.putBoolean(LAUNCH_FROM_NOTIFICATION, true);
		BadgeFragment fragment = new BadgeFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseFragment.onResume sends this value as the analytics screen name.
		TAG = "Badges";
		MainActivity mainActivity = (MainActivity)getActivity();
		Bundle args = getArguments();
		if (null != args) {
			// Takes the same steps as BaseFragment.createFromNotification(TAB_MORE): it shows the
			// header image, then either builds a tab bar preselected on More and registers it with
			// the activity, or selects More on the existing bar.
			if (args.getBoolean(LAUNCH_FROM_NOTIFICATION, false)) {
				((Header)getFragmentManager()
						.findFragmentById(R.id.header_fragment)).showImage();
				if(null == mainActivity.getTabBarFragment()) {

					FragmentManager fm = getActivity().getFragmentManager();
					FragmentTransaction fragmentTransaction = fm
							.beginTransaction();

					NavigationTabFragment navigationTabFragment = new NavigationTabFragment();
					Bundle tabArgs = new Bundle();
					tabArgs.putInt(NavigationTabFragment.CURRENT_SELECTED_POSITION, NavigationTabFragment.TAB_MORE);
					navigationTabFragment.setArguments(tabArgs);
					mainActivity.setTabBarFragment(navigationTabFragment);
					fragmentTransaction.replace(R.id.navigation_tab_bar_container,
							navigationTabFragment, NavigationTabFragment.TAG);
					fragmentTransaction.commit();
				} else {
					mainActivity.selectTab(NavigationTabFragment.TAB_MORE);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_badges, container, false);
		mDbManager = DbManager.getInstance();
		
		HashMap<String,List<Badge>> badgesHashMap = mDbManager.getBadgesHashMap();
		
		ListView listView = (ListView)rootView.findViewById(R.id.sectionedGrid_list);
		// The adapter gets the row layout with its header and item-holder ids, plus the badge map
		// as DbManager returned it; tapped badges come back through badgeSelected because this
		// fragment is passed in as the listener.
		BadgeGridAdapter gridAdapter = new BadgeGridAdapter(getActivity(),this,inflater,
															 R.layout.row_badge,R.id.badge_row_header,
															 R.id.badgeRow_itemHolder,1,badgesHashMap);
		listView.setDividerHeight(-5);
		listView.setAdapter(gridAdapter);
		//set tracking
		MainActivity activity = (MainActivity) getActivity();
		Tracker t = activity.getAppTracker();
		Common.trackEvent(
                activity.mFirebaseAnalytics,
                t,
                this.getResources().getString(R.string.screenCategoryAnalytics),
                this.getResources().getString(R.string.viewedActionAnalytics), "My Badges");
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// super.onAttach first requires NavCallbacks, and this cast then requires
		// MoreScreenCallback, so the hosting activity must implement both; this field is separate
		// from BaseFragment's mCallbacks of the same name.
		try {
			mCallbacks = (MoreScreenCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement MoreScreenCallback");
		}
	}
}
