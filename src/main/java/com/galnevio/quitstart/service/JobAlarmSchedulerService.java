/*
 * Reschedules notifications in the background under job id 3. Each queued intent makes sure the
 * database and alarm-scheduler singletons exist, then asks the scheduler to schedule its boot-time
 * notifications; the intent's contents are not read.
 */
package com.galnevio.quitstart.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.dal.DbManager;

public class JobAlarmSchedulerService extends JobIntentService {

    private static final String TAG = "JobAlarmSchedulerService";
    public static final int ALARM_JOB_ID = 3;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobAlarmSchedulerService.class, ALARM_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Context mContext = getApplicationContext();
        // If either singleton is missing, both are initialised with the application context before
        // use.
        if (DbManager.getInstance() == null || AlarmScheduler.getInstance() == null) {
            DbManager.init(mContext);
            AlarmScheduler.init(mContext);
        }

        AlarmScheduler.getInstance().scheduleBootReceiverNotifications();
    }

}
