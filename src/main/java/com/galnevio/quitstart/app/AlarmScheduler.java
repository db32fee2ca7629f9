package com.galnevio.quitstart.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.receiver.AlarmReceiver;
import com.galnevio.quitstart.service.JobAddGeofencesIntentService;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.List;

/**
 * Turns stored notifications into alarms. Each alarm is a broadcast to AlarmReceiver carrying the
 * Notification id in "noticeBundleKey"; the NotificationHistory row holds the schedule. History
 * alarms use the history id as request code. Timed recurring reminders repeat daily under their
 * own action, so their request codes (Notification ids) never replace a history alarm.
 */
public class AlarmScheduler {

    private static final String TAG = "AlarmScheduler";

    private static final String RECURRING_ACTION = "com.galnevio.quitstart.action.RECURRING_NOTIFICATION";

    // NotificationService drops a history scheduled more than 3,000,000 ms (50 min) ago.
    private static final long STALE_AFTER_MILLIS = 3000000L;

    private static AlarmScheduler instance;

    private Context mContext;

    private AlarmManager mAlarmManager;

    public AlarmScheduler(Context context) {
        // Callers pass an Activity, often from a worker thread; only the application context is kept.
        mContext = context.getApplicationContext();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
    }

    /**
     * null until init has run.
     */
    public static AlarmScheduler getInstance() {
        return instance;
    }

    /**
     * Brings the schedule up to date: moves "days after last activity" reminders to now, gives
     * "no profile set" (before a profile exists) and actual-date notifications their first history,
     * then arms every undelivered history and every active timed recurring reminder.
     */
    public void scheduleAllNotifications() {
        DbManager db = DbManager.getInstance();
        State state = db.getState();
        DateTime now = new DateTime(System.currentTimeMillis());

        // Each call counts as app activity, so these move to now + days, and a delivered one is
        // made undelivered to fire again after that much inactivity.
        List<Notification> lastUsed = db.getNotificationsBasedOnLastUsed();
        if (lastUsed != null) {
            for (Notification notification : lastUsed) {
                long scheduledDate = atTime(now.withTimeAtStartOfDay().plusDays(
                        notification.getDaysRelativeToLastActivity()), notification.getTime());
                NotificationHistory notificationHistory = notification.getNotificationHistory();
                if (notificationHistory == null) {
                    addHistory(db, notification, scheduledDate);
                } else {
                    notificationHistory.setScheduledDate(scheduledDate);
                    notificationHistory.setDeliveryDate(0);
                    db.updateNotificationHistory(notificationHistory);
                }
            }
        }

        // Anchored at the first call without a profile; setDRTNoProfileSet removes them later.
        if (!state.isProfileSet()) {
            List<Notification> noProfile = db.getNotificationsBasedOnNoProfile();
            if (noProfile != null) {
                for (Notification notification : noProfile) {
                    if (notification.getNotificationHistory() == null) {
                        addHistory(db, notification, atTime(now.withTimeAtStartOfDay().plusDays(
                                notification.getDaysRelativeToNoProfileSet()), notification.getTime()));
                    }
                }
            }
        }

        // "MM/dd/yyyy" date plus "H:mm" time, e.g. EMA prompts from EMAScheduler.
        List<Notification> actualDate = db.getNotificationsByActualDate();
        if (actualDate != null) {
            for (Notification notification : actualDate) {
                if (notification.getNotificationHistory() != null
                        || ("EMA".equals(notification.getOpenToScreen()) && !state.isAllowEmaNotification())) {
                    continue;
                }
                DateTime day = DateTimeFormat.forPattern("MM/dd/yyyy").parseDateTime(notification.getActualDate());
                addHistory(db, notification, atTime(day, notification.getTime()));
            }
        }

        scheduleUndeliveredNotifications(db);
        scheduleRecurringTimedNotifications(db);

        Log.v(TAG, "Scheduled all notifications");
    }

    /**
     * After a reboot every alarm and geofence is gone. This re-arms them without creating or
     * moving any history.
     */
    public void scheduleBootReceiverNotifications() {
        DbManager db = DbManager.getInstance();

        scheduleUndeliveredNotifications(db);
        scheduleRecurringTimedNotifications(db);

        JobAddGeofencesIntentService.enqueueWork(mContext, new Intent());

        Log.v(TAG, "Rescheduled notifications after boot");
    }

    /**
     * Cancels the history's alarm. The extras do not take part in PendingIntent matching, so the
     * history id alone identifies it.
     */
    public void removeNotification(NotificationHistory notificationHistory) {
        PendingIntent pi = PendingIntent.getBroadcast(mContext, notificationHistory.getId(),
                new Intent(mContext, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pi);
        pi.cancel();
    }

    private void addHistory(DbManager db, Notification notification, long scheduledDate) {
        NotificationHistory notificationHistory = new NotificationHistory();
        notification.setNotificationHistory(notificationHistory);
        notificationHistory.setNotification(notification);
        notificationHistory.setScheduledDate(scheduledDate);
        db.addNotificationHistory(notificationHistory);
        db.updateNotification(notification);
    }

    // withHourOfDay/withMinuteOfHour keep the wall-clock time on a daylight-saving day.
    private long atTime(DateTime day, String time) {
        int[] hourAndMinute = Common.parseHourMinuteTime(time);
        return day.withHourOfDay(hourAndMinute[0]).withMinuteOfHour(hourAndMinute[1]).getMillis();
    }

    private void scheduleUndeliveredNotifications(DbManager db) {
        List<NotificationHistory> undelivered = db.getUndeliveredNotifications();
        if (undelivered == null) {
            return;
        }
        long oldestServed = System.currentTimeMillis() - STALE_AFTER_MILLIS;
        for (NotificationHistory notificationHistory : undelivered) {
            if (notificationHistory.getScheduledDate() < oldestServed) {
                continue;
            }
            Intent intent = new Intent(mContext, AlarmReceiver.class)
                    .putExtra(Constants.noticeBundleKey, notificationHistory.getNotification().getId());
            PendingIntent pi = PendingIntent.getBroadcast(mContext, notificationHistory.getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notificationHistory.getScheduledDate(), pi);
            } else {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, notificationHistory.getScheduledDate(), pi);
            }
        }
    }

    // A daily alarm at the reminder's time, first at its next occurrence; switched-off ones are
    // cancelled. NotificationService builds each day's history itself.
    private void scheduleRecurringTimedNotifications(DbManager db) {
        List<RecurringNotification> timed = db.getRecurringTimedNotifications();
        if (timed == null) {
            return;
        }
        DateTime now = new DateTime(System.currentTimeMillis());
        for (RecurringNotification recurringNotification : timed) {
            Notification notification = recurringNotification.getNotification();
            Intent intent = new Intent(mContext, AlarmReceiver.class).setAction(RECURRING_ACTION)
                    .putExtra(Constants.noticeBundleKey, notification.getId());
            PendingIntent pi = PendingIntent.getBroadcast(mContext, notification.getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (!recurringNotification.isActive()) {
                mAlarmManager.cancel(pi);
                continue;
            }
            long firstTime = atTime(now.withTimeAtStartOfDay(), notification.getTime());
            if (firstTime <= now.getMillis()) {
                firstTime = atTime(now.withTimeAtStartOfDay().plusDays(1), notification.getTime());
            }
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, pi);
        }
    }
}
