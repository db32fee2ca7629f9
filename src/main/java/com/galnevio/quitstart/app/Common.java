/*
 * Static helpers used across the app: day counts and savings built from the stored profile and
 * slips, parsing and formatting of times and dates, bitmap scaling, a notification permission
 * check, background reverse geocoding and analytics event reporting. The day counts share one
 * pattern: read a date from the profile through mDbManager, build an interval to the current
 * clock, and floor it to whole 24-hour days. getLifeAdded builds on getSmokeFreeDays, and
 * getDollarSaved relies on the database's count of cigarettes saved. reverseGeocode runs its
 * lookup on a new thread and sends results or error toasts back through the activity's UI thread.
 */
package com.galnevio.quitstart.app;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.GeoTag;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.Slip;
import com.galnevio.quitstart.interfaces.OnGeocodeOperationCompleted;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Holds no instance state; every field and method is static.
 */
public class Common {
    private static final String TAG = "Common";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Shared database handle read by every profile and slip query below, taken once when the class
     * is initialised.
     */
    public static DbManager mDbManager = DbManager.getInstance();

    /**
     * Names each thread BackgroundTask #1, #2 and so on; the AtomicInteger keeps the numbers
     * unique even when threads are requested from several threads at once.
     */
    public static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "BackgroundTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Returns 0 when no quit date is set (stored as -1, or 0 on a new profile) or when it is still
     * in the future.
     */
    public static long getDaysSinceQuitDate(){
        Profile profile = mDbManager.getProfile();
        long quitDate = profile.getQuitDate();
        // The future check must pass before the Interval is built, because Joda rejects an
        // interval whose end comes before its start.
        if (quitDate > 0l && quitDate <= System.currentTimeMillis()) {
            Interval interval = new Interval(quitDate, System.currentTimeMillis());
            Duration duration = interval.toDuration();
            // Integer division floors to whole days, so a quit date 47 hours ago gives 169200000 /
            // 86400000 = 1.
            return duration.getMillis() / DateTimeConstants.MILLIS_PER_DAY;
        } else {
            return 0;
        }
    }

    /**
     * Get the number of days a user has been smoke free (based on last slip or
     * quit date, whichever is more recent). If the quitDate is not set or is in
     * the future, it returns 0 days smoke free.
     *
     * @return the number of days a user has been smoke free (based on last slip or quit date, whichever is more recent).
     */
    public static long getSmokeFreeDays(){
        Profile profile = mDbManager.getProfile();
        Slip mostRecentSlip = mDbManager.getMostRecentSlip();

        long quitDate = profile.getQuitDate();
        if (quitDate > 0l && quitDate <= System.currentTimeMillis()) {
            if (mostRecentSlip != null) {
                long mostRecentSlipDate = mostRecentSlip.getSlipTime();
                // A slip before the quit date is ignored, while a later one restarts the count:
                // quit 10 days ago and slipped 3 days ago gives 3.
                if(mostRecentSlipDate > quitDate)
                    quitDate = mostRecentSlipDate;
            }
            Interval interval = new Interval(quitDate, System.currentTimeMillis());
            Duration duration = interval.toDuration();
            return duration.getMillis() / DateTimeConstants.MILLIS_PER_DAY;
        } else {
            return 0;
        }
    }

    /**
     * DateTime(long) uses the device's default time zone, so the same timestamp can print
     * differently on devices set to other zones.
     */
    public static String formatTimestamp(String dateFormat, long timestamp){
        DateTime dateTime = new DateTime(timestamp);
        DateTimeFormatter dtf = DateTimeFormat.forPattern(dateFormat);
        return dtf.print(dateTime);
    }

    /**
     * Whole days since the plan start date, or 0 when that date is 0 or still in the future; slips
     * do not change the result.
     */
    public static long getJoinedForDays(){
        Profile profile = mDbManager.getProfile();
        Slip mostRecentSlip = mDbManager.getMostRecentSlip();
        long planStartDate = profile.getPlanStartDate();

        if(planStartDate != 0l && planStartDate <= System.currentTimeMillis()){
            Interval interval = new Interval(planStartDate, System.currentTimeMillis());
            Duration duration = interval.toDuration();
            return duration.getMillis() / DateTimeConstants.MILLIS_PER_DAY;
        }else{
            return 0;
        }
    }

