package com.galnevio.quitstart.service;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.GeoTag;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.receiver.GeofenceReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers one geofence per active location reminder with Play services, replacing the ones set
 * before. The request id is the Notification id, which NotificationService reads back when the
 * geofence is entered.
 */
public class AddGeofencesIntentService extends IntentService {

	private static final String TAG = "AddGeofencesIntentService";

	// Radius of every reminder's place, in metres. GeoTag stores no radius.
	private static final float GEOFENCE_RADIUS_IN_METERS = 100;

	/**
	 * When the geofences were last registered (epoch ms). NotificationService ignores geofence
	 * events in the 20 s after it, which swallows the initial ENTER of a place the user is in.
	 */
	public static long lastTimeNotificationsSet;

	public AddGeofencesIntentService() {
		super("AddGeofencesIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, " onHandleIntent ");
		handleNotificationIntent(intent, getResources(), getApplicationContext());
	}

	/**
	 * Uses only the given context: JobAddGeofencesIntentService creates this service directly and
	 * passes itself, so this instance is never attached.
	 */
	public void handleNotificationIntent(Intent intent, Resources res, Context context) {
		Log.i(TAG, " handleNotificationIntent ");

		if (DbManager.getInstance() == null)
			DbManager.init(context);

		List<Geofence> geofences = new ArrayList<>();
		List<RecurringNotification> recurringNotifications = DbManager.getInstance().getRecurringGeofenceNotifications();
		if (recurringNotifications != null) {
			for (RecurringNotification recurringNotification : recurringNotifications) {
				if (!recurringNotification.isActive())
					continue;
				GeoTag geoTag = recurringNotification.getGeoTag();
				geofences.add(new Geofence.Builder()
						.setRequestId(String.valueOf(recurringNotification.getNotification().getId()))
						.setCircularRegion(geoTag.getLatitude(), geoTag.getLongitude(), GEOFENCE_RADIUS_IN_METERS)
						.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
						.setExpirationDuration(Geofence.NEVER_EXPIRE)
						.build());
			}
		}

		// Play services refuses geofences without the fine location permission.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			Log.i(TAG, "No location permission, " + geofences.size() + " geofences not set");
			return;
		}

		PendingIntent pi = getGeofencePendingIntent(context);
		GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
		geofencingClient.removeGeofences(pi);
		if (!geofences.isEmpty()) {
			geofencingClient.addGeofences(new GeofencingRequest.Builder()
					.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
					.addGeofences(geofences)
					.build(), pi);
		}
		lastTimeNotificationsSet = System.currentTimeMillis();
		Log.i(TAG, "Set " + geofences.size() + " geofences");
	}

	/**
	 * The same PendingIntent each time, so removeGeofences clears what the last call added. From
	 * Android O on, a background service may not be started by it, so GeofenceReceiver passes the
	 * event to JobNotificationService; earlier versions start NotificationService directly.
	 */
	private PendingIntent getGeofencePendingIntent(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return PendingIntent.getService(context, 0, new Intent(context, NotificationService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
