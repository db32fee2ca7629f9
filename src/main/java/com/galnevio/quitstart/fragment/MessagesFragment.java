/*
 * Shows the delivered notification-history entries in a swipeable list, marks them read in the
 * background, and opens the screen a tapped entry points to. onCreateView loads the entries once
 * from DbManager. It hands a copy to the read-marking thread and the original list to
 * MessageAdapter, then reports a screen view. The adapter binds each row's date, text and icon,
 * and its delete button removes the entry from both the database and the in-memory list. A tap
 * builds fragment transactions on the activity's content container, chosen by the notification's
 * card or else by its open-to string. The icon and navigation switches match the same upper-cased
 * strings.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dialog.ImGreatDialog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MessagesFragment extends BaseFragment {
	/**
	 * Reassigned on every onCreateView, so it always refers to the most recently inflated layout.
	 */
	private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is not declared in this class, so this sets the inherited field to the screen name
        // for this instance.
        TAG = "My Messages";
    }

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

		// Get reference to SwipeListView for messages
		rootView = inflator.inflate(R.layout.fragment_message, container, false);
		SwipeListView listView = (SwipeListView) rootView.findViewById(R.id.swipe_lv);
		// The offset is the screen width minus 80dp converted to pixels; the cast truncates before
		// subtracting, e.g. 1080 px wide at density 3.0 gives 1080 - 240 = 840, and density 2.625
		// gives 1080 - 210 = 870.
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Set width of overlay panel on row
		listView.setOffsetLeft(dm.widthPixels - ((int) (80f * dm.density))); // 80dp

        // Read once per view creation; rows, deletes and read-marking all start from this one
        // result.
        List<NotificationHistory> notificationHistoryList = DbManager.getInstance().getNotificationHistoryIfDelivered();

        // The read-status writes run on a background thread so view creation does not wait for
        // them. The same entries are then bound below, so everything shown here ends up marked
        // read. The thread walks its own copy of the list, which deletes do not change.
        markNotificationsAsRead(new ArrayList<NotificationHistory>(notificationHistoryList));

		// Update list by setting new adapter
		listView.setAdapter(new MessageAdapter(getActivity(), 0, notificationHistoryList));

        // Tracking
        MainActivity ma = (MainActivity) getActivity();
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        Tracker mTracker = ma.getAppTracker();
        // Sends one event to both Firebase Analytics and the tracker, with category and action
        // strings taken from resources and the label passed exactly as written.
        Common.trackEvent(ma.mFirebaseAnalytics,
                mTracker,
                getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics),
                "My Messsages");

		return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than once, so returning to this screen restores its header.
        setHeaderTitle("My Messages");
    }

    /**
     * Starts one new thread per call and gives no result back to the UI. The ArrayList copy is
     * shallow, so setStatus also changes the very objects the adapter displays. An empty list ends
     * the thread at once.
     */
    private void markNotificationsAsRead(final List<NotificationHistory> notificationHistoryList){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbManager dm = DbManager.getInstance();
                for(NotificationHistory nh : notificationHistoryList){
                    // Status 2 marks the history entry as read
                    nh.setStatus(NotificationHistory.STATUS_READ);
                    // One database update per entry, in list order; a failure partway leaves the
                    // earlier entries already marked.
                    dm.updateNotificationHistory(nh);
                }
            }
        }).start();
    }

	/**
	 * Holds the same list that was read from the database; the read-marking thread has a copy.
	 * Deletes mutate this list directly.
	 */
	private class MessageAdapter extends ArrayAdapter<NotificationHistory> {
        /**
         * Shadows the fragment's TAG, so log calls inside the adapter and its click listeners use
         * this value.
         */
        private static final String TAG = "MessageAdapter";
		/**
		 * The same list object passed to the superclass; the delete handler removes from it and
		 * then re-sets the adapter so the rows are read again.
		 */
		private List<NotificationHistory> messages;

        /**
         * Used only to reach MainActivity in pushNonTabScreenId, so it must be that activity for
         * the cast to succeed.
         */
        private Context mContext;

		/**
		 * The resource id 0 is never used to build rows, because getView is overridden and
		 * inflates its own layout.
		 */
		public MessageAdapter(Context context, int textViewResourceId, List<NotificationHistory> messages) {
			super(context, textViewResourceId, messages);
			this.messages = messages;
            this.mContext = context;
		}

		/**
		 * Caches the row's child views so a recycled row skips findViewById; stored as the row
		 * view's tag.
		 */
		private class ViewHolder {
			public TextView msgDate;
			public TextView msgDetail;
			public ImageView msgIcon;
            public Button msgDelete;
            public View msg;
		}

		/**
		 * Reuses or inflates a row, fills it from the entry at position, and wires the delete and
		 * tap listeners anew on each bind so they refer to the current entry.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(R.layout.swipe_lv_row, parent, false);
				holder = new ViewHolder();
				holder.msgDate = (TextView) convertView.findViewById(R.id.msg_date);
				holder.msgDetail = (TextView) convertView.findViewById(R.id.msg_detail);
				holder.msgIcon = (ImageView) convertView.findViewById(R.id.msg_icon);
                holder.msgDelete = (Button) convertView.findViewById(R.id.msg_delete_btn);
                holder.msg = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
				
			} else {
				// A recycled row already carries its holder in the tag set when it was first
				// inflated.
				holder = (ViewHolder) convertView.getTag();
			}

            // When the list is null or shorter than position, the row comes back unbound and keeps
            // whatever it showed before.
            if(this.messages == null || position >= this.messages.size())
                return convertView;

            final NotificationHistory nh = this.messages.get(position);

            // Full month name, unpadded day, four-digit year, two-digit 12-hour hour, minutes and
            // the AM/PM marker; a new formatter is built on every bind.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MMMM d, yyyy hh:mm aaaa");
            holder.msgDate.setText(fmt.print(nh.getDeliveryDate()));
			// Assumes every entry carries a notification; the icon lookup on the next line relies
			// on the same.
			holder.msgDetail.setText(nh.getNotification().getDetail());
            holder.msgIcon.setImageResource(getImageResourceFromNotice(nh.getNotification()));

            // Cache adapter reference
            final MessageAdapter thisAdapter = this;

            // Set onClickListeners
            holder.msgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DbManager db = DbManager.getInstance();
                    // The database row is deleted first, then the entry is removed from the shared
                    // list by the index captured when this row was bound.
                    db.deleteNotificationHistory(nh);
                    messages.remove(position);
                    ((SwipeListView)parent).setAdapter(thisAdapter);
                }
            });

            // itemClicked returns null for an entry without a notification, which clears any
            // listener left on a recycled row.
            holder.msg.setOnClickListener(itemClicked(messages.get(position).getNotification()));

			return convertView;
		}

        /**
         * Builds the tap handler. A card always wins over openTo. Each branch either leaves
         * newFragment set, to be committed once at the end, or commits its own transactions and
         * sets newFragment to null so that the already committed fragmentTransaction is not
         * committed a second time.
         */
        private View.OnClickListener itemClicked(final Notification notification) {
            if (notification == null) return null;
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity activity = (MainActivity) (MessagesFragment.this.getActivity());

                    // Empties the back stack and container first, so each tap starts navigation
                    // from a blank state.
                    activity.clearBackStack();
                    activity.cleanseContainer();
                    final FragmentManager myFragmentManager = activity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();

                    Fragment newFragment = null;
                    if (notification.getCard() != null) {
                        newFragment = ExploreFragment.newInstanceFromNotification();
                        // The card id goes into the bundle from the Explore fragment's arguments,
                        // under the key it reads to pick the card.
                        Bundle bundle = newFragment.getArguments() != null ? newFragment.getArguments() : new Bundle();
                        bundle.putInt(Constants.notificationOpenToCardKey, notification.getCard().getId());
                    } else {
                        String openTo = notification.getOpenToScreen();

                            Bundle bundle = new Bundle();
                            // Upper-casing makes matching case-insensitive, e.g. "progress"
                            // matches PROGRESS; an unmatched value leaves newFragment null, so
                            // nothing is committed after the container was cleared.
                            switch (openTo.toUpperCase()) {
                                case "HOME":
                                    newFragment = new HelpFragment();
                                    break;
                                case "PROGRESS":
                                    newFragment = ProgressFragment.newInstanceFromNotice();
                                    break;
                                case "GAME":
                                    // HelpFragment is committed as the base without a back-stack
                                    // entry, then GameSelectFragment goes on top with one, so Back
                                    // returns to HelpFragment.
                                    pushNonTabScreenId();
                                    try{
                                        myFragmentManager.beginTransaction().replace(R.id.content_container, new HelpFragment()).commit();
                                        fragmentTransaction.replace(R.id.content_container, new GameSelectFragment()).addToBackStack("").commit();
                                        newFragment = null;
                                    }catch(IllegalArgumentException e){
                                        Log.e(TAG,"Error during fragment transaction");
                                        e.printStackTrace();
                                    }

                                    break;
                                case "BADGE":
                                    try{
                                        // Same base-then-push pattern as GAME, with the roles of
                                        // the two transactions swapped and no screen id pushed.
                                        fragmentTransaction.replace(R.id.content_container, new HelpFragment()).commit();
                                        myFragmentManager.beginTransaction().replace(R.id.content_container, BadgeFragment.newInstanceFromNotice()).addToBackStack("").commit();
                                        newFragment = null;
                                    }catch(IllegalArgumentException e){
                                        Log.e(TAG,"Error during fragment transaction");
                                        e.printStackTrace();
                                    }

                                    break;
                                case "GREAT":
                                    try{
                                        // The dialog is shown over HelpFragment through the same
                                        // fragment manager rather than being placed in the
                                        // container.
                                        fragmentTransaction.replace(R.id.content_container, new HelpFragment()).commit();
                                        new ImGreatDialog().show(myFragmentManager, "");
                                        newFragment = null;
                                    }catch(IllegalArgumentException e){
                                        Log.e(TAG,"Error during fragment transaction");
                                        e.printStackTrace();
                                    }

                                    break;
                                case "BRAG":
                                    // BRAG opens HelpFragment with the progress overlay flag set
                                    // in its arguments.
                                    bundle.putBoolean(HelpFragment.SHOW_PROGRESS_OVERLAY_KEY, true);
                                    newFragment = new HelpFragment();
                                    newFragment.setArguments(bundle);
                                    break;
                                // The survey name passed on is openTo as stored, not the
                                // upper-cased form used for matching.
                                case "SMOKINGSTATUSWEEKTWO":
                                case "SMOKINGSTATUSONEMONTH":
                                    // Home asks the survey named by the reminder.
                                    bundle.putString(HelpFragment.SHOW_HOME_SURVEY, openTo);
                                    newFragment = new HelpFragment();
                                    newFragment.setArguments(bundle);
                                    break;
                                case "PROFPIC":
                                    // Three commits stack QuitkitFragment, MyProfileFragment and
                                    // ProfileDone; the last two go on the back stack, so Back
                                    // steps ProfileDone, then MyProfileFragment, then
                                    // QuitkitFragment.
                                    pushNonTabScreenId();
                                    try{
                                        fragmentTransaction.replace(R.id.content_container, new QuitkitFragment()).commit();
                                        myFragmentManager.beginTransaction().replace(R.id.content_container, new MyProfileFragment()).addToBackStack("").commit();
                                        myFragmentManager.beginTransaction().replace(R.id.content_container, ProfileDone.newInstanceFromNotice()).addToBackStack("").commit();
                                        newFragment = null;
                                    }catch(IllegalArgumentException e){
                                        Log.e(TAG,"Error during fragment transaction");
                                        e.printStackTrace();
                                    }

                                    break;
                                case "PROFILE":
                                    try{
                                        // Clears the back stack and container again just before
                                        // its own commits.
                                        activity.clearBackStack();
                                        activity.cleanseContainer();
                                        myFragmentManager.beginTransaction().replace(R.id.content_container, new QuitkitFragment()).commit();
                                        // Also registers the profile fragment under the tag
                                        // "more_fragment", so it can be found by that tag later.
                                        myFragmentManager.beginTransaction().replace(R.id.content_container, MyProfileFragment.newInstanceFromNotice(), "more_fragment").addToBackStack("").commit();
                                        newFragment = null;
                                    }catch(IllegalArgumentException e){
                                        Log.e(TAG,"Error during fragment transaction");
                                        e.printStackTrace();
                                    }

                                    break;
                                default:
                                    break;
                            }

                    }

                    // Reached with a fragment only from the card, HOME, PROGRESS, BRAG and survey
                    // branches; the other branches have already committed.
                    if (newFragment != null) {
                        try{
                            fragmentTransaction.replace(R.id.content_container, newFragment).commit();
                        }catch(IllegalArgumentException e){
                            Log.e(TAG,"Error during fragment transaction");
                            e.printStackTrace();
                        }

                    }


                }
            };
        }

        /**
         * Called only for GAME and PROFPIC, before their transactions; with a null context nothing
         * is pushed.
         */
        private void pushNonTabScreenId() {
            if (this.mContext != null) {
                MainActivity activity = (MainActivity) this.mContext;
                // Record a non-tab screen on the previous tab stack
                activity.getPreviousTabStack().push(5);
            }
        }

        /**
         * Mirrors the navigation switch: a card gives opencard, and HOME and both survey values
         * share the home icon because each opens HelpFragment. An unmatched openTo returns 0.
         */
        private int getImageResourceFromNotice(Notification notice) {
            int resource = 0;
            Card notificationCard = notice.getCard();
            if (notificationCard != null) {
                resource = R.drawable.opencard;
            } else {
                String openTo = notice.getOpenToScreen();
                switch (openTo.toUpperCase()) {
                    case "HOME":
                    case "SMOKINGSTATUSWEEKTWO":
                    case "SMOKINGSTATUSONEMONTH":
                        resource = R.drawable.openhome;
                        break;
                    case "PROGRESS":
                        resource = R.drawable.openprogress;
                        break;
                    case "GAME":
                        resource = R.drawable.opengame;
                        break;
                    case "BADGE":
                        resource = R.drawable.openbadge;
                        break;
                    case "GREAT":
                        resource = R.drawable.opengreat;
                        break;
                    case "BRAG":
                        resource = R.drawable.openbrag;
                        break;
                    case "PROFPIC":
                    case "PROFILE":
                        resource = R.drawable.openprofile;
                        break;
                    default:
                        break;
                }
            }

            return resource;
        }
		
	}

}
