/*
 * Checks each stored badge rule against counts from the database, awarding or revoking badges and
 * showing a dialog for each new award. checkForBadgeCompletion loads the rules, state and profile
 * once, branches on the text of each rule's metric, and calls awardBadge or removeBadge.
 * awardBadge marks the badge earned, persists it, links it to a tracking day and shows
 * BadgeDialog. The loop stops at the first rule that produces a new award, so one call awards at
 * most one badge. Dialogs need the Context to be an Activity; the DbManager reference and the
 * what's-new flag are static and shared by all calls.
 */
package com.galnevio.quitstart.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dal.model.BadgeMetric;
import com.galnevio.quitstart.dal.model.BadgeRule;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dal.model.TrackingDayBadge;
import com.galnevio.quitstart.dialog.BadgeDialog;
import com.galnevio.quitstart.dialog.WhatsNewDialog;

import java.util.List;

public class BadgeChecker {

	private static final String TAG = "BadgeChecker";

	public static BadgeCheckListener mListener;

	/**
	 * Captured when the class loads, so it can be null if DbManager was not yet initialized;
	 * checkForBadgeCompletion fetches it again in that case.
	 */
	private static DbManager mDbManager = DbManager.getInstance();

	/**
	 * Only an Activity can supply the FragmentManager; any other Context logs an error and shows
	 * nothing, while the badge already saved stays earned.
	 */
	public static void createAlertDialog(Context context, Badge b) {
		FragmentManager fm;
		try {
			fm = ((Activity) context).getFragmentManager();
		} catch(ClassCastException ex) {
			Log.e(TAG, "ERROR: Cannot get fragment manager from Context " + context);
			return;			//Not an activity
		}
		BadgeDialog dialog = BadgeDialog.newInstance(b);

		dialog.show(fm, "badge_diag");
	}

	/**
	 * Kept in memory only, so the what's-new dialog appears at most once per process even before
	 * the stored state marks it as viewed.
	 */
	private static Boolean whatsNewViewedOnce = false;
	public static void createWhatsNewDialog(Context context) {
		FragmentManager fm;
		try {
			fm = ((Activity) context).getFragmentManager();
		} catch(ClassCastException ex) {
			Log.e(TAG, "ERROR: Cannot get fragment manager from Context " + context);
			return;			//Not an activity
		}

		// Both checks must pass: the persisted flag covers earlier launches and the static flag
		// covers repeated calls in this process.
		if (!DbManager.getInstance().getState().whatsNewViewed() && !whatsNewViewedOnce) {
			WhatsNewDialog dialog = WhatsNewDialog.newInstance();
			dialog.show(fm, "whats_new_dialog");
			whatsNewViewedOnce = true;
		}
	}

