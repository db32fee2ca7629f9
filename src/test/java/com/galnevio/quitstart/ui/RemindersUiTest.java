/*
 * Drives MainActivity under Robolectric to create recurring reminders, at a time of day or at a
 * place, and checks the rows, alarms and geofence job they leave behind. Each test starts as a
 * returning user, moves through the screens by clicking view ids, and then reads the results back
 * through db(). The saveTimed and save helpers write reminders straight to the database, so the
 * list tests start with known data. giveLocation supplies a last known GPS fix, and waitForAddress
 * waits until the place screen can be used. geofenceJobQueued scans the captured scheduler jobs
 * for the geofence job id.
 */
package com.galnevio.quitstart.ui;

import android.Manifest;
import android.app.DialogFragment;
import android.app.job.JobInfo;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.ShellTestSupport;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.BadgeChecker;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.fragment.FavoriteCardSliderFragment;
import com.galnevio.quitstart.fragment.HelpFragment;
import com.galnevio.quitstart.fragment.HelpTimeFragment;
import com.galnevio.quitstart.fragment.ManageNotificationsFragment;
import com.galnevio.quitstart.fragment.MyTagsFragment;
import com.galnevio.quitstart.fragment.SetGeoLocationFragment;
import com.galnevio.quitstart.fragment.UserChooseTipFragment;
import com.galnevio.quitstart.service.JobAddGeofencesIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recurring reminders: a time or a place, then what the reminder says, saved so that the alarms
 * and the geofences pick it up; and the lists that switch them off and delete them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersUiTest extends ShellTestSupport {

    @Test
    public void newTimeTagFromMyTagsIsSavedAsADailyRandomTipReminder() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnTags);
        click(activity, R.id.btn_new_tag_time);
        assertTrue(content(activity) instanceof HelpTimeFragment);

        // Setting 7 and 5 here should appear as "Every day at 7:05 AM" in the summary and be
        // stored as "7:05", a 24-hour time with no AM/PM and two-digit minutes.
        TimePicker picker = (TimePicker) activity.findViewById(R.id.help_time_picker);
        picker.setHour(7);
        picker.setMinute(5);
        click(activity, R.id.help_time_next);
        assertTrue(content(activity) instanceof UserChooseTipFragment);
        assertEquals("Every day at 7:05 AM", text(activity, R.id.choose_tip_when));
        click(activity, R.id.choose_tip_save);

        // Saving pops two screens at once, the tip chooser and the time picker, and lands back on
        // the tags list.
        assertTrue("both the tip and the time screen are left", content(activity) instanceof MyTagsFragment);
        List<RecurringNotification> timed = db().getRecurringTimedNotifications();
        assertEquals(1, timed.size());
        RecurringNotification reminder = timed.get(0);
        assertTrue(reminder.isActive());
        assertTrue("the default choice is a random tip", reminder.isUseRandTip());
        // The notification is read again by id, so the checks cover what was stored rather than
        // the object held in memory.
        Notification notification = db().getNotificationById(reminder.getNotification().getId());
        assertEquals("7:05", notification.getTime());
        assertEquals(reminder.getId(), notification.getRecurringNotification().getId());
        // Alarms are looked up by notification id, not by recurring notification id.
        assertTrue("a daily alarm is armed", hasAlarmFor(notification.getId()));
    }

    @Test
    public void timeHelpOnACardSavesTheChosenTipAndReturnsToTheCard() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnCrave);
        assertTrue(content(activity) instanceof FavoriteCardSliderFragment);
        assertEquals("help buttons on the first help card", View.VISIBLE,
                activity.findViewById(R.id.time_help).getVisibility());
        click(activity, R.id.time_help);
        assertTrue(content(activity) instanceof UserChooseTipFragment);

        ListView tips = (ListView) activity.findViewById(R.id.choose_tip_list);
        assertTrue("a random tip and the tip cards", tips.getCount() > 1);
        // Position 0 is the random tip, so position 1 is the first tip card; its text is read from
        // the same row and must equal the saved detail.
        tips.performItemClick(tips.getChildAt(1), 1, 1);
        String chosen = ((TextView) tips.getChildAt(1)).getText().toString();
        click(activity, R.id.choose_tip_save);

        assertTrue(content(activity) instanceof FavoriteCardSliderFragment);
        RecurringNotification reminder = db().getRecurringTimedNotifications().get(0);
        assertFalse(reminder.isUseRandTip());
        Notification notification = db().getNotificationById(reminder.getNotification().getId());
        assertEquals(chosen, notification.getDetail());
        // The picker is left at its default time here, so only the stored shape is checked: one or
        // two hour digits, a colon and two minute digits.
        assertTrue(notification.getTime().matches("\\d{1,2}:\\d{2}"));
    }

    @Test
    public void newLocationTagOnTheMapTabSavesThePlaceAndRegistersGeofences() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnTags);
        click(activity, R.id.btn_new_tag_location);
        assertTrue(content(activity) instanceof ManageNotificationsFragment);
        // No location yet: the user is told, and the place cannot be used.
        assertEquals(activity.getString(R.string.error_last_location), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.set_geo_use).isEnabled());

        // Going back and reopening the new-location screen after giveLocation makes the screen
        // read the fix that now exists.
        activity.onBackPressed();
        settle();
        Location here = giveLocation(51.5, -0.12);
        click(activity, R.id.btn_new_tag_location);
        waitForAddress(activity);
        click(activity, R.id.set_geo_use);
        assertTrue(content(activity) instanceof UserChooseTipFragment);
        click(activity, R.id.choose_tip_save);

        // Saving here pops only the tip chooser and leaves the notifications screen that opened
        // it.
        assertTrue("only the tip screen is left", content(activity) instanceof ManageNotificationsFragment);
        List<RecurringNotification> located = db().getRecurringGeofenceNotifications();
        assertEquals(1, located.size());
        // The coordinates are doubles, so they are compared with a tolerance of 1e-9.
        assertEquals(here.getLatitude(), located.get(0).getGeoTag().getLatitude(), 1e-9);
        assertEquals(here.getLongitude(), located.get(0).getGeoTag().getLongitude(), 1e-9);
        Notification notification = db().getNotificationById(located.get(0).getNotification().getId());
        assertEquals(located.get(0).getId(), notification.getRecurringNotification().getId());
        assertTrue(geofenceJobQueued());
    }

    @Test
    public void locationHelpFromWhatsNewKeepsNoTargetAndReturnsHome() throws Exception {
        MainActivity activity = startReturningUser(launcherIntent());
        giveLocation(40.7, -74.0);
        // The private static flag is set to false through reflection before the dialog is
        // requested, so the test does not depend on its earlier value.
        Field once = BadgeChecker.class.getDeclaredField("whatsNewViewedOnce");
        once.setAccessible(true);
        once.set(null, false);
        BadgeChecker.createWhatsNewDialog(activity);
        settle();
        DialogFragment whatsNew = (DialogFragment) activity.getFragmentManager().findFragmentByTag("whats_new_dialog");
        whatsNew.getDialog().findViewById(R.id.location_help).performClick();
        settle();
        assertTrue(content(activity) instanceof SetGeoLocationFragment);
        // The dialog that opened the screen is gone; saving state must not refer to it.
        controller.pause().saveInstanceState(new Bundle()).resume();

        waitForAddress(activity);
        click(activity, R.id.set_geo_use);
        click(activity, R.id.choose_tip_save);
        // Both pushed screens are popped, leaving the home HelpFragment.
        assertTrue("the tip and the place screens are left", content(activity) instanceof HelpFragment);
        assertEquals(1, db().getRecurringGeofenceNotifications().size());
    }

    @Test
    public void listsSwitchOffAndDeleteRemindersAndPassItOn() {
        MainActivity activity = startReturningUser(launcherIntent());
        // A null tip means a random tip: the row shows "A random tip" and the stored detail stays
        // null.
        RecurringNotification morning = saveTimed("8:30", null);
        // "13:5" has a one-digit minute; the list must still show it as "1:05 PM".
        RecurringNotification afternoon = saveTimed("13:5", "Drink a glass of water");

        openMoreItem(activity, R.id.notification_time_list_layout);
        ListView list = (ListView) activity.findViewById(R.id.manage_notifications_list);
        assertEquals(2, list.getCount());
        assertEquals("8:30 AM", rowText(list, 0, R.id.manage_row_when));
        assertEquals("A random tip", rowText(list, 0, R.id.manage_row_tip));
        assertEquals("1:05 PM", rowText(list, 1, R.id.manage_row_when));
        assertEquals("Drink a glass of water", rowText(list, 1, R.id.manage_row_tip));

        ((Switch) list.getChildAt(0).findViewById(R.id.manage_row_active)).performClick();
        settle();
        assertFalse(db().getRecurringNotificationById(morning.getId()).isActive());
        assertFalse("a switched-off reminder has no alarm", hasAlarmFor(morning.getNotification().getId()));
        assertTrue(hasAlarmFor(afternoon.getNotification().getId()));

        // Deleting the second row shrinks the list from 2 to 1 and removes the reminder together
        // with its notification.
        list.getChildAt(1).findViewById(R.id.manage_row_delete).performClick();
        settle();
        assertEquals(1, list.getCount());
        assertEquals(1, db().getRecurringTimedNotifications().size());
        assertNull("its notification goes too", db().getNotificationById(afternoon.getNotification().getId()));

        activity.onBackPressed();
        settle();
        // A place reminder built by Common at these coordinates; save() writes its geo tag before
        // the rest.
        RecurringNotification place = Common.createRecurringNotification(48.85, 2.35, "Cafe corner");
        save(place);
        openMoreItem(activity, R.id.notification_location_list_layout);
        list = (ListView) activity.findViewById(R.id.manage_notifications_list);
        // On the location list, the "when" column shows the place name.
        assertEquals("Cafe corner", rowText(list, 0, R.id.manage_row_when));
        list.getChildAt(0).findViewById(R.id.manage_row_delete).performClick();
        settle();
        assertTrue(db().getRecurringGeofenceNotifications().isEmpty());
        assertTrue("the geofences are registered again", geofenceJobQueued());
    }

    /**
     * Builds an active timed reminder with the notification and recurring notification pointing at
     * each other, then stores it; a null tip turns on the random-tip flag.
     */
    private RecurringNotification saveTimed(String time, String tip) {
        RecurringNotification reminder = new RecurringNotification();
        reminder.setActive(true);
        reminder.setUseRandTip(tip == null);
        Notification notification = Notification.newNotIngestedInstance();
        notification.setTime(time);
        notification.setDetail(tip);
        reminder.setNotification(notification);
        notification.setRecurringNotification(reminder);
        save(reminder);
        return reminder;
    }

    /**
     * Write order: the geo tag (if any), then the notification, then the recurring notification.
     * The notification is written once more last, so its stored row carries the reminder as it
     * stands after creation.
     */
    private void save(RecurringNotification reminder) {
        if (reminder.getGeoTag() != null) {
            db().createGeoTag(reminder.getGeoTag());
        }
        db().createNotification(reminder.getNotification());
        db().createRecurringNotification(reminder);
        db().updateNotification(reminder.getNotification());
    }



    /**
     * getChildAt indexes the visible children, so a row index matches the adapter position only
     * while the list is at the top.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Grants fine location, enables the GPS provider and sets a last known GPS fix stamped with
     * the current time; the Location is returned so the stored coordinates can be compared with
     * it.
     */
    private static Location giveLocation(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }

    /** The address is looked up on a worker thread and shown from the UI thread. */
    private static void waitForAddress(MainActivity activity) {
        // Settles up to 100 times and stops as soon as the use button is enabled; if it never is,
        // the assertion below fails.
        for (int i = 0; i < 100 && !activity.findViewById(R.id.set_geo_use).isEnabled(); i++) {
            settle();
        }
        assertTrue(activity.findViewById(R.id.set_geo_use).isEnabled());
    }


    /**
     * Each captured entry is an array whose first element is the JobInfo; any job carrying the
     * geofence job id counts.
     */
    private static boolean geofenceJobQueued() {
        return CapturingJobScheduler.enqueued.stream()
                .anyMatch(job -> ((JobInfo) job[0]).getId() == JobAddGeofencesIntentService.GEO_JOB_ID);
    }
}
