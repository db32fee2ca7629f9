package com.galnevio.quitstart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.service.JobNotificationService;
import com.galnevio.quitstart.service.NotificationService;

/**
 * Handles an alarm broadcast that carries a notice id and passes that id to a background service
 * that shows the notification. On Android 8.0 and later, the work is queued through
 * JobNotificationService, because those versions restrict starting background services. On earlier
 * versions, NotificationService is started directly.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // Broadcasts that lack the notice key are ignored.
        if(extras.containsKey(Constants.noticeBundleKey)) {
            int id = extras.getInt(Constants.noticeBundleKey);

            // Both branches copy only the notice id into the new Intent.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // enqueue JobIntentService
                Intent job = new Intent(context, JobNotificationService.class);
                job.putExtra(Constants.noticeBundleKey, id);
                JobNotificationService.enqueueWork(context, job);
            } else {
                // start IntentService
                Intent service = new Intent(context, NotificationService.class);
                service.putExtra(Constants.noticeBundleKey, id);
                context.startService(service);
            }
        }
    }
}
