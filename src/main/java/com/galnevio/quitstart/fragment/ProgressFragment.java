/*
 * Shows the user's quit progress screen: a stats panel filled from the profile and database
 * counts, and a timeline of tracking days built by hand inside a sticky scroll view. onCreateView
 * loads the profile and all tracking days, builds the timeline, fills the stats and then logs a
 * screen view event. Each timeline row gets a click listener that opens a badge dialog, opens a
 * journal dialog aimed back at this fragment, or navigates to a challenge screen. Journal
 * thumbnails are decoded in posted tasks and kept in one list so onDestroyView can recycle them,
 * and a clicked journal row is removed when its dialog reports a deletion.
 */
package com.galnevio.quitstart.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dal.model.TrackingDayBadge;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;
import com.galnevio.quitstart.dal.model.TrackingDayJournal;
import com.galnevio.quitstart.dialog.BadgeDialog;
import com.galnevio.quitstart.dialog.JournalDialog;
import com.galnevio.quitstart.interfaces.DialogDismissListener;
import com.galnevio.quitstart.interfaces.NavCallbacks;
import com.galnevio.quitstart.wrapper.HeaderViewWrapper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class ProgressFragment extends BaseFragment implements DialogDismissListener
{
	// =================================================================================================
	// Private Variable(s)
	// =================================================================================================
	private Profile mProfile;
	/**
	 * Every thumbnail bitmap decoded by addImage, kept so the posted task in onDestroyView can
	 * recycle them once the rows are gone.
	 */
	private List<Bitmap> mBitmapReferences;

	private View rootView;
	private TextView mMoneySaved;
	private TextView mGreat;
	private TextView mCravings;
	private TextView mSlips;
	private TextView mQuitDate;
	private TextView mTrackCount;

	/**
	 * Row of the journal item last clicked, set by TDJournalItemClickListener and removed in
	 * onDialogDismissed if the journal was deleted.
	 */
	private View mJournalClickedHolder;
	private LinearLayout mListContainer;

	private ListView mProgressView;

	// =================================================================================================
	// Constructor(s)
	// =================================================================================================
	public ProgressFragment()
	{
	}

	/**
	 * Builds the fragment with the notification flag set in its arguments, so onCreate routes it
	 * through createFromNotification for the progress tab.
	 */
	public static ProgressFragment newInstanceFromNotice()
	{
		Bundle args = new Bundle();
		args.putBoolean(LAUNCH_FROM_NOTIFICATION, true);
		ProgressFragment fragment = new ProgressFragment();
		fragment.setArguments(args);
		return fragment;
	}
	// =================================================================================================
	// Life Cycle Management
	// =================================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TAG = "Progress";
		mBitmapReferences = new ArrayList<>();
		Bundle args = getArguments();
		if (args != null)
		{
			// A missing key reads as false, so a fragment made with the plain constructor never
			// takes the notification path.
			Boolean fromNoti = args.getBoolean(LAUNCH_FROM_NOTIFICATION, false);
			if (fromNoti)
			{
				createFromNotification(NavigationTabFragment.TAB_PROGRESS);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showHeaderImage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_progress, container, false);
		// The profile must be loaded before fetchStats runs, because fetchStats reads the quit
		// date and cigarettes per day from it.
		mProfile = DbManager.getInstance().getProfile();

		List<TrackingDay> tdList = DbManager.getInstance().getAllTrackingDays();
		// The timeline is added to rootView here, after inflation, so its scroll view sits below
		// whatever the layout already holds.
		addStickyScrollView(tdList, rootView);

		fetchStats();

		MainActivity act = (MainActivity) getActivity();
		Tracker t = act.getAppTracker();

		Common.trackEvent(act.mFirebaseAnalytics, t, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Tracking Progress");

		return rootView;
	}

	/**
	 * Builds the timeline in a fixed order: today's main header, then for each day in tdList its
	 * header, its challenges, its journals and its badges. Each group comes from its own DAO query
	 * by tracking day id, so a list of n days runs 3n queries on the calling thread.
	 */
	private void addStickyScrollView(List<TrackingDay> tdList, View view)
	{
		StickyScrollView scrollView = new StickyScrollView(getActivity());
		ViewGroup vg = (ViewGroup) view;
		// Casting assumes the inflated root of fragment_progress is a ViewGroup.
		vg.addView(scrollView);

		mListContainer = new LinearLayout(getActivity());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mListContainer.setOrientation(LinearLayout.VERTICAL);
		mListContainer.setLayoutParams(layoutParams);
		scrollView.addView(mListContainer);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		DbManager manager = DbManager.getInstance();
		final HeaderViewWrapper hvWrapper = new HeaderViewWrapper(getActivity());
		TrackingDay currentTDay = manager.getTrackingDayForDay(System.currentTimeMillis());
		// Today's row is added first with the main header, above every day in tdList.
		mListContainer.addView(hvWrapper.getView(HeaderViewWrapper.MAIN_HEADER, currentTDay));
		int tdSize = tdList.size();
		for (int x = 0; x < tdSize; x++)
		{
			int layout = 0;

			//header
			int headerType = 0;
			// The first day in tdList gets the first header and every later day a tracking day one.
			if (x == 0)
			{
				headerType = HeaderViewWrapper.FIRST_HEADER;
			}
			else
			{
				headerType = HeaderViewWrapper.TRACKING_DAY_HEADER;
			}
			mListContainer.addView(hvWrapper.getView(headerType, tdList.get(x)));

			List<TrackingDayChallenge> tdChallengeList = manager.getHelper().getTrackingDayChallengeDao().queryForEq(TrackingDayChallenge.TRACKING_DAY_ID_FIELD_NAME, tdList.get(x));
			for (TrackingDayChallenge tdc : tdChallengeList)
			{
				layout = R.layout.view_tracking_challenge;
				View itemView = inflater.inflate(layout, null, false);
				TextView title = (TextView) itemView.findViewById(R.id.txtTitle);
				TextView detail = (TextView) itemView.findViewById(R.id.txtDetail);
				// An incomplete challenge keeps whatever icon the layout declares, and only a
				// completed one gets the completed icon.
				ImageView icon = (ImageView) itemView.findViewById(R.id.challengeimage);
				detail.setText(tdc.getChallenge().getTitle());

				if (tdc.isComplete())
				{
					title.setText("Challenge Completed");
					icon.setImageResource(R.drawable.challengecompletedicon);
				}
				else
				{
					title.setText("Challenge Accepted");
				}

				// Passing this lets the listener hold the fragment as its parent.
				itemView.setOnClickListener(new TDChallengeItemClickListener(tdc, this));
				mListContainer.addView(itemView);
			}

			List<TrackingDayJournal> journalList = manager.getHelper().getTrackingDayJournalDao().queryForEq(TrackingDayJournal.TRACKING_DAY_ID_FIELD_NAME, tdList.get(x));
			for (TrackingDayJournal tdj : journalList)
			{
				layout = R.layout.view_tracking_journal;
				View itemView = inflater.inflate(layout, null, false);
				TextView title = (TextView) itemView.findViewById(R.id.txtTitle);
				TextView detail = (TextView) itemView.findViewById(R.id.txtDetail);
				title.setText("I'm Great");
				detail.setText(tdj.getJournal().getDetail());

				// The thumbnail is set later by a posted task, so the row is shown first and its
				// image fills in afterwards.
				addImage(itemView, tdj.getJournal().getThumbnail());

				// Passing this makes the fragment the target of the journal dialog, which is how
				// onDialogDismissed gets the deletion result.
				itemView.setOnClickListener(new TDJournalItemClickListener(tdj, this));
				mListContainer.addView(itemView);
			}

			List<TrackingDayBadge> badgeList = manager.getHelper().getTrackingDayBadgeDao().queryForEq(TrackingDayBadge.TRACKING_DAY_ID_FIELD_NAME, tdList.get(x));
			for (TrackingDayBadge tdb : badgeList)
			{
				layout = R.layout.view_tracking_badge;
				View itemView = inflater.inflate(layout, null, false);
				TextView title = (TextView) itemView.findViewById(R.id.txtTitle);
				TextView detail = (TextView) itemView.findViewById(R.id.txtDetail);
				ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
				title.setText(tdb.getBadge().getName());
				detail.setText(tdb.getBadge().getMessage());
				icon.setImageResource(tdb.getBadge().getBadgeIcon());
				itemView.setOnClickListener(new TDBadgeItemClickListener(tdb));
				mListContainer.addView(itemView);
			}
		}
	}

	/**
	 * Posts the decode to a Handler made on the calling thread, so it runs after the current work
	 * on that thread finishes rather than in the middle of building the list. Each decoded bitmap
	 * is put in mBitmapReferences before it is shown. Bytes that cannot be decoded give a null
	 * bitmap, which is still added to the list.
	 */
	private void addImage(final View itemView, final byte[] bytes)
	{
		Handler mHandler = new Handler();
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ImageView image = (ImageView) itemView.findViewById(R.id.icon);
				Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				mBitmapReferences.add(bm);
				image.setImageBitmap(bm);
			}
		});
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// The recycle step is posted rather than run at once, so it runs after any thumbnail
		// decodes already queued on this thread and can include their bitmaps.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (Bitmap bm : mBitmapReferences)
				{
					bm.recycle();
				}
				Log.v(TAG, "StickyScrollView bitmaps have been recycled.");
			}
		});
	}

	/**
	 * Walks backward one day at a time from pStart while the date is still after pEnd, and makes
	 * and stores a TrackingDay for any date without one. For example, a pStart of the 10th and a
	 * pEnd of the 7th visits the 10th, 9th and 8th, newest first, and leaves out the 7th.
	 */
	private List<TrackingDay> getAllTrackingDaysSinceJoined(DateTime pStart, DateTime pEnd)
	{
		List<TrackingDay> tdList = new ArrayList<>();
		DbManager manager = DbManager.getInstance();
		for (DateTime current = pStart; current.isAfter(pEnd); current = current.minusDays(1))
		{
			TrackingDay tday = manager.getTrackingDayForDay(current.getMillis());
			if (tday == null)
			{
				tday = new TrackingDay();
				tday.setDate(current.getMillis());
				manager.addTrackingDay(tday);
			}
			tdList.add(tday);
		}
		return tdList;
	}

	// =================================================================================================
	// Member Method(s)
	// =================================================================================================
	private void fetchStats()
	{
		// A quit date of -1 means none is set, so the labels that depend on it are skipped below.
		long start = mProfile.getQuitDate();

		BigDecimal moneySaved = BigDecimal.valueOf(Constants.NATIONAL_AVERAGE_PRICE_PER_PACK);
		int cigsPerDay = mProfile.getNumberOfCigsPerDay();

		//get days since quit date
		long timeSinceQuit = System.currentTimeMillis() - start;
		// Integer division drops partial days, so 47 hours since quitting counts as 1 day.
		long days = timeSinceQuit / DateUtils.DAY_IN_MILLIS;
		//skip the money saved for a future quit date
		if (days >= 0)
		{
			// The int is widened to long before multiplying, so the product is a long.
			long cigs = cigsPerDay * days;

			int cigsPerPack = 20;

			double numPacks = (double) cigs / cigsPerPack;
			// Partial packs round up. For example, 15 a day for 3 days is 45 cigarettes, or 2.25
			// packs, which becomes 3, so the saving shown is three times the per-pack constant.
			numPacks = Math.ceil(numPacks);

			moneySaved = moneySaved.multiply(BigDecimal.valueOf(numPacks));

			if (start != -1)
			{
				mMoneySaved = (TextView) rootView.findViewById(R.id.progress_dollarssaved_num);
				// toBigInteger drops any cents, so only whole dollars are shown.
				mMoneySaved.setText("$" + moneySaved.toBigInteger().toString());
			}
		}

		if (start != -1)
		{
			Calendar qstart = Calendar.getInstance();
			qstart.setTimeInMillis(start);

			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy");
			mQuitDate = (TextView) rootView.findViewById(R.id.progress_quitdate);
			mQuitDate.setText(dateFormat.format(qstart.getTime()));
		}

		int journals = DbManager.getInstance().getAllJournals().size();

		mGreat = (TextView) rootView.findViewById(R.id.progress_great_num);
		// Picks the singular word only for exactly one entry, so 0 reads as "0 Entries".
		String mentry = (journals != 1) ? " Entries" : " Entry";
		mGreat.setText("" + journals + mentry);

		mTrackCount = (TextView) rootView.findViewById(R.id.checkinsText);
		State st = DbManager.getInstance().getState();
		// The check-in count comes from the stored State row, which is then written back through
		// updateState before the label is set.
		int checkins = st.getEmaCompletedCount();
		DbManager.getInstance().updateState(st);

		String mcheckin = (checkins != 1) ? " check-ins." : " check-in.";
		mTrackCount.setText("" + checkins + mcheckin);

		int cravings = DbManager.getInstance().getAllCravings().size();
		mCravings = (TextView) rootView.findViewById(R.id.progress_cravings_num);
		mCravings.setText("" + cravings);

		int slips = DbManager.getInstance().getAllSlips().size();
		mSlips = (TextView) rootView.findViewById(R.id.progress_slips_num);
		mSlips.setText("" + slips);
	}

	private void setDollarsSavedText()
	{

	}

	@Override
	public void onDialogDismissed(Bundle dialogBundle)
	{
		// Only a deletion changes the list: the row saved by the journal listener is removed, and
		// other dismissals leave it alone.
		if (dialogBundle.getBoolean(JournalDialog.JOURNAL_DELETED))
		{
			mListContainer.removeView(mJournalClickedHolder);
			mListContainer.refreshDrawableState();
		}
	}

	/**
	 * Opens the badge dialog for the badge this row was built from.
	 */
	private class TDBadgeItemClickListener implements View.OnClickListener
	{
		private TrackingDayBadge mTDBadge;

		public TDBadgeItemClickListener(TrackingDayBadge badge)
		{
			mTDBadge = badge;
		}

		@Override
		public void onClick(View v)
		{
			DialogFragment diag = BadgeDialog.newInstance(mTDBadge);
			diag.show(getFragmentManager(), "badge_diag");
		}
	}

	/**
	 * Opens the journal dialog for this row's journal, aimed at the owning fragment so the
	 * dismissal result comes back to onDialogDismissed.
	 */
	private class TDJournalItemClickListener implements View.OnClickListener
	{
		private TrackingDayJournal mTDJournal;
		private Fragment mTarget;

		private TDJournalItemClickListener(TrackingDayJournal journal, Fragment target)
		{
			mTDJournal = journal;
			mTarget = target;
		}

		@Override
		public void onClick(View v)
		{
			//save the view so we can remove on dismiss
			mJournalClickedHolder = v;
			DialogFragment diag = JournalDialog.newInstance(mTDJournal);
			diag.setTargetFragment(mTarget, 0);
			diag.show(getFragmentManager(), "journal_diag");
		}
	}

	/**
	 * Opens the challenge screen for this row's challenge through the activity's navigation
	 * callback, using slide animations.
	 */
	private class TDChallengeItemClickListener implements View.OnClickListener
	{
		private TrackingDayChallenge mTDChallenge;
		private Fragment mParentFragment;

		private TDChallengeItemClickListener(TrackingDayChallenge challenge, Fragment target)
		{
			mTDChallenge = challenge;
			mParentFragment = target;
		}

		@Override
		public void onClick(View v)
		{
			// The cast assumes the host activity implements NavCallbacks.
			NavCallbacks navigator = (NavCallbacks) getActivity();
			navigator.onAnimatedNavigationAction(ChallengeFragment.newInstance(mTDChallenge), "challenge_fragment", R.animator.slide_left, R.animator.slide_right);
		}
	}
}
