package com.galnevio.quitstart.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.SuperCard;
import com.galnevio.quitstart.dal.model.SuperCardReasonToQuit;
import com.galnevio.quitstart.dal.model.SuperCardReward;
import com.galnevio.quitstart.dal.model.SuperCardStageInQuitPlan;
import com.galnevio.quitstart.dal.model.SuperCardTimeTrigger;
import com.galnevio.quitstart.dal.model.SuperCardTrigger;
import com.galnevio.quitstart.fragment.NavigationTabFragment;
import com.galnevio.quitstart.interfaces.DialogDismissListener;
import com.galnevio.quitstart.interfaces.IntroDataInterface;
import com.galnevio.quitstart.interfaces.SuperCardItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransitionDialog extends GADialogFragment implements
		View.OnClickListener, DialogDismissListener {
	View rootView;

	/**
	 * Card types passed to getRelevantCards. Each one picks the SuperCardItem subclass whose table
	 * is searched by item key.
	 */
	private static final int SUPER_TRIGGER = 0;
	private static final int SUPER_TIME_TRIGGER = 1;
	private static final int SUPER_STAGE_IN_QUIT_PLAN = 2;
	private static final int SUPER_REASON = 3;
	private static final int SUPER_REWARD = 4;

	private Profile mProfile;

	public static TransitionDialog newInstance() {
		return new TransitionDialog();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "Intro Transition Dialog";
		mProfile = DbManager.getInstance().getProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The window feature is requested before the inflated layout becomes the dialog's content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		rootView = inflater.inflate(R.layout.transition_dialog, container,
				false);
		// A quit date of -1 shows the date_not_ready layout instead. INVISIBLE keeps the space of
		// the date row in the layout.
		if (mProfile.getQuitDate() == -1) {
			LinearLayout dateSetLayout = (LinearLayout) rootView
					.findViewById(R.id.date_set);
			dateSetLayout.setVisibility(View.INVISIBLE);
			LinearLayout dateNotReadyLayout = (LinearLayout) rootView
					.findViewById(R.id.date_not_ready);
			dateNotReadyLayout.setVisibility(View.VISIBLE);
		} else {
			TextView date = (TextView) rootView
					.findViewById(R.id.transition_date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mProfile.getQuitDate());
			// Formatted in the default locale as full month name, two-digit day and four-digit
			// year.
			SimpleDateFormat dateFormatMonth = new SimpleDateFormat(
					"MMMM dd, yyyy");
			String dateInString = dateFormatMonth.format(calendar.getTime());
			date.setText(dateInString);
		}
		// Collection order matters because only the first card's header is shown. A reason card,
		// when present, always comes before every other card.
		List<SuperCard> superStuff = new ArrayList<SuperCard>();
		// Get the Reason
		ArrayList<IntroDataInterface> reason = new ArrayList<IntroDataInterface>(DbManager.getInstance().getProfile().getReasonsToQuit());
		getRelevantCards(reason, superStuff, SUPER_REASON);
		// Get the Time Trigger
		ArrayList<IntroDataInterface> timeTrigger = new ArrayList<IntroDataInterface>(DbManager.getInstance().getProfile().getTimeTriggers());
		getRelevantCards(timeTrigger, superStuff, SUPER_TIME_TRIGGER);
		// Get the Triggers
		ArrayList<IntroDataInterface> trigger = new ArrayList<IntroDataInterface>(DbManager.getInstance().getProfile().getTriggers());
		getRelevantCards(trigger, superStuff, SUPER_TRIGGER);
		// Get the Rewards
		ArrayList<IntroDataInterface> reward = new ArrayList<IntroDataInterface>(DbManager.getInstance().getProfile().getRewards());
		getRelevantCards(reward, superStuff, SUPER_REWARD);
		// Get the Stages in quit plan, Phase in the plan
		ArrayList<IntroDataInterface> stageQuitPlan = new ArrayList<IntroDataInterface>(DbManager.getInstance().getCurrentStagesInQuitPlan());
		getRelevantCards(stageQuitPlan, superStuff, SUPER_STAGE_IN_QUIT_PLAN);

		// set action
		TextView actions = (TextView) rootView
				.findViewById(R.id.transition_actions);
		actions.setText(superStuff.size() + " Actions");

		// get first supercard text description
		TextView description = (TextView) rootView
				.findViewById(R.id.supercard_text);
		// With no cards, the count reads "0 Actions" and the description keeps the text from the
		// layout.
		if (!superStuff.isEmpty()) {
			description.setText(superStuff.get(0).getHeader());
		}

		// buttons
		rootView.findViewById(R.id.whitex).setOnClickListener(this);
		rootView.findViewById(R.id.maybe_btn).setOnClickListener(this);
		rootView.findViewById(R.id.quitkit_btn).setOnClickListener(this);

		MainActivity main = (MainActivity) getActivity();
		Tracker appTracker = main.getAppTracker();
		
		Common.trackEvent(main.mFirebaseAnalytics,appTracker, getResources().getString(R.string.screenCategoryAnalytics),
				getResources().getString(R.string.viewedActionAnalytics),
				"Intro Transition");
		return rootView;
	}

	/**
	 * Appends at most one card per item: the supercard of the first SuperCardItem matching the
	 * item's key. Items with no match contribute only if custom, and only the first custom item in
	 * each call is tried. The flag is set even when that custom card is null, so later custom
	 * items are skipped.
	 */
	private void getRelevantCards(ArrayList<IntroDataInterface> data,
			List<SuperCard> superStuff, int cardType) {
		Class theClass = null;
		switch (cardType) {
		case SUPER_TRIGGER:
			theClass = SuperCardTrigger.class;
			break;
		case SUPER_TIME_TRIGGER:
			theClass = SuperCardTimeTrigger.class;
			break;
		case SUPER_STAGE_IN_QUIT_PLAN:
			theClass = SuperCardStageInQuitPlan.class;
			break;
		case SUPER_REASON:
			theClass = SuperCardReasonToQuit.class;
			break;
		case SUPER_REWARD:
			theClass = SuperCardReward.class;
			break;
		}
		boolean added = false;
		for (IntroDataInterface itemInterface : data) {
			List<SuperCardItem> superCardItems = DbManager.getInstance().
					getSuperCardItemByKey(theClass, itemInterface.getKey());
			if (null != superCardItems && superCardItems.size() > 0) {
				superStuff.add(superCardItems.get(0).getSupercard());
				continue;
			}
			if (itemInterface.getCustom() && ! added) {
				added = true; // Don't add more than 1 of the custom supercards.
				SuperCard supercard = itemInterface.getCustomSuperCard();
				if (supercard != null) {
					superStuff.add(supercard);
				}
			}
		}
	}

	private void itemSelected() {
		((MainActivity) getActivity()).quitkitItemSelected();
	}

	@Override
	public void onDialogDismissed(Bundle args) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maybe_btn:
			dismiss();
			break;
		case R.id.quitkit_btn:
			((MainActivity) getActivity()).onNavigationTabItemSelected(NavigationTabFragment.TAB_QUIT_KIT); // Switch to the first navigation tab
			dismiss();
			break;
		case R.id.whitex:
			dismiss();
			break;
		default:
			break;
		}
	}
}
