/*
 * Robolectric tests for reminders raised outside the screens: alarms, EMA prompts, geofence
 * entries, boot, and switched-off reminders. Tests store data through DbManager, drive the app's
 * screens or AlarmScheduler, and then read what the shadow AlarmManager and NotificationManager
 * hold. fire and enter send the PendingIntent the system would send and idle the main looper so
 * the receiver runs. runJobs then drains CapturingJobScheduler.enqueued and calls onHandleWork on
 * the matching job service directly, so every enqueued job runs synchronously, in order. alarmFor
 * finds an alarm by the notification id in its saved intent and tells repeating alarms from
 * one-time ones by whether that intent has an action.
 */
package com.galnevio.quitstart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.ShellTestSupport;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.fragment.ProfileDone;
import com.galnevio.quitstart.receiver.GeofenceReceiver;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reminders in the background: alarms from the intro, EMA prompts, geofences, boot and switched-off
 * reminders. Alarms are fired the way the system would (the PendingIntent's broadcast), and each
 * job the app enqueues is then run as JobScheduler would run it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRemindersTest extends ShellTestSupport {

    /**
     * The Robolectric application, used as the context for broadcasts, system services and jobs.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // lastTimeNotificationsSet is static and so outlives a test; resetting it to 0 keeps an
        // earlier geofence registration time from carrying over.
        AddGeofencesIntentService.lastTimeNotificationsSet = 0;
    }

    @Test
    public void alarmSetByFinishingTheIntroPostsItsNotification() {
        finishIntro();

        // The first program-start notification; finishing the intro must have given it a history
        // with a scheduled date.
        Notification programStart = db().getNotificationsBasedOnProgramStart().get(0);
        NotificationHistory history = programStart.getNotificationHistory();
        assertNotNull("program-start reminder scheduled by the intro", history);
        ScheduledAlarm alarm = alarmFor(programStart.getId(), false);
        // The alarm must be set for exactly the time the history records.
        assertEquals(history.getScheduledDate(), alarm.getTriggerAtMs());

        fire(alarm);

        assertPosted(programStart.getDetail());
        // Once the fired alarm's job posts the notification, its history's delivery date must be
        // above 0.
        assertTrue(db().getNotificationById(programStart.getId()).getNotificationHistory().getDeliveryDate() > 0);
    }

    @Test
    public void emaPromptsAreArmedAtTheirDateAndTimeRightAfterTheIntro() {
        finishIntro();

        List<Notification> prompts = new ArrayList<>();
        // EMA prompts are picked out of the dated notifications by their target screen.
        for (Notification n : db().getNotificationsByActualDate()) {
            if ("EMA".equals(n.getOpenToScreen())) prompts.add(n);
        }
        assertFalse("mood check-in prompts created", prompts.isEmpty());
        for (Notification prompt : prompts) {
            // Date and time are joined and parsed month first, as the prompts store them, and the
            // result must match both the history and the alarm to the millisecond.
            long at = DateTimeFormat.forPattern("MM/dd/yyyy H:mm")
                    .parseMillis(prompt.getActualDate() + " " + prompt.getTime());
            assertEquals(at, prompt.getNotificationHistory().getScheduledDate());
            assertEquals(at, alarmFor(prompt.getId(), false).getTriggerAtMs());
        }

        // The age page saved again from My Profile (page type 3, the same save()) adds no second set.
        MainActivity activity = startApp();
        // Opened through MainActivity's profile menu and attached at once by
        // executePendingTransactions, so save() runs on a shown fragment.
        ProfileDone edit = ProfileDone.newBaseInstance("", "");
        activity.profileItemSelected(edit, "profile_age");
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(edit.save());
        // The EMA count after the second save must equal the count left by the intro.
        assertEquals(prompts.size(), db().getNotificationsByActualDate().stream()
                .filter(n -> "EMA".equals(n.getOpenToScreen())).count());
    }

    @Test
    public void aTappedTwoWeekSurveyReminderAsksOnHomeAndSendsTheAnswer() {
        finishIntro();
        // The program-start reminder whose target screen is the two-week survey; get() throws if
        // the intro created none.
        Notification survey = db().getNotificationsBasedOnProgramStart().stream()
                .filter(n -> Constants.GA_TWO_WEEK_SURVEY.equals(n.getOpenToScreen())).findFirst().get();
        fire(alarmFor(survey.getId(), false));
        // The intent saved in the posted notification's content intent is what a tap would launch.
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();

        // Starting MainActivity with that intent must show the survey dialog under the tag diag.
        MainActivity activity = start(tap);
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("diag");
        assertEquals(activity.getString(R.string.survey_seven_days), ((TextView) prompt.getDialog()
                .findViewById(R.id.header_dialog_decision)).getText().toString());
        // The left button is the Yes answer, and the log must then hold the matching action and
        // label.
        prompt.getDialog().findViewById(R.id.btn_dialog_left).performClick();
        assertTrue(loggedEvent("action=SmokingStatusWeekTwo", "label=Yes"));
    }

    @Test
    public void enteringAStoredPlacePostsItsReminderButNotTheInitialTrigger() {
        startApp();
        runJobs(); // whatever the start enqueued
        // Location permission is granted before the geofence job runs.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An active location reminder, saved in the order the app uses.
        Notification reminder = saveLocationReminder(true);

        JobAddGeofencesIntentService.enqueueWork(app, new Intent()); // as after a reminder changes
        // Exactly one job runs in response, the geofence job.
        assertEquals(Collections.singletonList("JobAddGeofencesIntentService"), runJobs());
        // A non-zero time shows the geofences were registered.
        assertTrue(AddGeofencesIntentService.lastTimeNotificationsSet > 0);
        // FLAG_NO_CREATE only returns a PendingIntent that already exists, so non-null means the
        // geofence job created one for GeofenceReceiver with request code 0.
        PendingIntent geofencePi = PendingIntent.getBroadcast(app, 0,
                new Intent(app, GeofenceReceiver.class), PendingIntent.FLAG_NO_CREATE);
        assertNotNull("geofences report to GeofenceReceiver", geofencePi);

        enter(geofencePi, reminder); // Play services' initial ENTER, right after registering
        // An ENTER that arrives right after registration must post nothing.
        assertNothingPosted();

        AddGeofencesIntentService.lastTimeNotificationsSet -= 21 * 1000; // 21 s later
        // The same ENTER 21,000 ms after registration posts the reminder's text, so entries are
        // ignored only for some time shorter than that.
        enter(geofencePi, reminder);
        assertPosted(reminder.getDetail());
    }

    @Test
    public void bootReArmsAlarmsWithoutMovingHistories() {
        // State and profile are created with notifications allowed and the profile marked as set.
        newState(true);
        // Two hours ahead: 2 * 3600 * 1000 = 7,200,000 ms.
        long inTwoHours = System.currentTimeMillis() + 2 * 3600 * 1000L;
        Notification future = withHistory(notification("later", "9:00"), inTwoHours);
        // Scheduled 51 minutes (3,060,000 ms) back; after boot it must have no alarm.
        Notification stale = withHistory(notification("missed", "9:00"), System.currentTimeMillis() - 51 * 60 * 1000L);
        Notification daily = saveTimedReminder("8:30", true);
        Notification off = saveTimedReminder("8:45", false);

        // The boot receiver runs when the main looper is idled, and it must enqueue the alarm job
        // and then the geofence job, in that order.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("JobAlarmSchedulerService", "JobAddGeofencesIntentService"), runJobs());

        // The future history keeps its time: the alarm and the stored scheduled date both equal
        // the value set above.
        assertEquals(inTwoHours, alarmFor(future.getId(), false).getTriggerAtMs());
        assertEquals(inTwoHours, db().getNotificationById(future.getId()).getNotificationHistory().getScheduledDate());
        assertNull("a history NotificationService would drop is not armed", alarmFor(stale.getId(), false));
        // The daily reminder gets a repeating alarm with a one-day interval, and its first trigger
        // is the next 8:30 within the coming day.
        ScheduledAlarm repeating = alarmFor(daily.getId(), true);
        assertEquals(AlarmManager.INTERVAL_DAY, repeating.getIntervalMs());
        DateTime next = new DateTime(repeating.getTriggerAtMs());
        assertEquals(8, next.getHourOfDay());
        assertEquals(30, next.getMinuteOfHour());
        assertTrue(repeating.getTriggerAtMs() > System.currentTimeMillis()
                && repeating.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // The inactive timed reminder gets no repeating alarm.
        assertNull(alarmFor(off.getId(), true));
    }

    @Test
    public void switchedOffRemindersAreNotPosted() {
        startApp();
        // The current hour and minute, so the reminder's alarm is due now.
        String nowTime = DateTimeFormat.forPattern("H:mm").print(System.currentTimeMillis());
        Notification timed = saveTimedReminder(nowTime, true);
        AlarmScheduler.getInstance().scheduleAllNotifications();
        // Kept so this alarm can still be fired after it is cancelled.
        ScheduledAlarm daily = alarmFor(timed.getId(), true);
        assertNotNull(daily);

        RecurringNotification recurring = timed.getRecurringNotification();
        recurring.setActive(false);
        // The recurring notification is saved inactive, and rescheduling must then drop its daily
        // alarm.
        db().updateRecurringNotification(recurring);
        AlarmScheduler.getInstance().scheduleAllNotifications(); // as after the switch is saved
        assertNull("alarm of a switched-off reminder cancelled", alarmFor(timed.getId(), true));

        fire(daily); // an alarm already under way when it was switched off
        assertNothingPosted();

        // An inactive location reminder; its ENTER must post nothing either.
        Notification place = saveLocationReminder(false);
        // FLAG_UPDATE_CURRENT gives the GeofenceReceiver PendingIntent whether or not one already
        // exists.
        enter(PendingIntent.getBroadcast(app, 0, new Intent(app, GeofenceReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT), place);
        assertNothingPosted();
    }

    @Test
    public void scheduleAllAnchorsEachKindOnceAndRemoveCancelsOnlyItsAlarm() {
        // The profile is not marked set, and EMA check-ins start off.
        State state = newState(false);
        // One notification per anchor: 3 days after last activity, 2 days without a profile, a
        // fixed date, and an EMA prompt on that date; each is stored again once its anchor is set.
        Notification lastUsed = notification("come back", "10:15");
        lastUsed.setDaysRelativeToLastActivity(3);
        Notification noProfile = notification("finish your profile", "9:00");
        noProfile.setDaysRelativeToNoProfileSet(2);
        Notification dated = notification("dated", "18:30");
        dated.setActualDate("03/04/2031");
        Notification ema = notification("how are you?", "9:05");
        ema.setActualDate("03/04/2031");
        ema.setOpenToScreen("EMA");
        for (Notification n : new Notification[] {lastUsed, noProfile, dated, ema}) db().updateNotification(n);

        AlarmScheduler.getInstance().scheduleAllNotifications();

        // Expected times count from midnight today: last-used is 3 days on at 10:15, and
        // no-profile is 2 days on at 9:00.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        long lastUsedAt = today.plusDays(3).withHourOfDay(10).withMinuteOfHour(15).getMillis();
        // The minutes are already 0 after withTimeAtStartOfDay, so only the hour is set for 9:00.
        long noProfileAt = today.plusDays(2).withHourOfDay(9).getMillis();
        long datedAt = new DateTime(2031, 3, 4, 18, 30).getMillis(); // month first
        assertEquals(lastUsedAt, history(lastUsed).getScheduledDate());
        assertEquals(noProfileAt, history(noProfile).getScheduledDate());
        assertEquals(datedAt, history(dated).getScheduledDate());
        assertNull("no EMA prompt while check-ins are off", history(ema));
        assertEquals(lastUsedAt, alarmFor(lastUsed.getId(), false).getTriggerAtMs());
        assertEquals(noProfileAt, alarmFor(noProfile.getId(), false).getTriggerAtMs());
        assertEquals(datedAt, alarmFor(dated.getId(), false).getTriggerAtMs());

        // Delivered, and the no-profile one moved: the next use resets the first, keeps the second.
        NotificationHistory delivered = history(lastUsed);
        delivered.setDeliveryDate(System.currentTimeMillis());
        db().updateNotificationHistory(delivered);
        NotificationHistory moved = history(noProfile);
        moved.setScheduledDate(noProfileAt + 60000);
        db().updateNotificationHistory(moved);
        // With EMA now allowed, the second run must also schedule the prompt at 9:05 on its date.
        state.setAllowEmaNotification(true);
        db().updateState(state);

        AlarmScheduler.getInstance().scheduleAllNotifications();

        // The delivered last-used reminder is made undelivered again at its computed time, while
        // the moved no-profile one keeps its extra 60,000 ms.
        assertEquals(0, history(lastUsed).getDeliveryDate());
        assertEquals(lastUsedAt, history(lastUsed).getScheduledDate());
        assertEquals(noProfileAt + 60000, history(noProfile).getScheduledDate());
        assertEquals(new DateTime(2031, 3, 4, 9, 5).getMillis(), history(ema).getScheduledDate());

        // removeNotification takes a history and must leave the other notifications' alarms in
        // place.
        new AlarmScheduler(app).removeNotification(history(dated));
        assertNull(alarmFor(dated.getId(), false));
        assertNotNull(alarmFor(noProfile.getId(), false));
        assertNotNull(alarmFor(ema.getId(), false));
    }

    // --- the app's own paths ---

    private MainActivity startApp() {
        // Builds MainActivity through its whole start-up lifecycle with setup().
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Intro with "not ready" on the quit-date page, then age and cigarettes, then Finish. */
    private void finishIntro() {
        MainActivity activity = startApp();
        Profile profile = db().getProfile();
        // A quit date of -1 stands for no quit date, the state the not-ready answer leaves.
        profile.setQuitDate(-1L);
        db().updateProfile(profile);
        ProfileDone done = ProfileDone.newInstance("", "");
        // ProfileDone goes into the content container and is attached at once so its views exist
        // before they are filled.
        activity.getFragmentManager().beginTransaction().replace(R.id.content_container, done).commit();
        activity.getFragmentManager().executePendingTransactions();
        ((EditText) done.getView().findViewById(R.id.age)).setText("30");
        ((EditText) done.getView().findViewById(R.id.num_cigarettes)).setText("10");
        done.getView().findViewById(R.id.finish).performClick();
        // Runs the click's main-thread work before waiting for the scheduling thread.
        shadowOf(Looper.getMainLooper()).idle();
        // ProfileDone schedules on its own thread and logs when it is done.
        long until = System.currentTimeMillis() + 20000;
        // Polls the log every 50 ms for up to 20,000 ms, and the assert fails the test once that
        // limit passes without the message.
        while (ShadowLog.getLogs().stream().noneMatch(l -> "Finished scheduling all notifications".equals(l.msg))) {
            assertTrue("ProfileDone scheduled the program-start reminders", System.currentTimeMillis() < until);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Idle again to run anything the finished scheduling posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Broadcasts the alarm's PendingIntent, then runs the job it enqueued. */
    private void fire(ScheduledAlarm alarm) {
        try {
            // send() delivers the alarm's saved broadcast; a cancelled PendingIntent fails the
            // test.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The receiver runs on the main looper, so the looper is idled before the jobs it enqueued
        // are drained.
        shadowOf(Looper.getMainLooper()).idle();
        runJobs();
    }

    /** A geofence ENTER as Play services delivers it: its extras filled into the app's PendingIntent. */
    private void enter(PendingIntent geofencePi, Notification reminder) {
        // The request id is the notification id as text, which ties the event to the reminder; the
        // region and expiry are set so that a valid Geofence can be built.
        Geofence geofence = new Geofence.Builder().setRequestId(String.valueOf(reminder.getId()))
                .setCircularRegion(52.37, 4.89, 100).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        // The transition and the geofence list go under the extra keys that GeofencingEvent reads.
        Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition",
                Geofence.GEOFENCE_TRANSITION_ENTER);
        SafeParcelableSerializer.serializeIterableToIntentExtra(
                Collections.singletonList((SafeParcelable) geofence), event,
                "com.google.android.location.intent.extra.geofence_list");
        try {
            // send with a fill-in intent merges these extras into the app's PendingIntent.
            geofencePi.send(app, 0, event);
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        runJobs();
    }

    /** Runs each enqueued job's work the way JobScheduler would; returns the services run. */
    private List<String> runJobs() {
        List<String> ran = new ArrayList<>();
        // Jobs run in the order they were enqueued, including any that a running job enqueues,
        // until the queue is empty.
        while (!CapturingJobScheduler.enqueued.isEmpty()) {
            // Each entry holds the JobInfo and the JobWorkItem, in that order.
            Object[] job = CapturingJobScheduler.enqueued.remove(0);
            String service = ((JobInfo) job[0]).getService().getClassName();
            Intent work = ((JobWorkItem) job[1]).getIntent();
            if (service.equals(JobNotificationService.class.getName())) {
                Robolectric.setupService(JobNotificationService.class).onHandleWork(work);
            } else if (service.equals(JobAlarmSchedulerService.class.getName())) {
                Robolectric.setupService(JobAlarmSchedulerService.class).onHandleWork(work);
            } else {
                // Any other service name is run as the geofence job.
                Robolectric.setupService(JobAddGeofencesIntentService.class).onHandleWork(work);
            }
            // Only the simple class name is recorded, for comparison with the expected lists.
            ran.add(service.substring(service.lastIndexOf('.') + 1));
        }
        return ran;
    }

    // --- data, stored through DbManager as the app stores it ---

    private State newState(boolean profileSet) {
        // Fresh state and profile, with notifications allowed and the profile-set flag as given.
        db().createNewState();
        db().createNewProfile();
        State state = db().getState();
        state.setAllowNotification(true);
        state.setProfileSet(profileSet);
        db().updateState(state);
        return state;
    }

    private Notification notification(String detail, String time) {
        Notification n = new Notification();
        n.setDetail(detail);
        n.setTime(time);
        // Every anchor is -1 and the date is the text "null", so a test must set the one anchor it
        // schedules by.
        n.setActualDate("null");
        n.setOpenToScreen("HOME");
        n.setDaysRelativeToQuitDate(-1);
        n.setDaysRelativeToProgramStart(-1);
        n.setDaysRelativeToLastActivity(-1);
        n.setDaysRelativeToNoProfileSet(-1);
        db().addNotification(n);
        return n;
    }

    /**
     * History and notification point at each other, and the notification is stored again after the
     * history is added so its link is saved.
     */
    private Notification withHistory(Notification n, long scheduledDate) {
        NotificationHistory h = new NotificationHistory();
        n.setNotificationHistory(h);
        h.setNotification(n);
        h.setScheduledDate(scheduledDate);
        db().addNotificationHistory(h);
        db().updateNotification(n);
        return n;
    }

    private NotificationHistory history(Notification n) {
        // Read again by id so the history shows what scheduling stored rather than the test's own
        // copy.
        return db().getNotificationById(n.getId()).getNotificationHistory();
    }

    /** Saved in UserChooseTipFragment's order: GeoTag, Notification, RecurringNotification, link. */
    private Notification saveLocationReminder(boolean active) {
        // Common builds the recurring notification with a GeoTag and a Notification attached, at
        // the same coordinates enter uses.
        RecurringNotification recurring = Common.createRecurringNotification(52.37, 4.89, "Corner shop");
        recurring.setActive(active);
        Notification n = recurring.getNotification();
        n.setDetail("Walk past the shop");
        db().createGeoTag(recurring.getGeoTag());
        return saveRecurring(recurring);
    }

    private Notification saveTimedReminder(String time, boolean active) {
        RecurringNotification recurring = new RecurringNotification();
        recurring.setActive(active);
        Notification n = Notification.newNotIngestedInstance();
        n.setDetail("Take a breath");
        n.setTime(time);
        recurring.setNotification(n);
        n.setRecurringNotification(recurring);
        return saveRecurring(recurring);
    }

    /**
     * The notification is stored first, then the recurring row, then the notification again so it
     * keeps the recurring link; a fresh copy read by id is returned.
     */
    private Notification saveRecurring(RecurringNotification recurring) {
        Notification n = recurring.getNotification();
        db().addNotification(n);
        db().createRecurringNotification(recurring);
        db().updateNotification(n);
        return db().getNotificationById(n.getId());
    }

    // --- what the system holds ---

    private ScheduledAlarm alarmFor(int notificationId, boolean recurring) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Finds the alarm whose saved intent carries the notification id under noticeBundleKey; an
        // action on the intent marks a repeating alarm and no action a one-time one, and null is
        // returned when nothing matches.
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if (i.getIntExtra(Constants.noticeBundleKey, -1) == notificationId && (i.getAction() != null) == recurring) {
                return alarm;
            }
        }
        return null;
    }

    private List<android.app.Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void assertPosted(String text) {
        // Exactly one notification must be posted, and its text must be the given one.
        assertEquals(1, posted().size());
        assertEquals(text, String.valueOf(posted().get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
    }

    private void assertNothingPosted() {
        assertEquals(0, posted().size());
    }

    @Test
    public void aStoredReminderWithNoTargetScreenIsPostedWhenItsAlarmFires() {
        newState(true);
        Notification plain = notification("no screen", "9:00");
        // A real null target screen, unlike the text "null" used elsewhere, must still post when
        // the alarm fires.
        plain.setOpenToScreen(null);
        // A history one minute ahead, so scheduleAllNotifications sets an alarm for it.
        withHistory(plain, System.currentTimeMillis() + 60000);
        AlarmScheduler.getInstance().scheduleAllNotifications();

        fire(alarmFor(plain.getId(), false));

        assertPosted("no screen");
    }
}
