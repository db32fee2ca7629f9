/*
 * Tests the content database as TestDatabase.seeded leaves it, and the DbManager queries run on
 * it. A database is seeded before each test. The tests count seeded rows, pick cards and super
 * cards against the profile, group badges by type and sort notifications by their schedule anchor.
 * They also carry repeating challenges forward and count slips, cravings and low moods over time
 * windows. Several tests change the profile (quit date, linked triggers and reasons, cigarettes
 * per day) and check that the results follow. The expected strings and counts are therefore tied
 * to the shipped content assets.
 */
package com.galnevio.quitstart.dal;

import com.galnevio.quitstart.ShellTestSupport;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dal.model.BadgeMetric;
import com.galnevio.quitstart.dal.model.BadgeRule;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.Challenge;
import com.galnevio.quitstart.dal.model.Craving;
import com.galnevio.quitstart.dal.model.FeelingDown;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.ReasonToQuit;
import com.galnevio.quitstart.dal.model.Reward;
import com.galnevio.quitstart.dal.model.Slip;
import com.galnevio.quitstart.dal.model.StageInQuitPlan;
import com.galnevio.quitstart.dal.model.SuperCard;
import com.galnevio.quitstart.dal.model.SuperCardReasonToQuit;
import com.galnevio.quitstart.dal.model.SuperCardReward;
import com.galnevio.quitstart.dal.model.SuperCardStageInQuitPlan;
import com.galnevio.quitstart.dal.model.SuperCardTimeTrigger;
import com.galnevio.quitstart.dal.model.TimeTrigger;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;
import com.galnevio.quitstart.dal.model.Trigger;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.EMAScheduler;
import com.galnevio.quitstart.interfaces.SuperCardItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A database built by DatabaseHelper and seeded by ContentIngestor from the shipped assets, and
 * the queries the app's jobs run on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SeededContentTest extends ShellTestSupport {

    /**
     * One day in milliseconds, 86,400,000, used to place quit dates and events a whole number of
     * days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private DbManager db;

    @Before
    public void setUp() throws Exception {
        // Seeded before each test, so the profile starts with quit date -1, which the stage and
        // savings assertions rely on.
        db = TestDatabase.seeded();
    }

    @Test
    public void firstRunSeedsEveryKindOfContent() {
        DatabaseHelper h = db.getHelper();
        // Each count is the number of rows the shipped assets produce, so a change to the content
        // files changes these numbers.
        assertEquals(16, h.getCardDao().countOf());
        assertEquals(21, h.getSuperCardDao().countOf());
        assertEquals(5, h.getStageInQuitPlanDao().countOf());
        assertEquals(5, h.getReasonToQuitDao().countOf());
        assertEquals(4, h.getTriggerDao().countOf());
        assertEquals(3, h.getTimeTriggerDao().countOf());
        assertEquals(4, h.getRewardDao().countOf());
        assertEquals(8, h.getContentTypeDao().countOf());
        assertEquals(4, h.getConstructTypeDao().countOf());
        assertEquals(19, h.getBadgeDao().countOf());
        assertEquals(14, h.getNotificationDao().countOf());

        // Every metric BadgeChecker acts on has a rule, and every badge found both its icons.
        Set<String> metrics = new HashSet<String>();
        // The details go into a set, so order and duplicates do not matter, but the set must equal
        // the list exactly and any added or missing metric fails.
        for (BadgeMetric metric : db.getAllBadgeMetrics()) {
            metrics.add(metric.getDetail());
        }
        assertEquals(new HashSet<String>(Arrays.asList("App Viewed", "Card Added", "Card Favorited",
                "Card Type Favorite", "Challenges Accepted", "Challenges Completed", "Crave Action",
                "Happy Action", "Sad Action", "Slip Action", "Quit Date Set", "Check-in Action",
                "Profile Set", "Smoke Free Timer", "Smoke Free Dollars Saved",
                "Smoke Free Cigarettes Saved")), metrics);
        for (Badge badge : db.getAllBadges()) {
            // An icon of 0 means no drawable was found for the icon file; the badge name serves as
            // the failure message.
            assertNotEquals(badge.getName(), 0, badge.getBadgeIcon());
            assertNotEquals(badge.getName(), 0, badge.getGrayBadgeIcon());
            // Every seeded rule needs a positive quantity.
            assertTrue(badge.getBadgeRule().getQuantity() > 0);
        }
    }

    @Test
    public void everyHelpAndCheckInDeckGivesACardOfItsKind() {
        // construct key, content key: help on cravings, slips and feeling down, the FYI line and
        // the three check-in decks
        int[][] decks = {{1, 4}, {1, 3}, {1, 1}, {4, 4}, {4, 3}, {4, 1}, {3, 4}, {3, 3}, {3, 1},
                {2, 2}, {2, 6}, {3, 7}, {1, 8}};
        for (int[] deck : decks) {
            // getCard picks one card for the construct and content keys, and the card it returns
            // must carry exactly the keys asked for.
            Card card = db.getCard(deck[0], deck[1]);
            assertEquals(deck[0], card.getConstructType().getKey());
            assertEquals(deck[1], card.getContentType().getKey());
            // After the single getCard call for this deck, the same card read again by id has a
            // view count of 1.
            assertEquals(1, db.getCardById(card.getId()).getViewCount());
        }
        // Explore tabs: FYI, tips, inspirations, challenges
        for (int contentType : new int[] {2, 4, 3, 1}) {
            // Construct key 0 here; each tab must offer more than one card.
            assertTrue(db.getAllCardsBy(0, contentType).size() > 1);
        }
    }

    @Test
    public void cardChoiceCountsTriggersAndRewardsAsWellAsReasons() {
        // "Wait ten minutes" is linked to triggers and rewards, "Drink a glass of water" only to
        // a reason; both are craving tips of the same stage. A card scores by what it shares
        // with the profile.
        Trigger coffee = db.getHelper().getTriggerDao().queryForId(1);
        // Linking trigger 1 to the profile gives the tip linked to triggers the shared item that
        // decides the pick.
        coffee.setProfile(db.getProfile());
        db.getHelper().getTriggerDao().update(coffee);
        assertEquals("Wait ten minutes", db.getCard(1, 4).getMessageFront());
        // The second call must give the same card after the first one was viewed, so one view does
        // not move the pick to the other tip.
        assertEquals("Wait ten minutes", db.getCard(1, 4).getMessageFront());

        // The trigger is unlinked and reason 1 is linked instead, which turns the choice to the
        // tip linked to a reason.
        coffee.setProfile(null);
        db.getHelper().getTriggerDao().update(coffee);
        ReasonToQuit reason = db.getHelper().getReasonToQuitDao().queryForId(1);
        reason.setProfile(db.getProfile());
        db.getHelper().getReasonToQuitDao().update(reason);
        assertEquals("Drink a glass of water", db.getCard(1, 4).getMessageFront());
    }

    @Test
    public void superCardsMatchProfileItemsWithCustomFallbacks() {
        // Super card items are looked up by item class and key, and the header of the first item's
        // super card is compared.
        assertEquals("Your health starts to recover within days of your last cigarette.",
                superCardHeader(SuperCardReasonToQuit.class, 1));
        assertEquals("Keep your evenings busy with something for your hands.",
                superCardHeader(SuperCardTimeTrigger.class, 2));

        // Unsaved items still supply a custom super card with a fixed header, except TimeTrigger,
        // whose getCustomSuperCard returns null.
        ReasonToQuit reason = new ReasonToQuit();
        Trigger trigger = new Trigger();
        Reward reward = new Reward();
        assertEquals("Your reasons are your own, and they are worth it.", reason.getCustomSuperCard().getHeader());
        assertEquals("Know your triggers and plan a swap for each one.", trigger.getCustomSuperCard().getHeader());
        assertEquals("Pick a reward you will look forward to.", reward.getCustomSuperCard().getHeader());
        assertNull(new TimeTrigger().getCustomSuperCard());

        // No quit date counts as -365 days; a quit date of today is day 0.
        assertEquals("Setting a quit date is a strong first step.", currentStageHeader());
        // A quit date of right now is day 0, the quit-day stage.
        TestDatabase.setQuitDate(db, System.currentTimeMillis());
        assertEquals("Today is your quit day. You can do this.", currentStageHeader());
        // Three days after the quit date falls in the early-weeks stage.
        TestDatabase.setQuitDate(db, System.currentTimeMillis() - 3 * DAY);
        assertEquals("The first weeks are the hardest. Take it one day at a time.", currentStageHeader());
    }

    @Test
    public void badgesAreGroupedByType() {
        // The map is keyed by badge type name, and the three group sizes, 5 + 10 + 4, add up to
        // the 19 seeded badges.
        HashMap<String, List<Badge>> badges = db.getBadgesHashMap();
        assertEquals(new HashSet<String>(Arrays.asList("Getting Started", "Taking Action", "Smoke Free")), badges.keySet());
        assertEquals(5, badges.get("Getting Started").size());
        assertEquals(10, badges.get("Taking Action").size());
        assertEquals(4, badges.get("Smoke Free").size());
    }

    @Test
    public void notificationsAnswerByEachScheduleAnchor() {
        // A user-made notification with a time only; the anchor counts below match the seeded set,
        // so it falls under none of them.
        Notification recurring = Notification.newNotIngestedInstance();
        recurring.setTime("8:30");
        db.addNotification(recurring);

        Set<Integer> quitDays = new HashSet<Integer>();
        for (Notification n : db.getNotificationsBasedOnQuitDay()) {
            quitDays.add(n.getDaysRelativeToQuitDate());
        }
        // Offsets are gathered in a set, so this checks which days exist, not how many
        // notifications share one.
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 3, 7, 14, 30)), quitDays);
        assertEquals(5, db.getNotificationsBasedOnProgramStart().size());
        assertEquals(1, db.getNotificationsBasedOnNoProfile().size());
        assertEquals(1, db.getNotificationsBasedOnLastUsed().size());
        List<Notification> dated = db.getNotificationsByActualDate();
        assertEquals(1, dated.size());
        // The actual date is stored as text, month first, the same form the EMA test's pattern
        // checks.
        assertEquals("01/01/2027", dated.get(0).getActualDate());
        // A notification with no target screen holds the four-letter text "null", not a Java null.
        assertEquals("null", dated.get(0).getOpenToScreen());

        Set<String> screens = new HashSet<String>();
        for (Notification n : db.getAllNotifications()) {
            screens.add(n.getOpenToScreen());
            // Every time must be hours and minutes with a one- or two-digit hour, such as 8:30 or
            // 18:30.
            assertTrue(n.getTime().matches("\\d{1,2}:\\d{2}"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("HOME", "PROGRESS", "GAME", "BADGE", "GREAT",
                "BRAG", "PROFPIC", "PROFILE", "null", "SmokingStatusWeekTwo", "SmokingStatusOneMonth")), screens);
    }

    @Test
    public void emaPromptsAreDatedAndTimedOnly() {
        // The scheduler writes the EMA prompts into the notification table, where they are found
        // below by openToScreen.
        new EMAScheduler(RuntimeEnvironment.getApplication()).createEMANotifications(RuntimeEnvironment.getApplication());
        List<Notification> prompts = db.getHelper().getNotificationDao().queryForEq("openToScreen", "EMA");
        assertTrue(prompts.size() >= 39 && prompts.size() <= 42);
        for (Notification prompt : prompts) {
            assertTrue(prompt.getActualDate().matches("\\d{2}/\\d{2}/\\d{4}"));
            assertTrue(prompt.getTime().matches("\\d{1,2}:\\d{2}"));
        }
        // The anchored lists keep their seeded sizes, so the dated EMA prompts fall into none of
        // them.
        assertEquals(6, db.getNotificationsBasedOnQuitDay().size());
        assertEquals(5, db.getNotificationsBasedOnProgramStart().size());
        assertEquals(1, db.getNotificationsBasedOnNoProfile().size());
        assertEquals(1, db.getNotificationsBasedOnLastUsed().size());
    }

    @Test
    public void acceptedRepeatingChallengeIsCarriedToEachDayUpToToday() throws Exception {
        // As CardFragment accepts a challenge card, two days ago.
        long twoDaysAgo = new DateTime().minusDays(2).getMillis();
        // Built as an accepted challenge: active, repeating and dated two days back, then linked
        // to a tracking day of the same date.
        Challenge challenge = new Challenge();
        challenge.setTitle("Take a ten-minute walk");
        challenge.setDate(twoDaysAgo);
        challenge.setRepeating(true);
        challenge.setActive(true);
        db.addChallenge(challenge);
        TrackingDay day = new TrackingDay();
        day.setDate(twoDaysAgo);
        db.addTrackingDay(day);
        db.addTrackingDayChallenge(new TrackingDayChallenge(day, challenge));

        // Before anything is carried forward, the challenge is found both among the active
        // repeating ones and through its tracking day.
        assertEquals(challenge.getId(), db.getActiveRepeatingChallenges().get(0).getId());
        assertEquals(challenge.getId(), db.lookupChallengesForTrackingDay(day).get(0).getId());

        // After this call the test expects three tracking days (two days ago, yesterday and
        // today), each linked to the challenge.
        db.updateActiveRepeatingChallenges();

        List<TrackingDay> days = db.getAllTrackingDays();
        assertEquals(3, days.size());
        // getAllTrackingDays lists the newest day first, so the original day is at index 2 and
        // today is at index 0.
        assertEquals(day.getId(), days.get(2).getId());
        assertEquals(days.get(0).getId(), db.getTrackingDayForDay(System.currentTimeMillis()).getId());
        List<TrackingDayChallenge> carried = db.getTDCByChallenge(challenge);
        assertEquals(3, carried.size());
        // Sorted with reverseOrder so the first link is the newest, and it must point at today's
        // tracking day.
        Collections.sort(carried, Collections.reverseOrder());
        assertEquals(days.get(0).getId(), carried.get(0).getTrackingDay().getId());

        // A challenge that is no longer repeating is not carried on.
        challenge.setRepeating(false);
        // Once saved as non-repeating, the challenge drops out of the active repeating query.
        db.updateChallenge(challenge);
        assertTrue(db.getActiveRepeatingChallenges().isEmpty());
    }

    @Test
    public void slipsCravingsAndLowMoodsAreCounted() {
        long now = System.currentTimeMillis();
        TestDatabase.setQuitDate(db, now - 5 * DAY);
        // Cravings 10 days, 3 days plus a minute, and one minute back; the seven-day count must
        // include only the last two.
        for (long ago : new long[] {10 * DAY, 3 * DAY + 60000, 60000}) {
            Craving craving = new Craving();
            craving.setCravingTime(now - ago);
            db.addCraving(craving);
        }
        // Slips 10 days and 3 days plus a minute back; only the second is within seven days, and
        // it is the most recent.
        for (long ago : new long[] {10 * DAY, 3 * DAY + 60000}) {
            Slip slip = new Slip();
            slip.setSlipTime(now - ago);
            db.addSlip(slip);
        }
        FeelingDown down = new FeelingDown();
        down.setFeelingDownTime(now);
        db.addFeelingDown(down);

        assertEquals(2, db.getAllSlips().size());
        assertEquals(1, db.getSlipsForLastSevenDays().size());
        assertEquals(3, db.getAllCravings().size());
        assertEquals(2, db.getCravingsForLastSevenDays().size());
        assertEquals(1, db.getAllFeelingDowns().size());
        // The most recent slip's time must equal the later slip exactly.
        assertEquals(now - 3 * DAY - 60000, db.getMostRecentSlip().getSlipTime());
        // Smoke-free days count from the latest slip when it is after the quit date.
        assertEquals(3, Common.getSmokeFreeDays());
        // Days since the quit date ignore the later slip: the quit date five days back gives 5.
        assertEquals(5, Common.getDaysSinceQuitDate());
    }

    private String superCardHeader(Class<?> itemClass, int key) {
        // Returns the items of the given class with that key; the first item's super card supplies
        // the header.
        List<SuperCardItem> items = db.getSuperCardItemByKey(itemClass, key);
        return items.get(0).getSupercard().getHeader();
    }

    private String currentStageHeader() {
        List<StageInQuitPlan> stages = db.getCurrentStagesInQuitPlan();
        // Exactly one stage must be current for the profile's quit date.
        assertEquals(1, stages.size());
        return superCardHeader(SuperCardStageInQuitPlan.class, stages.get(0).getKey());
    }

    @Test
    public void withoutAQuitDateNothingIsSavedAndAFutureOneIsNotToday() {
        Profile profile = db.getProfile();
        // Twenty cigarettes a day still count as none saved, and 0 smoke-free days, while the quit
        // date is -1.
        profile.setNumberOfCigsPerDay(20);
        db.updateProfile(profile);
        assertEquals(0, db.getNumberOfCigarettesSavedToDate());
        assertEquals(0, Common.getSmokeFreeDays());

        // A quit date one day ahead is not today.
        TestDatabase.setQuitDate(db, System.currentTimeMillis() + DAY);
        assertFalse(Common.isTodayQuitDate());
        // A quit date one minute in the past counts as today.
        TestDatabase.setQuitDate(db, System.currentTimeMillis() - 60000);
        assertTrue(Common.isTodayQuitDate());
    }

    @Test
    public void importedContentKeepsItsIdsIconsAndRuleFields() throws Exception {
        // A super card parsed from JSON where only Reward is set, to 9, can then be found as a
        // reward item with key 9.
        SuperCard imported = SuperCard.superCardFromJSONObject(new JSONObject("{\"Id\": 40, \"SortOrder\": 40,"
                + " \"Header\": \"Plan a treat\", \"QuitDay\": \"0\", \"Motivator\": \"0\", \"Trigger\": \"0\","
                + " \"TOW\": \"0\", \"Reward\": \"9\"}"));
        db.getHelper().getSuperCardDao().create(imported);
        assertEquals("Plan a treat", superCardHeader(SuperCardReward.class, 9));

        Badge badge = Badge.badgeFromJSONObject(new JSONObject("{\"Id\": 30, \"Name\": \"N\", \"Message\": \"M\","
                + " \"HowMessage\": \"H\", \"LargeBadgeIcon\": \"badge_slip_3x.png\","
                + " \"LargeGrayBadgeIcon\": \"badge_slip_gray_3x.png\"}"), null, null);
        // The gray icon's file name resolves to the drawable with the 3x size tag and the .png
        // extension removed.
        assertEquals(R.drawable.badge_slip_gray, badge.getGrayBadgeIcon());

        BadgeRule rule = BadgeRule.badgeRuleFromJSONObject(new JSONObject("{\"Id\": 30, \"TimeFrame\": 7}"), null);
        assertEquals(7, rule.getTimeFrame());
        // A rule from JSON with no Quantity has quantity 0, while a given TimeFrame of 7 is kept.
        assertEquals(0d, rule.getQuantity(), 0d);

        ReasonToQuit reason = db.getHelper().getReasonToQuitDao().queryForId(2);
        // contains goes through ReasonToQuit's equals, so a row queried on its own must equal the
        // same row in the full list.
        assertTrue(db.getAllReasonsToQuit().contains(reason));
        List<Reward> rewards = db.getAllRewards();
        // Sorted by Reward's natural ordering; the test fixes which details come first and last.
        Collections.sort(rewards);
        assertEquals("A day trip", rewards.get(0).getDetail());
        assertEquals("Something else", rewards.get(3).getDetail());
    }
}
