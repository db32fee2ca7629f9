/*
 * Runs notification delivery as JobIntentService work under job id 1, handing each intent to a
 * fresh NotificationService whose handleNotificationIntent does the work.
 */
package com.galnevio.quitstart.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class JobNotificationService extends JobIntentService {

    private static final String TAG = "JobNotificationService";
    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobNotificationService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
       // The application context is passed because handleNotificationIntent casts its context to
       // Application.
       Context mContext = getApplicationContext();
        NotificationService notificationService = new NotificationService();
        notificationService.handleNotificationIntent(intent, getResources(), mContext);

    }

}
