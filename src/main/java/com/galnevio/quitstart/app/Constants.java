/*
 * Shared keys, file names, date patterns and numeric codes for the app: bundle and preference
 * keys, analytics event and parameter names, raw JSON asset paths, display formats and an average
 * pack price. Some entries are static but not final, so they can be reassigned at run time.
 */
package com.galnevio.quitstart.app;

public class Constants {
    public static final String GA_MONTH_SURVEY = "SmokingStatusOneMonth";
    public static final String GA_TWO_WEEK_SURVEY = "SmokingStatusWeekTwo";

    public static final int REQUEST_SLIP = 0;
    public static final int REQUEST_CAMERA = 1;

    public static final String PROFILE_IMG = "profile_img";
    /**
     * Mutable and empty at start, unlike the final keys around it.
     */
    public static String deviceID = "";
    public static final String prefUserIdSet = "userid_set";
    public static final String trackingDayIdBundleKey = "trackingIdBundleKey";
    public static final String resetSmokeFreeTimerBundleKey = "resetSmokeFreeTimerBundleKey";

    /**
     * Pattern letters follow the Joda and Java conventions: EEEE is the full weekday name, MMMM
     * the full month name, and hh with a gives a 12-hour clock with an AM or PM marker.
     */
    public static final String dateFormatTrackingDayDisplay = "EEEE, MMMM dd";
    public static final String dateFormatQuitDateDisplay = "MMMM dd, yyyy";
    public static final String dateFormatSlipDateDisplay = "EEE, dd MMM yyyy hh:mm a";

    /**
     * Common.trackEvent uses GA_EVENTS as the Firebase event name and GA_CATEGORY, GA_ACTION and
     * GA_LABEL as its parameter keys, while GA_CATEGORY_REPORTS and GA_ACTION_EVENTS_TRIGGERED tag
     * its second, combined hit.
     */
    public static String GA_EVENTS = "events";
    public static String GA_ACTION = "action";
    public static String GA_CATEGORY = "category";
    public static String GA_LABEL = "label";
    public static String GA_CATEGORY_APP = "App";
    public static String GA_CATEGORY_REPORTS = "Reports";
    public static final String GA_ACTION_NOTIFICATION= "Notification";
    public static final String GA_ACTION_EVENTS_TRIGGERED= "Events Triggered";


    public static final String myTriggerHashKey = "My Triggers";
    public static final String otherTriggersHashKey = "Other Common Triggers";

    public static final String CONTENT_FILE_NAME = "content.json";
    public static final String BADGE_FILE_NAME = "badgecontent.json";
    public static final String NOTIFICATIONS_FILE_NAME = "notifications.json";
    public static final String badgeBundleKey = "badgeBundleKey";
    public static final String noticeBundleKey = "noticeBundleKey";
    public static String notificationOpenToCardKey = "notificationOpenToCard";
    public static String notificationOpenToScreenKey = "notificationOpenToScreen";
    public static String notificationNoticeId= "notificationNoticeId";
    public static String noticeJumpToCardKey = "noticeJumpToCard";
    public static final String imageBytesBundleKey = "imageBytesBundleKey";

    public static final String challengeIdBundleKey = "challengeIdBundleKey";

    /**
     * Paths carry a raw/ prefix and come in pairs per mood, one _IN file and one _CLICK file.
     */
    public static final String EMA_HAPPY_IN = "raw/happyin.json";
    public static final String EMA_HAPPY_CLICK ="raw/happyclick.json";
    public static final String EMA_ANGRY_IN = "raw/angryin.json";
    public static final String EMA_ANGRY_CLICK = "raw/angryclick.json";
    public static final String EMA_STRESSED_IN = "raw/stressedin.json";
    public static final String EMA_STRESSED_CLICK = "raw/stressedclick.json";
    public static final String EMA_RELAX_IN = "raw/relaxedin.json";
    public static final String EMA_RELAX_CLICK = "raw/relaxedclick.json";
    public static final String EMA_SAD_IN = "raw/sadin.json";
    public static final String EMA_SAD_CLICK = "raw/sadclick.json";

    public static final int NOTIFICATION_ID_FOREGROUND_SERVICE = 8466503;

    /**
     * DF1 puts the month first while dateSlipDisplay puts the day first; Common.parseDate expects
     * day first.
     */
    public static final String DF1 = "MM/dd/yyyy";
    public static final String dateTrackingDayList = "MMM dd, yyyy";
    public static final String dateCraveHistoryDisplay = "MM.dd, EEE";
    public static final String dateSlipDisplay = "E, dd/MM/yy, h:mm a";
    public static final String prefAppUsed = "pref_app_used_key";
    public static final String prefUsedToday = "pref_used_today";
    public static final String prefAskedUserForegroundNotifications = "pref_asked_user_foreground_notification";
    /**
     * Common.getDollarSaved divides this by 20, giving a per-cigarette price of 0.309.
     */
    public static final double NATIONAL_AVERAGE_PRICE_PER_PACK = 6.18;
    public static final String OK_BUTTON_PRESSED_KEY = "ok_pressed";

    public static class STATE_SERVICE {
        public static final int NOT_CONNECTED = 0;
        public static final int CONNECTED = 10;
    }

    public static class ACTION {
        public static final String MAIN_ACTION = "test.action.main";
        public static final String START_ACTION = "test.action.start";
        public static final String STOP_ACTION = "test.action.stop";
    }
}
