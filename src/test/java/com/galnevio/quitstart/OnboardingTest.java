/*
 * Checks a first start and later starts of MainActivity against what db() reads back. A first
 * start seeds cards and badge rules, turns intro mode on, schedules a "no profile set" reminder
 * and shows the intro one page at a time. Finishing the last page turns intro mode off, marks the
 * profile set and removes those reminders. Other tests cover the count of consecutive days, the
 * offer to start the foreground location service when an active location reminder exists, and
 * typed intro text surviving a stop and restart. Every run goes through start, and finish closes
 * the activity so that the next start is a fresh one.
 */
package com.galnevio.quitstart;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.fragment.HelpFragment;
import com.galnevio.quitstart.fragment.ProfileDone;
import com.galnevio.quitstart.fragment.ProfileEma;
import com.galnevio.quitstart.fragment.ProfileHow;
import com.galnevio.quitstart.fragment.ProfileHowFound;
import com.galnevio.quitstart.fragment.ProfileNotification;
import com.galnevio.quitstart.fragment.ProfileQuit;
import com.galnevio.quitstart.fragment.ProfileSurvey;
import com.galnevio.quitstart.fragment.ProfileWhat;
import com.galnevio.quitstart.fragment.ProfileWhen;
import com.galnevio.quitstart.fragment.ProfileWhy;
import com.galnevio.quitstart.service.ForegroundGEONotificationService;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start: seeding, the intro page by page to Home, and what a later start finds.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends ShellTestSupport {

    @Test
    public void firstStartRunsTheIntroToHomeAndALaterStartOpensHome() {
        MainActivity activity = start(launcherIntent());

        // State is read fresh from the database, and a quit date of -1 means none has been set.
        State state = db().getState();
        assertTrue("intro mode on first start", state.isIntroMode());
        assertTrue(state.getAllowNotification());
        assertEquals("no quit date yet", -1L, db().getProfile().getQuitDate());
        // The card count is kept so a later start can show that seeding is not repeated.
        int cards = db().getAllCards().size();
        assertTrue("content seeded", cards > 0);
        assertFalse("badges seeded", db().getAllBadgeRules().isEmpty());
        assertTrue("a 'no profile set' reminder is scheduled", hasNoProfileHistory());
        assertTrue(content(activity) instanceof ProfileHowFound);
        // During the intro, getTabBarFragment returns null.
        assertNull("no tab bar during the intro", activity.getTabBarFragment());

        // ProfileHowFound moves on without a selection, unlike ProfileWhy below.
        click(activity, R.id.next);
        assertTrue(content(activity) instanceof ProfileWhy);
        // Nothing picked: the page refuses and stays.
        click(activity, R.id.next);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof NoSelectionDialog);
        assertTrue(content(activity) instanceof ProfileWhy);
        ((NoSelectionDialog) dialog).dismiss();

        // Each checkbox page from Why through How needs one ticked box before next will leave it.
        tickFirst(activity);
        click(activity, R.id.next);
        assertTrue(content(activity) instanceof ProfileWhat);
        tickFirst(activity);
        click(activity, R.id.next);
        assertTrue(content(activity) instanceof ProfileWhen);
        tickFirst(activity);
        click(activity, R.id.next);
        assertTrue(content(activity) instanceof ProfileHow);
        tickFirst(activity);
        click(activity, R.id.next);
        assertTrue(content(activity) instanceof ProfileQuit);
        // On ProfileQuit, not_ready is used instead of next, and it leads to ProfileNotification
        // without a quit date.
        click(activity, R.id.not_ready);
        assertTrue(content(activity) instanceof ProfileNotification);
        click(activity, R.id.next);
        assertTrue(content(activity) instanceof ProfileEma);
        click(activity, R.id.next);
        assertTrue(content(activity) instanceof ProfileSurvey);
        // The box ticked here is the one the restart below checks for.
        click(activity, R.id.CheckboxRaceBlack);

        // A restart mid-intro walks the saved pages back to the survey, which keeps the tick.
        finish();
        activity = start(launcherIntent());
        // The intro reopens on its first page, and five next taps pass How found, Why, What, When
        // and How with no new ticks. They reach ProfileQuit, and then not_ready and two more next
        // taps reach the survey.
        for (int page = 0; page < 5; page++) {
            click(activity, R.id.next);
        }
        click(activity, R.id.not_ready);
        click(activity, R.id.next);
        click(activity, R.id.next);
        assertTrue(((CheckBox) activity.findViewById(R.id.CheckboxRaceBlack)).isChecked());
        // Next on the survey opens ProfileDone, where the age and cigarette count are typed.
        click(activity, R.id.next);
        assertTrue(content(activity) instanceof ProfileDone);

        ((EditText) activity.findViewById(R.id.age)).setText("34");
        ((EditText) activity.findViewById(R.id.num_cigarettes)).setText("15");
        click(activity, R.id.finish);

        assertTrue("lands on Home", content(activity) instanceof HelpFragment);
        assertNotNull("Home brings the tab bar", activity.getTabBarFragment());
        // The intro pages leave no back-stack entries behind them.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        state = db().getState();
        assertFalse(state.isIntroMode());
        assertTrue(state.isProfileSet());
        assertEquals(34, db().getProfile().getAge());
        // Once the profile is set, no history entry refers to a notification with a positive
        // daysRelativeToNoProfileSet.
        assertFalse("'no profile set' reminders are off the schedule", hasNoProfileHistory());

        finish();
        activity = start(launcherIntent());
        assertTrue("a returning user lands on Home", content(activity) instanceof HelpFragment);
        assertEquals("content is seeded once", cards, db().getAllCards().size());
        // Three starts have happened so far: the first one, the restart during the intro and this
        // one.
        assertEquals("each start counts a view", 3, db().getState().getAppViewed());
    }

    @Test
    public void startsCountDaysInARow() {
        // The first start creates the state row that consecutiveDaysAfterStart edits.
        start(launcherIntent());
        finish();

        // Worked cases: last checked 1 day ago with a run of 3 gives 4; checked today with 4 stays
        // at 4; checked 3 days ago with 4 starts over at 1.
        assertEquals("yesterday's run grows", 4, consecutiveDaysAfterStart(1, 3));
        assertEquals("a second start today keeps the run", 4, consecutiveDaysAfterStart(0, 4));
        assertEquals("a gap restarts the run", 1, consecutiveDaysAfterStart(3, 4));
    }

    @Test
    public void aStartWithLocationRemindersOffersTheForegroundService() {
        // A returning user with no location reminders sees no AlertDialog.
        startReturningUser(launcherIntent());
        assertNull("no location reminders, no question", ShadowAlertDialog.getLatestAlertDialog());
        finish();

        // Saved as the tip screen saves a location reminder, but switched off.
        RecurringNotification reminder = Common.createRecurringNotification(40.7, -74.0, "Corner cafe");
        reminder.setActive(false);
        // The geo tag and the notification are created before the recurring notification that
        // holds them.
        db().createGeoTag(reminder.getGeoTag());
        db().createNotification(reminder.getNotification());
        db().createRecurringNotification(reminder);
        db().updateNotification(reminder.getNotification());
        start(launcherIntent());
        assertNull("a switched-off reminder asks nothing", ShadowAlertDialog.getLatestAlertDialog());
        finish();

        // Once the same reminder is active, the next start asks the question, and its positive
        // button starts ForegroundGEONotificationService with START_ACTION, as read from the
        // application's list of started services.
        reminder.setActive(true);
        db().updateRecurringNotification(reminder);
        start(launcherIntent());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundGEONotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals(Constants.ACTION.START_ACTION, service.getAction());
    }

    /**
     * Backdates lastChecked by the given number of days, sets the run so far, starts and closes
     * the app once, and returns the run the start stored.
     */
    private int consecutiveDaysAfterStart(int daysSinceLastStart, int runSoFar) {
        State state = db().getState();
        state.setLastChecked(DateTime.now().minusDays(daysSinceLastStart).getMillis());
        state.setConsecutiveDays(runSoFar);
        db().updateState(state);
        start(launcherIntent());
        finish();
        return db().getState().getConsecutiveDays();
    }

    /**
     * True as soon as any history entry's notification has a positive daysRelativeToNoProfileSet.
     */
    private static boolean hasNoProfileHistory() {
        List<NotificationHistory> histories = db().getAllNotificationHistory();
        for (NotificationHistory history : histories) {
            // refresh reloads the notification's columns from the database before its fields are
            // read.
            db().getHelper().getNotificationDao().refresh(history.getNotification());
            if (history.getNotification().getDaysRelativeToNoProfileSet() > 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void textTypedOnAnIntroPageOutlivesLeavingTheAppAndComingBack() {
        // On pages without a motivators box, the first checkbox is ticked to pass. On a page with
        // the box, the text is typed, the activity is paused, stopped, restarted and resumed, and
        // the text must still be there, with the page's class name in the failure message. Five
        // pages end on ProfileQuit.
        MainActivity activity = start(launcherIntent());
        for (int page = 0; page < 5; page++) {
            EditText box = (EditText) activity.findViewById(R.id.motivators);
            if (box == null) {
                tickFirst(activity);
            } else {
                box.setText("long walks");
                controller.pause().stop().restart().resume();
                settle();
                assertEquals(content(activity).getClass().getSimpleName(), "long walks", box.getText().toString());
            }
            click(activity, R.id.next);
        }
        assertTrue(content(activity) instanceof ProfileQuit);
    }
}
