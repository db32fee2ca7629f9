package com.galnevio.quitstart.dialog;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.fragment.AboutUsFragment;
import com.galnevio.quitstart.fragment.BadgeFragment;
import com.galnevio.quitstart.fragment.ManageNotificationsFragment;
import com.galnevio.quitstart.fragment.MessagesFragment;
import com.galnevio.quitstart.fragment.MyProfileFragment;
import com.galnevio.quitstart.fragment.NavigationTabFragment;
import com.galnevio.quitstart.fragment.QuitkitFragment;

/**
 * This dialog class serves as a menu page that provides the user with in-app navigation
 */
public class MoreDialog extends GADialogFragment {
	
	private View rootView;
	private LinearLayout aboutView;
	private LinearLayout profileView;
	private LinearLayout badgesView;
	private LinearLayout messagesView;
	private ImageView closebutton;
	private LinearLayout notificationsTimeView;
	private LinearLayout notificationsLocationsView;
	/**
	 * Set when a screen tagged more_fragment already exists as the menu opens. Each destination
	 * except Profile then pops the top back-stack entry before adding its own, so screens opened
	 * from this menu replace one another instead of piling up.
	 */
	private boolean mRemovePreviousMoreScreen;
	private TextView mMessageIcon;
	private Handler mHandler;
	private int mNumberOfUnreadMessages;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = "More List";
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_more, null);
		mRemovePreviousMoreScreen = false;
		// requestFeature must come before the window gets its content, which the dialog does only
		// after onCreateView returns. The transparent background leaves only the layout's own
		// drawing visible.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		closebutton = (ImageView) rootView.findViewById(R.id.close_button);
		aboutView = (LinearLayout) rootView.findViewById(R.id.about_layout);
		profileView = (LinearLayout) rootView.findViewById(R.id.profile_layout);
		badgesView = (LinearLayout) rootView.findViewById(R.id.badges_layout);
		notificationsTimeView = (LinearLayout) rootView
		        .findViewById(R.id.notification_time_list_layout);
		notificationsLocationsView = (LinearLayout) rootView
		        .findViewById(R.id.notification_location_list_layout);
		messagesView = (LinearLayout) rootView.findViewById(R.id.messages_layout);
		mMessageIcon = (TextView) messagesView.findViewById(R.id.mymessages);
		// The unread count is read off the main thread, and the result comes back through
		// mHandler.
		Common.sThreadFactory.newThread(getQueryForUnreadMessagesRunnable()).start();
		
		/*
		 * Check if we have an item that was not erased.
		 */
		Fragment previous = getActivity().getFragmentManager()
		        .findFragmentByTag("more_fragment");
		if (null != previous) {
			mRemovePreviousMoreScreen = true; // We will erase that below.
		}

		final MainActivity main = (MainActivity) getActivity();
		final Tracker tracker = main.getAppTracker();
		badgesView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Common.trackEvent(main.mFirebaseAnalytics,tracker, getResources().getString(R.string.buttonCategoryAnalytics),
				        getResources().getString(R.string.pressedActionAnalytics), "Badge");
				if (mRemovePreviousMoreScreen) {
					// popBackStack only queues the pop. It is queued ahead of the commit below, so
					// it runs first.
					getActivity().getFragmentManager().popBackStack();
				}
				getActivity().getFragmentManager().beginTransaction()
				        .replace(R.id.content_container, new BadgeFragment(), "more_fragment")
				        .addToBackStack("").commit();
				itemSelected();
				dismiss();
			}
		});

		aboutView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Common.trackEvent(main.mFirebaseAnalytics,tracker, getResources().getString(R.string.buttonCategoryAnalytics),
				        getResources().getString(R.string.pressedActionAnalytics), "About");
				if (mRemovePreviousMoreScreen) {
					getActivity().getFragmentManager().popBackStack();
				}
				getActivity().getFragmentManager().beginTransaction()
				        .replace(R.id.content_container, new AboutUsFragment(), "more_fragment")
				        .addToBackStack("").commit();
				itemSelected();
				dismiss();
			}
		});

		notificationsTimeView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Common.trackEvent(main.mFirebaseAnalytics,tracker, getResources().getString(R.string.buttonCategoryAnalytics),
				        getResources().getString(R.string.pressedActionAnalytics),
				        "Notifications Time");
				if (mRemovePreviousMoreScreen) {
					getActivity().getFragmentManager().popBackStack();
				}
				
				//Code for ManageNotificationsFragment - manage time notifications
				ManageNotificationsFragment fragment = new ManageNotificationsFragment();
				// The tab and the tag_type argument are set on the fragment before it is
				// committed. The location handler below differs only in tag_type.
				fragment.setTabToDisplay("list");
				Bundle arguments = new Bundle();
				arguments.putString("tag_type", "time");
				fragment.setArguments(arguments);
				getActivity().getFragmentManager().beginTransaction()
				        .replace(R.id.content_container, fragment, "more_fragment")
				        .addToBackStack("").commit();
				itemSelected();
				dismiss();
			}
		});

		notificationsLocationsView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Common.trackEvent(main.mFirebaseAnalytics,tracker, getResources().getString(R.string.buttonCategoryAnalytics),
				        getResources().getString(R.string.pressedActionAnalytics),
				        "Notifications Location");
				if (mRemovePreviousMoreScreen) {
					getActivity().getFragmentManager().popBackStack();
				}
				
				//Code for ManageNotificationsFragment - manage location notifications
				ManageNotificationsFragment fragment = new ManageNotificationsFragment();
				fragment.setTabToDisplay("list");
				Bundle arguments = new Bundle();
				arguments.putString("tag_type", "location");
				fragment.setArguments(arguments);
				getActivity().getFragmentManager().beginTransaction()
				        .replace(R.id.content_container, fragment, "more_fragment")
				        .addToBackStack("").commit();
				itemSelected();
				dismiss();
			}
		});

		profileView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Common.trackEvent(main.mFirebaseAnalytics,tracker, getResources().getString(R.string.buttonCategoryAnalytics),
				        getResources().getString(R.string.pressedActionAnalytics), "Profile");
				MainActivity fragmentActivity = (MainActivity) getActivity();
				MyProfileFragment myFragment = new MyProfileFragment();
				Bundle arguments = new Bundle();
				arguments.putBoolean("show_back", false);
				myFragment.setArguments(arguments);
				// Profile resets navigation. Quitkit is committed as the base screen with no
				// back-stack entry, and the profile goes on top with one, so Back from the profile
				// lands on Quitkit. This handler never consults mRemovePreviousMoreScreen.
				fragmentActivity.clearBackStack();
				fragmentActivity.cleanseContainer();
				getActivity().getFragmentManager().beginTransaction()
				        .replace(R.id.content_container, new QuitkitFragment()).commit();
				getActivity().getFragmentManager().beginTransaction()
				        .replace(R.id.content_container, myFragment, "more_fragment")
				        .addToBackStack("").commit();
				itemSelected();
				fragmentActivity.pushTabSelection(NavigationTabFragment.TAB_QUIT_KIT);
				dismiss();
			}
		});
		
		closebutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		messagesView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Common.trackEvent(main.mFirebaseAnalytics,tracker, getResources().getString(R.string.buttonCategoryAnalytics),
				        getResources().getString(R.string.pressedActionAnalytics), "Message");
				if (mRemovePreviousMoreScreen) {
					getActivity().getFragmentManager().popBackStack();
				}
				getActivity().getFragmentManager().beginTransaction()
						.replace(R.id.content_container, new MessagesFragment(), "more_fragment")
						.addToBackStack("").commit();
				dismiss();
				itemSelected();
			}
		});

		// Logged on every view creation, including after recreation.
		Common.trackEvent(main.mFirebaseAnalytics,tracker, getResources().getString(R.string.screenCategoryAnalytics),
		        getResources().getString(R.string.viewedActionAnalytics), "More List");
		return rootView;
	}
	
	/** 
	 * Queries the database for unread messages and shows the count on the messages icon
	 * @return A runnable item that will be handled by Common.sThreadFactory
	 */
	private Runnable getQueryForUnreadMessagesRunnable() {
		return new Runnable() {
			public void run() {
				final long unreadCount = DbManager.getInstance().getUnreadMessageCount();
				// A count of zero leaves the icon with the background and text from the layout.
				if (unreadCount == 0) {
					return;
				}
				if (mMessageIcon != null && mHandler != null) {
					// mHandler was created in onCreate on the main thread, so the icon is updated
					// on the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							 mMessageIcon.setBackgroundResource(R.drawable.mymessagescount);
							 mMessageIcon.setText(String.valueOf(unreadCount));
						}
					});					
				}
			}
		};
	}
	
	/**
	 * Used by all actions that leave this dialog; selects tab 4 in the main activity
	 */
	private void itemSelected() {
		MainActivity fragmentActivity = (MainActivity) getActivity();
		fragmentActivity.selectTab(NavigationTabFragment.TAB_MORE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without a dialog, as when the fragment is embedded as a plain view, there is no window
		// to size.
		if (getDialog() == null) {
			return;
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The (int) cast binds to density before the multiply, so the margins are whole multiples
		// of 20 and 40 pixels. For example, density 2.75 on a 1080x2400 screen gives 1080-40 =
		// 1040 wide by 2400-80 = 2320 high.
		int width = dm.widthPixels - ((int) dm.density * 20);
		int height = dm.heightPixels - ((int) dm.density * 40);

		getDialog().getWindow().setLayout(width, height);
	}
}
