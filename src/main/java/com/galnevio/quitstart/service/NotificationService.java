/*
 * Delivers one stored notification to the status bar. handleNotificationIntent takes the
 * notification id from an intent extra, or else from the first triggering geofence of a geofencing
 * event, and loads the record through the DbManager singleton. Recurring notifications without a
 * history get one built here. The notice is skipped if notifications are off, it was already
 * delivered or it is too old. Otherwise it is posted with a tap intent into MainActivity, its
 * history is marked delivered and unread, and analytics events are sent.
 */
package com.galnevio.quitstart.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.galnevio.quitstart.Application;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.State;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class NotificationService extends IntentService {

	private static final String TAG = "NotificationService";

	public NotificationService() {
		super("NotificationService");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {

		Log.i(TAG, " onHandleIntent ");
		Context context = getApplicationContext();
		handleNotificationIntent(intent, getResources(), context);

	}

	/**
	 * context must be the Application instance because it is cast without a check; every early
	 * return posts nothing and records no delivery.
	 */
	public void handleNotificationIntent(Intent intent, Resources res, Context context) {
		NotificationHistory notificationHistory = null;
		Application app = (Application) context;

		Log.i(TAG, " handleNotificationIntent ");

		int noticeIdExtra = intent.getIntExtra(Constants.noticeBundleKey, -1);
		if (noticeIdExtra == -1) {
			Log.i(TAG, " onHandleIntent no bundle key ");
			// If bundle key has not been set, this could be from geofence
			GeofencingEvent event = GeofencingEvent.fromIntent(intent);

			if (!event.hasError()) {
				Log.i(TAG, " onHandleIntent geofence event ");
				Date now = Calendar.getInstance().getTime();
				// Geofence events arriving within 20,000 ms of the last time geofences were set
				// are ignored. For example, with geofences set at t = 100,000 ms, an event at
				// 115,000 is dropped and one at 121,000 is handled.
				if ( now.getTime() < AddGeofencesIntentService.lastTimeNotificationsSet + (20*1000) ){
					// Not yet ready to respond to Geofencing event.
					return;
				}
				List<Geofence> geofences = event.getTriggeringGeofences();
				if (!geofences.isEmpty()) {
					try {
						// Only the first triggering geofence counts, and its request id must be a
						// decimal notification id such as "42"; a non-numeric id leaves
						// noticeIdExtra at -1.
						noticeIdExtra = Integer.parseInt(geofences.get(0).getRequestId());
						Log.i(TAG, " onHandleIntent  found request id ");
					} catch (NumberFormatException nfe) {
						Log.i(TAG, " onHandleIntent  NO ID");
						System.out.println("Could not parse " + nfe);
					}
				}
			}
		}


		// Initialises the database singleton when nothing else has done so yet in this process.
		if(DbManager.getInstance() == null)
			DbManager.init(context);

		DbManager db = DbManager.getInstance();

		// Only send notification if notifications are allowed.
		State state = DbManager.getInstance().getState();

		// Retrieve notification record from ID

		Notification notification = DbManager.getInstance().getNotificationById(noticeIdExtra);
		if (notification == null) {
			// no notification found.
			return;
		}

		notificationHistory = notification.getNotificationHistory();

		Log.i(TAG, "Handling Intent for notification: " + notification.getMessage());

		if (!state.getAllowNotification()) {
			Log.i(TAG, "Kicking out for no state ");
			return;
		}

		RecurringNotification recurringNotification = notification.getRecurringNotification();

		// A recurring notification with no history of its own gets a new history here, and the
		// delivery checks below apply to it.
		if(notificationHistory == null && recurringNotification != null){

			if(!recurringNotification.isActive() ) {
				Log.i(TAG, "Would have sent recurring notification " + recurringNotification.getId() + " but it is disabled");
				return;
			}
			Log.d(TAG, "Building recurring notification...");

			if(recurringNotification.getGeoTag() == null){

				// The time must be one or two digits, a colon, then one or two digits, as in
				// "7:05" or "19:30"; anything else, including null, sends nothing.
				if(notification.getTime() == null || !notification.getTime().matches("\\d{1,2}:\\d{1,2}")){
					return;
				}

				//recurringNotification is active so lets fire it at the specific time
				notificationHistory = new NotificationHistory();
				String[] time = notification.getTime().split(":");
				// Scheduled for today at the stored hour and minute in the default time zone;
				// "19:30" handled at 08:00 gives today at 19:30.
				notificationHistory.setScheduledDate(new DateTime(System.currentTimeMillis())
						.withTimeAtStartOfDay()
						.withHourOfDay(Integer.parseInt(time[0]))
						.withMinuteOfHour(Integer.parseInt(time[1])).getMillis());

				if (recurringNotification.isUseRandTip()) {
					notification.setDetail(res.getString(R.string.notification_txt_random));
				}

				// The literal string "null" is what the tap-intent code below treats as no target
				// screen, so the card extra is used instead.
				notification.setOpenToScreen("null");
				notification.setCard(db.getCard(1, 4));
			}else{
				if(recurringNotification.isUseRandTip()){
					notification.setDetail(res.getString(R.string.notification_txt_random));
				}

				notification.setOpenToScreen("null");
				notification.setCard(db.getCard(1, 4));

				//immediately create a notice
				notificationHistory = new NotificationHistory();
				notificationHistory.setScheduledDate(System.currentTimeMillis());
			}
		}

		Tracker tracker = (null != app) ? app.getTracker(Application.TrackerName.APP_TRACKER) : null;

		// EMA notices send two extra analytics events labelled with the notice's date and time
		// text; a parse failure is only printed, and the label keeps the joined text.
		if(notification != null && tracker!=null && "EMA".equals(notification.getOpenToScreen())) {
			String theDateAndTime = "";
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:MM");
            try {
                theDateAndTime = notification.getActualDate() + " " + notification.getTime();
                sdf.parse(theDateAndTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("EMA")
                    .setAction("Notification Sent")
                    .setLabel(theDateAndTime)
                    .build());
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(Constants.GA_CATEGORY_REPORTS)
                    .setAction(Constants.GA_ACTION_EVENTS_TRIGGERED)
                    .setLabel("EMA" + "|"
                            + "Notification Sent" +"|"
                            + theDateAndTime)
                    .build());

        }

		// The checks run in order: missing history, already delivered (any delivery date above
		// zero), then age. A notice scheduled at 10:00 is still shown at 10:49 but dropped at
		// 10:51.
		if(notificationHistory == null){
			// no notification found.
			return;
		}else if(notificationHistory.getDeliveryDate() > 0){
			//already delivered.
			return;
		}else if(notificationHistory.getScheduledDate() < System.currentTimeMillis() - 3000000){
			//could be a phone boot and this is an old notice
			//if the scheduled date is more than 50 min. in the past, don't serve it up.
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent nextScreenIntent = new Intent(context, MainActivity.class);
		// In intro mode no screen or card extra is attached, so MainActivity receives only the
		// notice id.
		if(!DbManager.getInstance().getState().isIntroMode()){
			if(notification.getOpenToScreen() != null && !notification.getOpenToScreen().equals("null")){
				nextScreenIntent.putExtra(Constants.notificationOpenToScreenKey, notification.getOpenToScreen());
			}else{

				if(notification.getCard() != null)
					nextScreenIntent.putExtra(Constants.notificationOpenToCardKey, notification.getCard().getId());
			}
		}
		nextScreenIntent.putExtra(Constants.notificationNoticeId, noticeIdExtra);

		// The history id is the request code, so notices with different history ids keep separate
		// pending intents, and FLAG_UPDATE_CURRENT does not overwrite one notice's extras with
		// another's.
		PendingIntent pi = PendingIntent.getActivity(context, notificationHistory.getId(), nextScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationCompat.Builder mBuilder;
			String NOTIFICATION_CHANNEL_ID = "quitSTART_channel_1";
			// Creating a channel that already exists only updates it, so this runs on every
			// delivery; IMPORTANCE_HIGH lets the notice appear as a heads-up.
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "quitSTART Chandle", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(notificationChannel);
			mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
			mBuilder.setAutoCancel(true)
					.setSmallIcon(R.mipmap.ic_notification)
					.setContentIntent(pi)
					.setWhen(System.currentTimeMillis())
					.setTicker("quitSTART")
					.setContentTitle(res.getString(R.string.notification_title))
					.setContentText(notification.getDetail())
					.setContentInfo("quitSTART");

			notificationManager.notify(1, mBuilder.build());
		}else{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setContentTitle(res.getString(R.string.notification_title))
					.setContentText(notification.getDetail())
					.setSmallIcon(R.mipmap.ic_notification)
					.setContentIntent(pi);
			android.app.Notification builtNotification = builder.build();
			builtNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(notification.getId(), builtNotification);
		}
		// Recording the delivery time is what stops a later intent for the same notice at the
		// already-delivered check.
		notificationHistory.setDeliveryDate(System.currentTimeMillis());
		notificationHistory.setStatus(NotificationHistory.STATUS_UNREAD);
		DbManager.getInstance().updateNotificationHistory(notificationHistory);

		// Google Analytics
		if (tracker != null) {
			// Two events are sent per delivery, one in the reports category and one in the app
			// category, and both name the notification id.
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(Constants.GA_CATEGORY_REPORTS)
					.setAction(Constants.GA_ACTION_EVENTS_TRIGGERED)
					.setLabel(res.getString(R.string.appCategoryAnalytics) + "|"
							+ res.getString(R.string.notificationActionAnalytics) +"|"
							+ String.format("Notification id: %d sent", notification.getId()))
					.build());
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(Constants.GA_CATEGORY_APP)
					.setAction(Constants.GA_ACTION_NOTIFICATION)
					.setLabel(String.format("Notification id: %d sent"
							, notification.getId()))
					.build());
		}
	}
}
