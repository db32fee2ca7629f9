/*
 * onReceive acts only when the action matches, so any other intent delivered here does nothing.
 */
package com.galnevio.quitstart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnevio.quitstart.service.JobAlarmSchedulerService;

/**
 * Alarms and geofences do not survive a reboot. On BOOT_COMPLETED, JobAlarmSchedulerService
 * re-arms them.
 */
public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i(TAG, "Boot completed, rescheduling notifications");
            // enqueueWork hands the work to the job, so onReceive returns quickly while re-arming
            // runs later.
            JobAlarmSchedulerService.enqueueWork(context, new Intent());
        }
    }
}