    /**
     * Printing a raw millisecond value uses the default time zone, as formatTimestamp does.
     */
    public static String getFormattedDate(long quitDate){
        DateTimeFormatter df = DateTimeFormat.forPattern(Constants.dateFormatQuitDateDisplay);
        return df.print(quitDate);
    }

    public static long getLifeAdded() {
        // 660000 ms of life counted per cigarette per smoke-free day
        Profile profile = mDbManager.getProfile();
        int cigsPerDay;
        if (profile.getNumberOfCigsPerDay() != 0) {
            cigsPerDay = profile.getNumberOfCigsPerDay();
        } else {
            cigsPerDay = 0;
        }
        long daysSmokeFree = getSmokeFreeDays();
        // The product is computed in long because daysSmokeFree is long: 10 days at 20 cigarettes
        // a day gives 10 * 20 * 660000 = 132000000 ms, about 36.7 hours.
        return (daysSmokeFree * cigsPerDay * 660000);
    }

    public static Bitmap bitmapResizer(Bitmap incomingBitmap, int targetW,
                                       int targetH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = incomingBitmap;
        options.inJustDecodeBounds = true;
        int photoW = incomingBitmap.getWidth();
        int photoH = incomingBitmap.getHeight();

        // Clamping means a target wider than the source yields a ratio of 1, so the image is never
        // enlarged.
        if (targetW > photoW) {
            targetW = photoW;
        }
        int scaleFactor = 1;
        // Halves the width until one more halving would reach or pass the target. For example,
        // with width 1600 and target 300: 800, then 400, so scaleFactor is 4. The ratio is taken
        // against the full width, 300 / 1600, as the matrix scales the whole bitmap.
        while (photoW / 2 > targetW) {
            photoW /= 2;
            photoH /= 2;
            scaleFactor *= 2;
        }
        float ratio;
        // Height is scaled by the same ratio, so a 1600 x 1200 bitmap with target 300 comes back
        // as 300 x 225.
        ratio = (float) targetW / incomingBitmap.getWidth();

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = scaleFactor;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        // Passing true for filter smooths the scaled pixels; the input bitmap itself is not
        // modified.
        return Bitmap.createBitmap(incomingBitmap, 0, 0,
                incomingBitmap.getWidth(), incomingBitmap.getHeight(), matrix,
                true);
    }

    /**
     * Money saved is the database's count of cigarettes saved times the pack price divided by 20,
     * so 6.18 / 20 = 0.309 per cigarette and 100 cigarettes gives about 30.9.
     */
    public static BigDecimal getDollarSaved() {
        double pricePerCigarette = Constants.NATIONAL_AVERAGE_PRICE_PER_PACK / 20;
        Profile profile = mDbManager.getProfile();
        int cigsPerDay;
        if (profile.getNumberOfCigsPerDay() != 0) {
            cigsPerDay = profile.getNumberOfCigsPerDay();
        }
        long cigsSavedToDate = mDbManager.getNumberOfCigarettesSavedToDate();
        Double priceSavedToDate = pricePerCigarette * cigsSavedToDate;
        // Built from a double, the BigDecimal carries the double's exact binary value with many
        // digits, not a two-place amount.
        return new BigDecimal(priceSavedToDate);
    }

