package com.galnevio.quitstart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.ContentType;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.service.JobAddGeofencesIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Last step of a new recurring reminder: the user chooses what it says, a random tip or one tip
 * card, and Save stores it. A location reminder comes from newInstanceWithRecurringNotification;
 * a timed one is built here from "time_key" ("HH:mm"). After saving the screen pops itself, and
 * also the screen before it when "popbacktwice_key" is set.
 */
public class UserChooseTipFragment extends BaseFragment {

    private static final String TIME_KEY = "time_key";
    private static final String POP_BACK_TWICE_KEY = "popbacktwice_key";

    /**
     * Kept in a field, not in the arguments: callers replace the arguments after the factory.
     */
    private RecurringNotification mRecurringNotification;
    private List<Card> mTips;
    private ListView mTipList;

    public UserChooseTipFragment() {
        // Required empty public constructor
    }

    public static UserChooseTipFragment newInstanceWithRecurringNotification(RecurringNotification recurringNotification) {
        UserChooseTipFragment fragment = new UserChooseTipFragment();
        fragment.mRecurringNotification = recurringNotification;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Choose Tip";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_choose_tip, container, false);

        TextView when = (TextView) rootView.findViewById(R.id.choose_tip_when);
        if (mRecurringNotification != null) {
            when.setText("At " + mRecurringNotification.getGeoTag().getPlaceName());
        } else {
            when.setText("Every day at " + Common.formatMilitaryToStandardTime(getArguments().getString(TIME_KEY)));
        }

        // Row 0 is the random tip; row n is tip card n - 1.
        mTips = DbManager.getInstance().getAllCardsBy(0, ContentType.Builder.TIP);
        List<String> choices = new ArrayList<>();
        choices.add("A random tip");
        for (Card tip : mTips) {
            choices.add(tip.getMessageFront());
        }
        mTipList = (ListView) rootView.findViewById(R.id.choose_tip_list);
        mTipList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, choices));
        mTipList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mTipList.setItemChecked(0, true);

        rootView.findViewById(R.id.choose_tip_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        MainActivity activity = (MainActivity) getActivity();
        Tracker tracker = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Choose Tip");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle("Choose a Tip");
    }

    /**
     * Builds a timed reminder as Common.createRecurringNotification builds a located one, without
     * a GeoTag. Its time is "H:mm", e.g. "07:05" becomes "7:05".
     */
    private RecurringNotification newTimedRecurringNotification(String time) {
        RecurringNotification recurringNotification = new RecurringNotification();
        recurringNotification.setActive(true);

        int[] hourMinute = Common.parseHourMinuteTime(time);
        Notification notification = Notification.newNotIngestedInstance();
        notification.setTime(String.format(Locale.US, "%d:%02d", hourMinute[0], hourMinute[1]));
        recurringNotification.setNotification(notification);
        notification.setRecurringNotification(recurringNotification);

        return recurringNotification;
    }

    private void save() {
        RecurringNotification recurringNotification = mRecurringNotification;
        if (recurringNotification == null) {
            recurringNotification = newTimedRecurringNotification(getArguments().getString(TIME_KEY));
        }
        Notification notification = recurringNotification.getNotification();

        int choice = mTipList.getCheckedItemPosition();
        String label;
        if (choice <= 0) {
            recurringNotification.setUseRandTip(true);
            label = "Random tip";
        } else {
            Card tip = mTips.get(choice - 1);
            recurringNotification.setUseRandTip(false);
            notification.setDetail(tip.getMessageFront());
            label = "Tip card id: " + tip.getId();
        }

        // The GeoTag goes first. The Notification and the reminder point at each other, so the
        // Notification is stored again once the reminder has its id.
        DbManager db = DbManager.getInstance();
        boolean located = recurringNotification.getGeoTag() != null;
        if (located) {
            db.createGeoTag(recurringNotification.getGeoTag());
        }
        db.createNotification(notification);
        db.createRecurringNotification(recurringNotification);
        db.updateNotification(notification);

        // Location reminders become geofences; timed ones get a daily alarm.
        if (located) {
            JobAddGeofencesIntentService.enqueueWork(getActivity(), new Intent());
        } else {
            new AlarmScheduler(getActivity()).scheduleAllNotifications();
        }

        MainActivity activity = (MainActivity) getActivity();
        Tracker tracker = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.category_tags),
                getResources().getString(located ? R.string.action_location : R.string.action_time), label);

        getFragmentManager().popBackStack();
        if (getArguments().getBoolean(POP_BACK_TWICE_KEY)) {
            getFragmentManager().popBackStack();
        }
    }
}
