/*
 * Robolectric tests that run BadgeChecker.checkForBadgeCompletion against a freshly seeded
 * database and then read badge rows back through DbManager's DAOs to see which badges are marked
 * earned. Each test first runs enough checks to settle the badges already due. It then changes one
 * input (a logged slip, the profile's quit date or its plan start date) and runs more checks.
 * checkTimes repeats the check, and badgeNamed finds a badge by its exact seeded name.
 */
package com.galnevio.quitstart.app;

import android.content.Context;

import com.galnevio.quitstart.ShellTestSupport;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.TestDatabase;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dal.model.BadgeRule;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.Slip;
import com.galnevio.quitstart.dal.model.TrackingDayBadge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BadgeCheckerTest extends ShellTestSupport {

    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000; the L suffix keeps the product a
     * long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private DbManager db;

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a database seeded as on first run with no quit date, and the badge
        // names looked up below come from that seed.
        db = TestDatabase.seeded();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void slipBadgeIsAwardedOnceTheFirstSlipIsLogged() {
        // Each check awards at most one badge; the profile badge is due at once.
        checkTimes(3);
        assertTrue(badgeNamed("Profile Badge").isEarned());
        Badge slipBadge = badgeNamed("Bounce Back Badge");
        assertFalse(slipBadge.isEarned());
        // A badge that is not yet earned has no tracking-day link.
        assertNull(db.getTrackingDayForBadge(slipBadge.getId()));

        Slip slip = new Slip();
        slip.setSlipTime(System.currentTimeMillis());
        db.addSlip(slip);
        // One check is enough here because the three earlier checks already settled the profile
        // badge.
        checkTimes(1);

        slipBadge = badgeNamed("Bounce Back Badge");
        assertTrue(slipBadge.isEarned());
        TrackingDayBadge onDay = db.getTrackingDayForBadge(slipBadge.getId());
        // The award is tied to the tracking day that covers the current time.
        assertEquals(db.getTrackingDayForDay(System.currentTimeMillis()).getId(), onDay.getTrackingDay().getId());

        int earned = db.getEarnedBadges().size();
        // Extra checks after the award must add neither badges nor tracking-day links, so an
        // earned badge is not awarded twice.
        checkTimes(2);
        assertEquals(earned, db.getEarnedBadges().size());
        assertEquals(earned, db.getHelper().getTrackingDayBadgeDao().countOf());
    }

    @Test
    public void smokeFreeBadgeIsTakenBackWhenTheQuitDateMovesAhead() {
        // A quit date two days (172,800,000 ms) back is enough for the one-day badge but short of
        // a week.
        TestDatabase.setQuitDate(db, System.currentTimeMillis() - 2 * DAY);
        checkTimes(3);
        assertTrue(badgeNamed("One Day Badge").isEarned());
        assertFalse(badgeNamed("One Week Badge").isEarned());

        // With the quit date two days ahead the one-day badge is no longer due, and a single check
        // takes it back.
        TestDatabase.setQuitDate(db, System.currentTimeMillis() + 2 * DAY);
        checkTimes(1);
        assertFalse(badgeNamed("One Day Badge").isEarned());
    }

    private void checkTimes(int times) {
        for (int i = 0; i < times; i++) {
            BadgeChecker.checkForBadgeCompletion(context);
        }
    }

    private Badge badgeNamed(String name) {
        // Takes the first row whose name column matches, and throws IndexOutOfBoundsException if
        // no row has that name.
        return db.getHelper().getBadgeDao().queryForEq("name", name).get(0);
    }

    @Test
    public void joinedForBadgeWaitsForItsDaysAndTheProfileBadgeDoesNot() {
        // The member badge's rule quantity is lowered to 1 and saved through the rule DAO, so the
        // checker sees it due after one day.
        BadgeRule oneDayMember = badgeNamed("One Week Member Badge").getBadgeRule();
        oneDayMember.setQuantity(1);
        db.getHelper().getBadgeRuleDao().update(oneDayMember);
        Profile profile = db.getProfile();
        profile.setPlanStartDate(System.currentTimeMillis());
        db.updateProfile(profile);
        checkTimes(3);
        assertTrue(badgeNamed("Profile Badge").isEarned());
        assertFalse("joined today", badgeNamed("One Week Member Badge").isEarned());

        // Plan start one day plus one minute back, so the elapsed time is safely past one day
        // while the checks run.
        profile.setPlanStartDate(System.currentTimeMillis() - DAY - 60000);
        db.updateProfile(profile);
        checkTimes(3);
        assertTrue(badgeNamed("One Week Member Badge").isEarned());
    }
}
