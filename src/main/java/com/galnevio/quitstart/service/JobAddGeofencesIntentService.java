/*
 * Queues geofence work through JobIntentService under job id 2. On the worker thread, each intent
 * goes to a new AddGeofencesIntentService's handleNotificationIntent, with this service as the
 * context.
 */
package com.galnevio.quitstart.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class JobAddGeofencesIntentService extends JobIntentService {

    private static final String TAG = "JobAddGeofencesIntentService";
    public static final int GEO_JOB_ID = 2;
    private static Context mContext;

    public static void enqueueWork(Context context, Intent work) {
        // Kept in a static field that each enqueue call overwrites.
        mContext = context;
        enqueueWork(context, JobAddGeofencesIntentService.class, GEO_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.v(TAG, "JobAddGeofencesIntentService  on Handle Work Scheduled all notifications.");
        AddGeofencesIntentService geofencesIntentService = new  AddGeofencesIntentService();
        geofencesIntentService.handleNotificationIntent(intent, getResources(), this);



    }

}
