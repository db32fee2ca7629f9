package com.galnevio.quitstart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnevio.quitstart.service.JobNotificationService;

/**
 * Receives geofence transitions from Android O on, where a PendingIntent may not start a
 * background service. The whole intent goes to JobNotificationService, so the geofence extras
 * reach NotificationService.
 */
public class GeofenceReceiver extends BroadcastReceiver {
    private static final String TAG = "GeofenceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Geofence transition received");
        JobNotificationService.enqueueWork(context, intent);
    }
}
