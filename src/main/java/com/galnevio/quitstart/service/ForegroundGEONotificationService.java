/*
 * Runs a started foreground service whose ongoing notification shows a two-state status line and a
 * stop button. A START_ACTION intent puts the service in the foreground in the not-connected
 * state. connect() then posts a delayed task that sets the shared static stateService to CONNECTED
 * and reposts the notification with the other text. The stop button sends STOP_ACTION back to
 * onStartCommand, which ends the service, as does any other action. The static okToAskUser helper
 * lets an activity limit how often it prompts about this service, using a timestamp kept in
 * default shared preferences.
 */
package com.galnevio.quitstart.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Constants;

public class ForegroundGEONotificationService extends Service {

    private static final String TAG = ForegroundGEONotificationService.class.getSimpleName();
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";

    private int count = 0;
    /**
     * Static, so the value is shared by every instance and outlives any one of them.
     * prepareNotification reads it to pick the status text, and onCreate and onDestroy reset it so
     * each run starts as not connected.
     */
    private static int stateService = Constants.STATE_SERVICE.NOT_CONNECTED;
    /**
     * Created by connect() and kept so onDestroy can cancel the pending delayed task.
     */
    private Handler handler;
    private NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by intents delivered to
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        stateService = Constants.STATE_SERVICE.NOT_CONNECTED;
    }

    @Override
    public void onDestroy() {
        // Removes the delayed task from connect() so it cannot call startForeground after the
        // service is gone; handler stays null when START_ACTION never arrived.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stateService = Constants.STATE_SERVICE.NOT_CONNECTED;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing is started and the service ends itself at
        // once.
        if (intent == null) {
            // Service is being restarted.
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        switch (intent.getAction()) {
            case Constants.ACTION.START_ACTION:
                Log.d(TAG, "Received user starts foreground intent");
                // startForeground runs before connect() so the notification already shows the
                // not-connected text. The delayed task later calls startForeground with the same
                // id, which replaces this notification instead of adding a second one.
                startForeground(Constants.NOTIFICATION_ID_FOREGROUND_SERVICE, prepareNotification());

                connect();

                break;
            case Constants.ACTION.STOP_ACTION:
                stopForeground(true);
                stopSelf();

                break;
            default:
                stopForeground(true);
                stopSelf();

                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns true only on Android O or later, only while this service is not running, and at most
     * once per minute. When it returns true it stores the current time, so a repeat call soon
     * after is refused. For example, with a stored 1,000,000 ms, a call at 1,050,000 gives false
     * and one at 1,070,000 gives true. Preferences are read through context, and the activity
     * manager is reached through caller.
     */
    public static boolean okToAskUser(Context context,Activity caller) {
        boolean okToAsk = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean runningService = isMyServiceRunning(ForegroundGEONotificationService.class,caller);
            if (!runningService) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (sharedPrefs.contains(Constants.prefAskedUserForegroundNotifications)) {
                    long lastServiceRequest = sharedPrefs.getLong(Constants.prefAskedUserForegroundNotifications, 0);
                    long currentTime  = System.currentTimeMillis();
                    if (currentTime - lastServiceRequest > DateUtils.MINUTE_IN_MILLIS) {
                        okToAsk = true;
                    }
                } else {
                    // No stored time means the user was never asked, so asking is allowed right
                    // away.
                    okToAsk = true;
                }
                if (okToAsk) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putLong(Constants.prefAskedUserForegroundNotifications, System.currentTimeMillis());
                    editor.commit();
                }
            }

        }
        return okToAsk;
    }


    /**
     * Check if the foreground Service is running
     * @param serviceClass the service class to look for
     * @param caller activity used to reach the activity manager
     * @return true if a service of that class is running
     */
    private static boolean isMyServiceRunning(Class<?> serviceClass, Activity caller) {
        ActivityManager manager = (ActivityManager) caller.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches fully qualified class names against each running service reported;
        // Integer.MAX_VALUE asks for the whole list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void connect() {
        // new Handler() binds to the calling thread's looper. onStartCommand runs on the main
        // thread, so the Toast and startForeground below also run there.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Bluetooth Low Energy device is connected!!");
                Toast.makeText(getApplicationContext(), "Connected!", Toast.LENGTH_SHORT).show();
                stateService = Constants.STATE_SERVICE.CONNECTED;
                // Reposting under the same foreground id swaps the text in place; setOnlyAlertOnce
                // keeps this update from alerting the user again.
                startForeground(Constants.NOTIFICATION_ID_FOREGROUND_SERVICE, prepareNotification());
            }
        }, 10000); // 10s
    }

    private Notification prepareNotification() {

        // The channel is created only the first time; later calls find it and skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {

            String channelName = getString(R.string.text_name_notification);
            NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
        }

        //Create intent that will bring main screen
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setAction(Constants.ACTION.MAIN_ACTION);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0,
                    mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Create intent that will stop Service
        Intent stopIntent = new Intent(this, ForegroundGEONotificationService.class);
        stopIntent.setAction(Constants.ACTION.STOP_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT means each build refreshes one pending intent,
        // which delivers STOP_ACTION back to onStartCommand.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // set up remoteViews class by the notification.xml
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
                R.layout.notification);

        //Click the stop button to stop service
        mRemoteViews.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);
        // update all of the widgets views for each condition
        switch (stateService) {
            case Constants.STATE_SERVICE.CONNECTED:
                mRemoteViews.setTextViewText(R.id.tv_state, "Using Location");
                break;
            case Constants.STATE_SERVICE.NOT_CONNECTED:

                mRemoteViews.setTextViewText(R.id.tv_state, "Attempting to Locate");
                break;
        }

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel id is required, matching the channel ensured above; older
            // versions use the constructor without one.
            builder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        //Set the custom views we made and the current icon used by the
        // notification
        builder.setContent(mRemoteViews)
                .setSmallIcon(R.mipmap.ic_notification)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setAutoCancel(true)

                .setContentIntent(mainPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return builder.build();
    }
}