    public static boolean isTodayQuitDate(){
        Profile profile = mDbManager.getProfile();
        long quitDate = profile.getQuitDate();
        // A future quit date returns false before the Interval is built, since Joda would reject
        // an end before its start.
        if (quitDate > System.currentTimeMillis()) {
            return false;
        }

        Interval interval = new Interval(quitDate, System.currentTimeMillis());
        Duration duration = interval.toDuration();
        long days = duration.getMillis() / DateTimeConstants.MILLIS_PER_DAY;

        // True only when the quit date lies less than 24 hours in the past: 23 hours ago floors to
        // 0 and gives true, while 25 hours ago gives 1 and false, whatever the calendar dates.
        if (days == 0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Splits at the first colon: "9:05" gives {9, 5}, "14:" gives {14, 0}, and text with no colon
     * gives {0, 0}. A non-numeric part is logged and the values parsed so far are kept, so "7:xx"
     * gives {7, 0}.
     */
    public static int[] parseHourMinuteTime(String time) {
        int hour = 0;
        int minute = 0;
        int delim = time.indexOf(':');
        if (delim >= 0) {
            try {
                hour = Integer.parseInt(time.substring(0, delim));
                if (delim + 1 < time.length()) {
                    minute = Integer.parseInt(time.substring(delim + 1));
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, String.format("Error parsing time: %s", time));
                e.printStackTrace();
            }
        }

        return new int[]{hour, minute};
    }

    /**
     * Expects day/month/year order, so "3/4/5" gives {3, 4, 5}. A non-numeric part is logged and
     * leaves it and every later part at 0; fewer than three parts throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public static int[] parseDate(String date) {
        int day = 0;
        int month = 0;
        int year = 0;
        String[] dateSplit = date.split("/");

        try {
            day = Integer.parseInt(dateSplit[0]);
            month = Integer.parseInt(dateSplit[1]);
            year = Integer.parseInt(dateSplit[2]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "ERROR: error parsing date: " + date);
            e.printStackTrace();
        }

        return new int[]{day, month, year};
    }

    public static void longPressHapticVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A 50 ms pulse; vibrating needs the VIBRATE permission on Android.
        vibrator.vibrate(50);
    }

    /**
     * Entry point for creating {@link RecurringNotification}s. Builds RecurringNotifications,
     * not constructor based.
     *
     * @param lat
     * @param lng
     * @param placeName
     * @return new, unsaved RecurringNotification
     */
    public static RecurringNotification createRecurringNotification(double lat, double lng, String placeName){
        RecurringNotification recurringNotification = new RecurringNotification();
        recurringNotification.setActive(true); //default to active
        // The geotag is stamped with the current time when the notification is built.
        recurringNotification.setGeoTag(new GeoTag(lat, lng, placeName, System.currentTimeMillis()));

        Notification notification = Notification.newNotIngestedInstance();
        recurringNotification.setNotification(notification);
        // The link is set in both directions so each object can reach the other before either is
        // saved.
        notification.setRecurringNotification(recurringNotification);

        return recurringNotification;
    }

    /**
     * Asks AppOpsManager through reflection whether this app may post notifications, calling
     * checkOpNoThrow with the OP_POST_NOTIFICATION code, the app's uid and its package name. Any
     * failure, such as the method or field being absent, is printed and the method falls through
     * to return true, so notifications count as enabled whenever the check cannot run.
     */
    public static boolean isNotificationEnabled (Context context){
        try{
            AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the object passed to get is ignored and the static value is
            // read.
            int value = (int)opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; every other mode returns false.
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }catch (NoSuchMethodException e){
            e.printStackTrace();
        }catch (NoSuchFieldException e){
            e.printStackTrace();
        }catch (InvocationTargetException e){
            e.printStackTrace();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }catch (NoClassDefFoundError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs the lookup on a new thread because Geocoder.getFromLocation blocks on network I/O. The
     * callback runs on the UI thread and only when no exception occurred; on an IOException or
     * invalid coordinates a short toast is shown instead, and with no geocoder present a long
     * toast is shown and the thread ends without calling back.
     */
    public static void reverseGeocode(final Activity ctx, final double lat, final double lng, final OnGeocodeOperationCompleted onGeocodeOperationCompleted){
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Address resultAddress = new Address(Locale.getDefault());
                List<Address> addresses = null;
                boolean error = false;
                Geocoder coder = new Geocoder(ctx, Locale.getDefault());

                try {
                    // Geocoder.isPresent is false when the device has no geocoding backend, in
                    // which case getFromLocation cannot return results.
                    if(Geocoder.isPresent()){
                        addresses = coder.getFromLocation(lat, lng, 1); //always grabbing first address.
                    }else{
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    // If no address is found, the callback receives an Address with only the
                    // given coordinates, built with the default locale.
                    if (addresses != null && addresses.size() >= 1) {
                        resultAddress = addresses.get(0);
                    } else {
                        resultAddress.setLatitude(lat);
                        resultAddress.setLongitude(lng);
                    }
                } catch (IOException e) {
                    error = true;
                    String errorString = ctx.getString(R.string.address_service_not_available);
                    showErrorOnUiThread(ctx.getString(R.string.error_service_not_available));
                    Log.e(TAG, errorString, e);
                } catch (IllegalArgumentException e) {
                    error = true;
                    Log.e(TAG, ctx.getString(R.string.address_invalid_lat_long) +
                            ". Latitude = " + lat + ", Longitude = " + lng, e);
                    showErrorOnUiThread(ctx.getString(R.string.error_service_not_available));
                }

                if (!error) {
                    // Copied to a final local so the UI-thread Runnable can capture it.
                    final Address result = resultAddress;
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onGeocodeOperationCompleted.reverseGeocodeCompleted(result);
                        }
                    });
                }
            }

            // Toasts must be shown from the UI thread, so the message is posted through
            // runOnUiThread rather than shown from this worker thread.
            private void showErrorOnUiThread(final String errorMsg){
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        })).start();
    }

    /**
     * Converts 24-hour "H:mm" text to 12-hour form: "0:5" gives "12:05 AM", "13:30" gives "1:30
     * PM" and "12:00" gives "12:00 PM". Any exception, such as a missing colon or a non-numeric
     * hour, is swallowed and the empty string is returned.
     */
    public static String formatMilitaryToStandardTime(String militaryTime){
        String result = "";
        try{
            String timeOnly = militaryTime.substring(0, militaryTime.indexOf(":"));
            int hour = Integer.parseInt(timeOnly);
            String amOrPm = "AM";
            if (hour >= 12)
                amOrPm = "PM";
            // Modulo maps 13 to 23 onto 1 to 11, and the zero check turns both midnight and noon
            // into 12.
            hour = hour % 12;
            if (hour == 0){
                hour = 12;
            }
            String minuteTime = militaryTime.substring(militaryTime.indexOf(":") + 1);
            if (minuteTime.length() == 1){
                minuteTime = "0" + minuteTime;
            }
            result = hour + ":" + minuteTime + " " + amOrPm;
        }catch (Exception e){

        }
        return result;
    }

    /**
     * Joins the address lines with newlines between them; null gives an empty string, as does an
     * address with no lines, because getMaxAddressLineIndex is then -1.
     */
    public static String concatAddressLines(Address address){
        if(address == null)
            return "";
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for(int i = 0; i <= address.getMaxAddressLineIndex(); i ++){
            if(first){
                sb.append(address.getAddressLine(i));
                first = false;
            }else{
                sb.append("\n");
                sb.append(address.getAddressLine(i));
            }
        }

        return sb.toString();
    }

    /**
     * Reports one user event three ways: the plain category, action and label as an analytics hit,
     * a second hit under the Reports category whose label packs the parts as
     * "category|action|label", and a Firebase event carrying the three values as bundle
     * parameters.
     */
    public static void trackEvent(FirebaseAnalytics firebaseAnalytics, Tracker tracker,
                                  String category, String action, String label) {
        String eventLabel;

        // Send event to GA
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

        // Send event to reports GA
        eventLabel = category + "|" + action;

        // Only include label if it exists
        if (label.length() > 1) {
            // A label of one character or less is left off, so category "App", action "Open" and
            // label "" give "App|Open".
            eventLabel = eventLabel.concat("|" + label);
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(Constants.GA_CATEGORY_REPORTS)
                .setAction(Constants.GA_ACTION_EVENTS_TRIGGERED)
                .setLabel(eventLabel)
                .build());

        // Send event to Firebase
        Bundle params = new Bundle();
        params.putString(Constants.GA_CATEGORY, category);
        params.putString(Constants.GA_ACTION, action);
        params.putString(Constants.GA_LABEL, label);
        firebaseAnalytics.logEvent(Constants.GA_EVENTS, params);
    }

    /**
     * Width that keeps the aspect ratio at a new height, truncated toward zero: 400 wide by 300
     * high scaled to height 150 gives 400 * 150 / 300 = 200.
     */
    public static int getAdjustedWidthFromHeight(float origWidth, float adjustedHeight, float origHeight) {
        return (int) (origWidth
                * adjustedHeight / origHeight);
    }

}