	public static void checkForBadgeCompletion(Context context) {
		//Initialize the database manager if needed
		if (DbManager.getInstance() == null) {
			DbManager.init(context);
		}

		if (mDbManager == null) {
			mDbManager = DbManager.getInstance();
		}

		List<BadgeRule> rules = mDbManager.getAllBadgeRules();
		State state = mDbManager.getState();
		Profile profile = mDbManager.getProfile();

		for (BadgeRule rule : rules) {
			BadgeMetric bm = rule.getBadgeMetric();
			if (bm == null) {
				continue;
			}

			// Set only when awardBadge reports a new award; a badge that was already earned
			// returns false, so it does not stop the loop.
			boolean complete = false;

			if (bm.getDetail().equalsIgnoreCase("App Viewed")) {
				//Either a total view count or a specific number of days in a row
				if (rule.getConsequtiveTimeFrame() == 0) {
					if (state.getAppViewed() >= rule.getQuantity()) {
						if (awardBadge(rule, context)) {
							complete = true;
						}
					}
				} else if (rule.getConsequtiveTimeFrame() >  0) {
					if (state.getConsecutiveDays() >= rule.getConsequtiveTimeFrame()) {
						if (awardBadge(rule, context)) {
							complete = true;
						}
					}
				}

				//Shows the what's new dialog if it hasn't been viewed yet
				if (!complete) {
					createWhatsNewDialog(context);
				}

			} else if (bm.getDetail().equalsIgnoreCase("Card Added")) {
				if (state.getCardsAdded() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Card Favorited")) {
				if (DbManager.getInstance().getFavoriteCardCount() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}

			} else if (bm.getDetail().equalsIgnoreCase("Card Type Favorite")) {
				// Either favorite count can earn the badge. For example, with quantity 3, 1
				// motivator and 3 tips, the first test fails and the tip branch awards it.
				if (DbManager.getInstance().getFavoriteMotivatorCardCount() >= rule.getQuantity() && awardBadge(rule, context)) {
					complete = true;
				} else if (DbManager.getInstance().getFavoriteTipCardCount() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Challenges Accepted")) {
				if (state.getChallengesAccepted() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Challenges Completed")) {
				if (state.getChallengesCompleted() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Crave Action")) {
				if (mDbManager.getAllCravings().size() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Happy Action")) {
				if (mDbManager.getAllJournals().size() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Sad Action")) {
				if (mDbManager.getAllFeelingDowns().size() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Slip Action")) {
				if (mDbManager.getAllSlips().size() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Quit Date Set")) {
				if (state.getQuitDateSet() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (bm.getDetail().equalsIgnoreCase("Check-in Action")) {
				if (state.getEmaCompletedCount() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			}  else if (bm.getDetail().equalsIgnoreCase("Profile Set")) {
				// Joined-for rules compare days since joining; any other Profile Set rule awards
				// only when its quantity is exactly 1.0.
				if (rule.isJoinedFor() && Common.getJoinedForDays() >= rule.getQuantity() && awardBadge(rule, context)) {	//Joined For
					complete = true;
				} else if (!rule.isJoinedFor() && 1.0 == rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (profile.getQuitDate() >= System.currentTimeMillis()) {           //If we're still pumping out cigarettes and wasting money. Let's not get a false badge too early
				if (bm.getDetail().equalsIgnoreCase("Smoke Free Timer")) {
					removeBadge(rule, context);         //if it was previously earned, let's remove it
				} else if (bm.getDetail().equalsIgnoreCase("Smoke Free Dollars Saved")) {
					removeBadge(rule, context);         //if it was previously earned, let's remove it
				} else if (bm.getDetail().equalsIgnoreCase("Smoke Free Cigarettes Saved")) {
					removeBadge(rule, context); //if it was previously earned, let's remove it
				}

			} else if (profile.getQuitDate() != -1 && bm.getDetail().equalsIgnoreCase("Smoke Free Timer")) {
				if (Common.getSmokeFreeDays() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (profile.getQuitDate() != -1 && bm.getDetail().equalsIgnoreCase("Smoke Free Dollars Saved")) {
				// intValue truncates, so 19.99 saved against a quantity of 20 does not award.
				if (Common.getDollarSaved().intValue() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			} else if (profile.getQuitDate() != -1 && bm.getDetail().equalsIgnoreCase("Smoke Free Cigarettes Saved")) {
				if (mDbManager.getNumberOfCigarettesSavedToDate() >= rule.getQuantity()) {
					if (awardBadge(rule, context)) {
						complete = true;
					}
				}
			}

			// Stops after one new award, so each award gets its own dialog on a later call.
			if (complete) {
				break;
			}
		}
	}

	/**
	 * Clears the earned flag and resets the completed date to 0, then saves; returns true only
	 * when a previously earned badge was cleared.
	 */
	private static boolean removeBadge(BadgeRule rule, Context context) {
		Badge badge = mDbManager.getBadgeByBadgeRule(rule);
		boolean revoked = false;
		//The badge may be missing for this rule
		if (badge != null) {
			if (badge.isEarned()) {
				badge.setEarned(false);
				badge.setCompletedDate(0L);
				mDbManager.getHelper().getBadgeDao().update(badge);
				revoked = true;
			}
		}
		return revoked;
	}

	/**
	 * Returns true only when the badge exists and was not yet earned, so calling it again for the
	 * same rule has no effect.
	 */
	private static boolean awardBadge(BadgeRule rule, Context context) {
		Badge badge = mDbManager.getBadgeByBadgeRule(rule);
		boolean earned = false;
		//The badge may be missing for this rule
		if (badge != null) {
			if (!badge.isEarned()) {
				badge.setEarned(true);
				badge.setCompletedDate(System.currentTimeMillis());
				mDbManager.getHelper().getBadgeDao().update(badge);
				earned = true;

				// Finds the tracking day for the completion time. If there is none, a new one with
				// that date is built and passed into the link record.
				TrackingDay day = mDbManager.getTrackingDayForDay(badge.getCompletedDate());
				if (day == null) {
					day = new TrackingDay();
					day.setDate(badge.getCompletedDate());
				}

				TrackingDayBadge trackingDayBadge = new TrackingDayBadge();
				trackingDayBadge.setBadge(badge);
				trackingDayBadge.setTrackingDay(day);

				mDbManager.addTrackingDayBadge(trackingDayBadge);

				// Shown only after the badge and its link are stored, so a non-Activity Context
				// skips the dialog without undoing the award.
				createAlertDialog(context, badge);
			}
		}
		return earned;
	}

	public interface BadgeCheckListener {
		void displayNotSmokeFreeDialog();
	}
}
