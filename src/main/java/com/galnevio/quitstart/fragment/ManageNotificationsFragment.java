package com.galnevio.quitstart.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.service.JobAddGeofencesIntentService;

import java.util.List;

/**
 * The user's recurring reminders of one kind, "time" or "location" (argument "tag_type"). The
 * "list" tab lists them, each with a switch to turn it on or off and a Delete button; the "map"
 * tab adds a location reminder through SetGeoLocationFragment. Every change is passed on to the
 * alarms (time) or the geofences (location).
 */
public class ManageNotificationsFragment extends BaseFragment {

    private static final String TAG_TYPE_KEY = "tag_type";

    /**
     * Set by the caller before the arguments, so it is kept in a field.
     */
    private String mTabToDisplay = "list";
    private boolean mLocation;

    public void setTabToDisplay(String tab) {
        mTabToDisplay = tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Manage Notifications";
        mLocation = "location".equals(getArguments().getString(TAG_TYPE_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_manage_notifications, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.manage_notifications_list);

        if ("map".equals(mTabToDisplay)) {
            listView.setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.manage_notifications_map, new SetGeoLocationFragment()).commit();
        } else {
            List<RecurringNotification> reminders = mLocation
                    ? DbManager.getInstance().getRecurringGeofenceNotifications()
                    : DbManager.getInstance().getRecurringTimedNotifications();
            listView.setEmptyView(rootView.findViewById(R.id.manage_notifications_empty));
            listView.setAdapter(new ReminderAdapter(getActivity(), reminders));
        }

        MainActivity activity = (MainActivity) getActivity();
        Tracker tracker = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), mLocation ? "Location Tags" : "Time Tags");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle(mLocation ? "Location Tags" : "Time Tags");
    }

    /**
     * Location reminders are registered as geofences all at once; timed ones get their daily
     * alarms again, which leaves switched-off ones unarmed.
     */
    private void reschedule() {
        if (mLocation) {
            JobAddGeofencesIntentService.enqueueWork(getActivity(), new Intent());
        } else {
            new AlarmScheduler(getActivity()).scheduleAllNotifications();
        }
    }

    private class ReminderAdapter extends ArrayAdapter<RecurringNotification> {

        ReminderAdapter(Context context, List<RecurringNotification> reminders) {
            super(context, R.layout.manage_notification_row, reminders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.manage_notification_row, parent, false);
            }
            final RecurringNotification reminder = getItem(position);

            TextView when = (TextView) convertView.findViewById(R.id.manage_row_when);
            if (mLocation) {
                when.setText(reminder.getGeoTag().getPlaceName());
            } else {
                when.setText(Common.formatMilitaryToStandardTime(reminder.getNotification().getTime()));
            }
            ((TextView) convertView.findViewById(R.id.manage_row_tip)).setText(
                    reminder.isUseRandTip() ? "A random tip" : reminder.getNotification().getDetail());

            Switch active = (Switch) convertView.findViewById(R.id.manage_row_active);
            // The listener is removed first, so showing a recycled row's state does not save anything.
            active.setOnCheckedChangeListener(null);
            active.setChecked(reminder.isActive());
            active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reminder.setActive(isChecked);
                    DbManager.getInstance().updateRecurringNotification(reminder);
                    reschedule();
                }
            });

            convertView.findViewById(R.id.manage_row_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reminder's Notification goes with it, so an alarm still set for it finds
                    // nothing to post.
                    DbManager.getInstance().deleteRecurringNotification(reminder);
                    DbManager.getInstance().deleteNotification(reminder.getNotification());
                    remove(reminder);
                    reschedule();
                }
            });
            return convertView;
        }
    }
}
