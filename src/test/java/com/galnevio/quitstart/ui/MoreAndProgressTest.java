/*
 * Robolectric tests that drive MainActivity through its tabs, the More dialog and the screens it
 * opens, then check both what the views show and what the database holds afterward. Each test
 * starts a returning user through ShellTestSupport and acts through clicks, synthetic touch events
 * or direct database writes. It then calls settle, or waitFor for background work, before
 * asserting. The private helpers read the Explore card pager, the Progress history rows, the
 * profile list and the Analytics log tag, and they build accepted challenges and delivered message
 * records. The class keeps no fields, so every value a test compares is read back through db() or
 * the view tree.
 */
package com.galnevio.quitstart.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.ShellTestSupport;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.Challenge;
import com.galnevio.quitstart.dal.model.Craving;
import com.galnevio.quitstart.dal.model.Journal;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.Slip;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;
import com.galnevio.quitstart.fragment.ChallengeFragment;
import com.galnevio.quitstart.fragment.HelpFragment;
import com.galnevio.quitstart.fragment.MessagesFragment;
import com.galnevio.quitstart.fragment.MyProfileFragment;
import com.galnevio.quitstart.fragment.ProfileQuit;
import com.galnevio.quitstart.fragment.ProfileWhy;
import com.galnevio.quitstart.fragment.ProgressFragment;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Explore's decks, Progress, badges on tab taps, the More menu's screens and tab analytics. */
@RunWith(RobolectricTestRunner.class)
public class MoreAndProgressTest extends ShellTestSupport {

    @Test
    public void exploreTabsShowTheirDeckAndMovingToACardCountsAView() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.tab_explore);
        // The Explore tab opens on the deck whose content type key is 2. The comparison uses sets,
        // so it ignores page order and any duplicate fronts.
        assertEquals("FYI first", fronts(2), shownFronts(activity));

        click(activity, R.id.explore_tips);
        assertTrue(checked(activity, R.id.explore_tips));
        assertFalse(checked(activity, R.id.explore_fyi));
        assertEquals(fronts(4), shownFronts(activity));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.card_slider_pager);
        // The second page's card id comes from its fragment arguments. Its view count is read
        // before the page change so it can be compared afterward.
        Card second = db().getCardById(page(pager, 1).getArguments().getInt("id"));
        // Passing false jumps straight to page 1 with no scroll animation. settle then lets the
        // page change be handled before the count is read again.
        pager.setCurrentItem(1, false);
        settle();
        // Exactly one view is added for landing on the card, not one per page passed or per
        // settle.
        assertEquals(second.getViewCount() + 1, db().getCardById(second.getId()).getViewCount());

        click(activity, R.id.explore_challenges);
        assertEquals(fronts(1), shownFronts(activity));
    }

    @Test
    public void afterATipNotificationTheFyiTabShowsFyiCards() {
        start(launcherIntent());
        finish();
        // The intent opens to this card, and the test then expects the tips toggle to be checked,
        // so this card belongs to the tips deck.
        Card tip = db().getAllCardsBy(0, 4).get(0);
        MainActivity activity = startReturningUser(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Constants.notificationNoticeId, 1).putExtra(Constants.notificationOpenToCardKey, tip.getId()));
        assertTrue(checked(activity, R.id.explore_tips));
        click(activity, R.id.explore_fyi);
        assertEquals(fronts(2), shownFronts(activity));
    }

    @Test
    public void progressShowsTheStatsAndNoMoneyWithoutAQuitDate() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.tab_progress);
        assertEquals("$0", text(activity, R.id.progress_dollarssaved_num));
        assertEquals("--", text(activity, R.id.progress_quitdate));

        Profile profile = db().getProfile();
        // The quit time is three days and one extra minute back, so the elapsed time is a full
        // three days even if the clock moves during the test. The product 259,200,000 ms also fits
        // in an int.
        long quit = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60000;
        profile.setQuitDate(quit);
        db().updateProfile(profile);
        db().addSlip(new Slip());
        db().addSlip(new Slip());
        db().addCraving(new Craving());
        db().addJournal(new Journal());
        State state = db().getState();
        state.setEmaCompletedCount(1);
        db().updateState(state);

        // A second tap on the Progress tab is needed before the new quit date, slips, craving,
        // journal and check-in count are shown.
        click(activity, R.id.tab_progress);
        // 10 a day for 3 days: 30 cigarettes, 2 packs at $6.18.
        assertEquals("$12", text(activity, R.id.progress_dollarssaved_num));
        // The expected date is the quit moment printed as month-day-two-digit-year in Joda's
        // default time zone.
        assertEquals(DateTimeFormat.forPattern("MM-dd-yy").print(quit), text(activity, R.id.progress_quitdate));
        assertEquals("2", text(activity, R.id.progress_slips_num));
        assertEquals("1", text(activity, R.id.progress_cravings_num));
        assertEquals("1 Entry", text(activity, R.id.progress_great_num));
        assertEquals("1 check-in.", text(activity, R.id.checkinsText));
    }

    @Test
    public void historyListsTodaysChallengeAndBadgeAndTheChallengeSavesItsRepeatSwitch() {
        MainActivity activity = startReturningUser(launcherIntent());
        Challenge challenge = acceptedToday();

        click(activity, R.id.tab_progress);
        ViewGroup rows = historyRows(activity);
        // Child 1 of the history column is today's sticky header, tagged "sticky", carrying the
        // full date. Child 2 is the first row under it.
        assertEquals("sticky", rows.getChildAt(1).getTag());
        assertEquals(DateTimeFormat.forPattern("MMMM dd, yyyy").print(System.currentTimeMillis()),
                text(rows.getChildAt(1), R.id.tracking_header_date));
        View row = rows.getChildAt(2);
        assertEquals("Challenge Accepted", text(row, R.id.txtTitle));
        assertEquals("Walk after lunch", text(row, R.id.txtDetail));
        assertTrue(todaysRowTitles(activity).contains("Welcome Badge"));

        // Tapping the history row opens the challenge itself. Its detail text, not its title, is
        // what appears on that screen.
        row.performClick();
        settle();
        assertTrue(content(activity) instanceof ChallengeFragment);
        assertEquals("Ten minutes outside", text(activity, R.id.challenge_detail));
        Switch repeat = (Switch) activity.findViewById(R.id.challenge_repeat_switch);
        assertTrue(repeat.isChecked());
        // The switch starts on because acceptedToday stores the challenge as repeating, so one
        // click turns it off.
        repeat.performClick();
        click(activity, R.id.back_button);
        assertTrue(content(activity) instanceof ProgressFragment);
        // The stored flag is only checked after going back. The test therefore requires the change
        // to be persisted by the time Progress shows again, whether it is written at once or on
        // leaving.
        assertFalse(db().getChallengeById(challenge.getId()).isRepeating());
    }

    @Test
    public void aChallengeReopenedFromProgressKeepsItsRepeatSwitchOff() {
        MainActivity activity = startReturningUser(launcherIntent());
        Challenge challenge = acceptedToday();
        click(activity, R.id.tab_progress);
        historyRows(activity).getChildAt(2).performClick();
        settle();
        activity.findViewById(R.id.challenge_repeat_switch).performClick();
        click(activity, R.id.back_button);

        // Reopening the same row checks that the screen shows the stored flag rather than the
        // challenge as it was first accepted.
        historyRows(activity).getChildAt(2).performClick();
        settle();
        assertFalse(((Switch) activity.findViewById(R.id.challenge_repeat_switch)).isChecked());
        click(activity, R.id.back_button);
        assertFalse(db().getChallengeById(challenge.getId()).isRepeating());
    }

    @Test
    public void aTabTapAwardsABadgeWhoseRuleIsMetOnlyOnce() {
        MainActivity activity = startReturningUser(launcherIntent());
        // Badge dialogs already open at start are cleared, so the dialog found after the tab tap
        // can only come from the new rule being met.
        dismissBadgeDialogs(activity);
        State state = db().getState();
        // Three consecutive days meets the Three Days Running rule, which the next tab tap
        // evaluates.
        state.setConsecutiveDays(3);
        db().updateState(state);

        click(activity, R.id.tab_progress);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("badge_diag");
        assertEquals("Hooray, You've earned the Three Days Running Badge",
                text(dialog.getDialog().getWindow().getDecorView(), R.id.badge_title));
        dismissBadgeDialogs(activity);
        click(activity, R.id.tab_progress);
        assertTrue(todaysRowTitles(activity).contains("Three Days Running Badge"));

        // The tracking-day badge row count is taken before another tab tap. An equal count
        // afterward shows that no second award row was written.
        long rows = db().getHelper().getTrackingDayBadgeDao().countOf();
        click(activity, R.id.tab_help);
        assertNull("an earned badge is not awarded again",
                activity.getFragmentManager().findFragmentByTag("badge_diag"));
        assertEquals(rows, db().getHelper().getTrackingDayBadgeDao().countOf());
    }

    @Test
    public void aDeliveredMessageIsCountedListedOpenedAndDeleted() {
        MainActivity activity = startReturningUser(launcherIntent());
        Notification notification = db().getNotificationById(2);
        // The notification is delivered as an unread record dated a minute ago.
        NotificationHistory history = deliver(notification);

        DialogFragment more = openMore(activity);
        TextView count = (TextView) more.getDialog().findViewById(R.id.mymessages);
        // The unread count is filled in asynchronously, so the test polls it rather than reading
        // it once.
        waitFor(() -> "1".equals(count.getText().toString()));
        more.getDialog().findViewById(R.id.messages_layout).performClick();
        settle();
        assertTrue(content(activity) instanceof MessagesFragment);
        ListView list = (ListView) activity.findViewById(R.id.swipe_lv);
        assertEquals(1, list.getCount());
        assertEquals(notification.getDetail(), text(list.getChildAt(0), R.id.msg_detail));
        // Opening the list marks the shown message read in the background, which is why the stored
        // status is polled.
        waitFor(() -> db().getHelper().getNotificationHistoryDao().queryForId(history.getId()).getStatus()
                == NotificationHistory.STATUS_READ);

        list.getChildAt(0).findViewById(R.id.clickable_view).performClick();
        settle();
        // Notification 2 links to the Progress screen, so opening the message lands there.
        assertTrue("its screen opens", content(activity) instanceof ProgressFragment);

        openMoreItem(activity, R.id.messages_layout);
        ListView messages = (ListView) activity.findViewById(R.id.swipe_lv);
        View delete = messages.getChildAt(0).findViewById(R.id.msg_delete_btn);
        // The delete button exists in the row but stays hidden until the row is swiped.
        assertFalse(delete.isShown());
        swipeLeft(messages, messages.getChildAt(0));
        assertTrue("the swipe shows Delete", delete.isShown());
        delete.performClick();
        settle();
        assertEquals(0, messages.getCount());
        // Delete removes the history record from the database, not only the row from the list.
        // Reopening the list confirms it stays gone.
        assertNull(db().getHelper().getNotificationHistoryDao().queryForId(history.getId()));
        openMoreItem(activity, R.id.messages_layout);
        assertEquals(0, ((ListView) activity.findViewById(R.id.swipe_lv)).getCount());

        deliver(db().getNotificationById(14)); // the month survey reminder
        openMoreItem(activity, R.id.messages_layout);
        View survey = ((ListView) activity.findViewById(R.id.swipe_lv)).getChildAt(0);
        // A survey reminder row carries an icon drawable where the test expects the Home icon.
        assertNotNull("the Home icon", ((ImageView) survey.findViewById(R.id.msg_icon)).getDrawable());
        survey.findViewById(R.id.clickable_view).performClick();
        settle();
        assertTrue(content(activity) instanceof HelpFragment);
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("diag");
        // The right-hand button answers No, as the logged label confirms. Answering dismisses the
        // prompt.
        prompt.getDialog().findViewById(R.id.btn_dialog_right).performClick();
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag("diag"));
        assertTrue(loggedEvent("action=" + Constants.GA_MONTH_SURVEY, "label=No"));
        // Visiting the tags screen and pressing back rebuilds Home, which must not show the survey
        // prompt again once it has been answered.
        click(activity, R.id.btnTags);
        activity.onBackPressed();
        settle();
        assertNull("Home rebuilt asks no more", activity.getFragmentManager().findFragmentByTag("diag"));
    }

    /**
     * Builds an unread delivery record for the notification, dated one minute before now, and
     * stores it. Tests later look the returned record up by its id to follow its status or its
     * deletion.
     */
    private static NotificationHistory deliver(Notification notification) {
        NotificationHistory history = new NotificationHistory();
        history.setNotification(notification);
        history.setDeliveryDate(System.currentTimeMillis() - 60000);
        history.setStatus(NotificationHistory.STATUS_UNREAD);
        db().addNotificationHistory(history);
        return history;
    }

    @Test
    public void myProfileShowsNoQuitDateAndANewReason() {
        MainActivity activity = startReturningUser(launcherIntent());
        openMoreItem(activity, R.id.profile_layout);
        assertTrue(content(activity) instanceof MyProfileFragment);
        // Row 0 is the quit-date row. A returning user without a quit date gets the text that
        // starts with "Although you didn't set a quit date".
        assertTrue(text(profileRow(activity, 0), R.id.desc).startsWith("Although you didn't set a quit date"));

        profileRow(activity, 3).performClick();
        settle();
        assertTrue(content(activity) instanceof ProfileWhy);
        ((EditText) activity.findViewById(R.id.motivators)).setText("kids");
        click(activity, R.id.back_button);
        assertTrue(content(activity) instanceof MyProfileFragment);
        assertEquals("You're going to use kids as motivation to quit smoking. Repeat these reasons out loud"
                + " when a craving hits.", text(profileRow(activity, 3), R.id.desc));
    }

    @Test
    public void savingAQuitDateSwapsProgramStartRemindersForQuitDayOnes() {
        MainActivity activity = startReturningUser(launcherIntent());
        openQuitDatePage(activity);
        // Choosing "not ready" without a date leaves the program-start reminders in place. The
        // wait below polls until at least one of them has a history record.
        click(activity, R.id.not_ready_left);
        waitFor(() -> scheduled(db().getNotificationsBasedOnProgramStart()) > 0);

        openQuitDatePage(activity);
        // The quit day is three days ahead at local midnight, matching how the stored date is
        // compared after saving.
        DateTime quitDay = DateTime.now().plusDays(3).withTimeAtStartOfDay();
        ((DatePicker) activity.findViewById(R.id.date_picker))
                .updateDate(quitDay.getYear(), quitDay.getMonthOfYear() - 1, quitDay.getDayOfMonth());
        click(activity, R.id.save);
        assertTrue(content(activity) instanceof MyProfileFragment);
        List<Notification> quitDayNotes = db().getNotificationsBasedOnQuitDay();
        // The list is fixed before scheduling finishes. The wait ends once every one of those
        // notifications has a history record.
        waitFor(() -> scheduled(db().getNotificationsBasedOnQuitDay()) == quitDayNotes.size());
        assertEquals(quitDay, new DateTime(db().getProfile().getQuitDate()).withTimeAtStartOfDay());
        assertEquals(1, db().getState().getQuitDateSet());
        assertEquals(0, scheduled(db().getNotificationsBasedOnProgramStart()));
        for (Notification n : quitDayNotes) {
            String[] time = n.getTime().split(":");
            // The expected time is quit day plus the note's day offset plus the hours and minutes
            // of its "HH:MM" time. For example, an offset of 1 with "09:30" gives the day after
            // the quit day at 09:30.
            assertEquals(quitDay.plusDays(n.getDaysRelativeToQuitDate()).plusHours(Integer.parseInt(time[0]))
                    .plusMinutes(Integer.parseInt(time[1])).getMillis(), historyOf(n).getScheduledDate());
            assertTrue("an alarm is armed", hasAlarmFor(n.getId()));
        }

        // Choosing "not ready" again resets the quit date to -1. It brings back program-start
        // reminders and leaves no quit-day reminder scheduled.
        openQuitDatePage(activity);
        click(activity, R.id.not_ready_left);
        waitFor(() -> scheduled(db().getNotificationsBasedOnProgramStart()) > 0);
        assertEquals(-1L, db().getProfile().getQuitDate());
        assertEquals(0, scheduled(db().getNotificationsBasedOnQuitDay()));
    }

    @Test
    public void aParticipantIdIsStoredAndThankedOnlyWhenValid() {
        MainActivity activity = startReturningUser(launcherIntent());
        openMoreItem(activity, R.id.about_layout);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Only "ab12" is expected to be accepted. It comes last, so each earlier invalid input can
        // check that no id was ever stored.
        for (String id : new String[] {"ab 12", "", "abcd", "ab12"}) {
            ((EditText) activity.findViewById(R.id.participant_id)).setText(id);
            click(activity, R.id.submit_button);
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("diag");
            boolean valid = id.equals("ab12");
            // Each id is used as the assertion message, which names the input that failed. The
            // dialog header differs between accepted and rejected ids.
            assertEquals(id, activity.getString(valid ? R.string.about_dialog_header : R.string.about_error_dialog_header),
                    text(dialog.getDialog().getWindow().getDecorView(), R.id.header_dialog_ok));
            assertEquals(id, valid ? id : null, prefs.getString("participantId", null));
            dialog.dismiss();
            settle();
        }
    }

    @Test
    public void aTabTapIsReportedToBothAnalytics() {
        MainActivity activity = startReturningUser(launcherIntent());
        // The log is cleared first so that only entries from this tab tap can match.
        ShadowLog.clear();
        click(activity, R.id.tab_quit_kit);
        // One tap must produce two hit events, a plain one and a Reports one joining category,
        // action and label with "|", plus one Firebase event.
        assertTrue(logged("hit event", "&ec=Button &ea=Pressed &el=Quit Kit"));
        assertTrue(logged("hit event", "&ec=Reports &ea=Events Triggered &el=Button|Pressed|Quit Kit"));
        assertTrue(logged("firebase event events", "action=Pressed category=Button label=Quit Kit"));
    }



    /**
     * Casts the view to ToggleButton, so any id whose view is a different type throws
     * ClassCastException.
     */
    private static boolean checked(MainActivity activity, int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Runs up to 200 settle rounds, stopping early once the condition holds. It then checks the
     * condition one last time, so a condition still false after 200 rounds fails the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Tapping the More tab shows the dialog under the "more_dialog" tag. If no fragment has that
     * tag, null is returned and the caller fails when it uses it.
     */
    private static DialogFragment openMore(MainActivity activity) {
        click(activity, R.id.tab_more);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("more_dialog");
    }


    /**
     * Gathers the message fronts of every card whose content type, loaded through its DAO by id,
     * has the given key. Cards with equal fronts collapse into one entry.
     */
    private static Set<String> fronts(int contentType) {
        return db().getAllCards().stream().filter(card -> db().getHelper().getContentTypeDao()
                .queryForId(card.getContentType().getId()).getKey() == contentType)
                .map(Card::getMessageFront).collect(Collectors.toSet());
    }

    /**
     * Reads the title of every page the adapter reports, created through instantiateItem, so pages
     * not yet shown are included. Each page's view must already exist for text() to find the
     * title.
     */
    private static Set<String> shownFronts(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.card_slider_pager);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            shown.add(text(page(pager, i).getView(), R.id.card_title));
        }
        return shown;
    }

    /**
     * The cast assumes the pager's adapter returns fragments as its items.
     */
    private static Fragment page(ViewPager pager, int position) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** As the accept button on a challenge card leaves it. */
    private static Challenge acceptedToday() {
        Challenge challenge = new Challenge();
        challenge.setTitle("Walk after lunch");
        challenge.setDetail("Ten minutes outside");
        challenge.setActive(true);
        challenge.setRepeating(true);
        db().addChallenge(challenge);
        // Linking the challenge to today's tracking day is what places it in today's section of
        // the Progress history.
        db().addTrackingDayChallenge(new TrackingDayChallenge(
                db().getTrackingDayForDay(System.currentTimeMillis()), challenge));
        return challenge;
    }

    /**
     * Takes the first StickyScrollView among the content view's direct children and returns its
     * first child, the column of headers and rows. If none is found, the test fails with "no
     * history".
     */
    private static ViewGroup historyRows(MainActivity activity) {
        ViewGroup root = (ViewGroup) content(activity).getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof StickyScrollView) {
                return (ViewGroup) ((ViewGroup) root.getChildAt(i)).getChildAt(0);
            }
        }
        throw new AssertionError("no history");
    }

    /**
     * Starts just after today's header at index 1 and stops at the next view tagged "sticky", the
     * header of an earlier day. Every row in between must have a txtTitle view.
     */
    private static List<String> todaysRowTitles(MainActivity activity) {
        ViewGroup rows = historyRows(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 2; i < rows.getChildCount() && !"sticky".equals(rows.getChildAt(i).getTag()); i++) {
            titles.add(text(rows.getChildAt(i), R.id.txtTitle));
        }
        return titles;
    }

    /**
     * Loops because one dialog can be followed by another. settle lets the fragment manager remove
     * each dismissed dialog before the tag is looked up again.
     */
    private static void dismissBadgeDialogs(MainActivity activity) {
        Fragment dialog;
        while ((dialog = activity.getFragmentManager().findFragmentByTag("badge_diag")) != null) {
            ((DialogFragment) dialog).dismiss();
            settle();
        }
    }

    /** A finger dragged from the row's right edge to its left edge. */
    private static void swipeLeft(ListView list, View row) {
        // The touch starts 5 px inside the row's right edge, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 5f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart each step left by a tenth of (x - 5). For a 480 px row, x is
            // 475, each step is 47 px, and the finger ends at 5 px.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * (x - 5f) / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5f, y, 0));
        // Idling the main looper for 300 ms runs the delayed work and animation frames the swipe
        // has queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View profileRow(MainActivity activity, int row) {
        ViewGroup root = (ViewGroup) content(activity).getView();
        // The profile list is the content view's last child. The row index counts the list's
        // visible children, not adapter positions.
        return ((ListView) root.getChildAt(root.getChildCount() - 1)).getChildAt(row);
    }

    private static void openQuitDatePage(MainActivity activity) {
        // The More menu is reopened only when My Profile is not already showing, since a save
        // returns there.
        if (!(content(activity) instanceof MyProfileFragment)) {
            openMoreItem(activity, R.id.profile_layout);
        }
        profileRow(activity, 0).performClick();
        settle();
        assertTrue(content(activity) instanceof ProfileQuit);
    }

    private static NotificationHistory historyOf(Notification notification) {
        // The notification is re-read to get its current history link, and the full record is then
        // loaded by that id. The result is null when the notification has no history, meaning it
        // is not scheduled.
        NotificationHistory link = db().getNotificationById(notification.getId()).getNotificationHistory();
        return link == null ? null : db().getHelper().getNotificationHistoryDao().queryForId(link.getId());
    }

    /**
     * Counts how many of the given notifications currently have a history record.
     */
    private static int scheduled(List<Notification> notifications) {
        return (int) notifications.stream().filter(n -> historyOf(n) != null).count();
    }


    /**
     * Matches an Analytics log line whose message starts with the event kind and contains the
     * field text anywhere.
     */
    private static boolean logged(String kind, String fields) {
        return ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(item -> item.msg.startsWith(kind) && item.msg.contains(fields));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void myProfileAgeRowIsSixtyDpHighAtADensityOfOneAndAHalf() {
        MainActivity activity = startReturningUser(launcherIntent());
        openMoreItem(activity, R.id.profile_layout);
        ViewGroup root = (ViewGroup) content(activity).getView();
        View ageRow = root.getChildAt(0);
        assertEquals("Age: 30", text(ageRow, R.id.desc));
        // At hdpi density of 1.5, a 60 dp row measures 60 × 1.5 = 90 px.
        assertEquals(90, ageRow.getHeight());
    }

    @Test
    public void aMessageDeletedWhileTheListIsMarkedReadLeavesTheOthersRead() {
        MainActivity activity = startReturningUser(launcherIntent());
        List<NotificationHistory> delivered = new ArrayList<>();
        // Three messages, ids 2 to 4, are delivered so that some stay in the list after one is
        // deleted.
        for (int id = 2; id <= 4; id++) {
            delivered.add(deliver(db().getNotificationById(id)));
        }
        // Holds the read-marking thread at its first write while a message is deleted.
        SQLiteDatabase database = db().getHelper().getWritableDatabase();
        // The open transaction on the test thread holds the database write lock, so the
        // read-marking work that the list starts must wait at its first write.
        database.beginTransaction();
        openMoreItem(activity, R.id.messages_layout);
        ((ListView) activity.findViewById(R.id.swipe_lv)).getChildAt(0).findViewById(R.id.msg_delete_btn).performClick();
        // Committing releases the lock and lets the read-marking work resume.
        database.setTransactionSuccessful();
        database.endTransaction();
        // Each delivered record must end up either deleted, which gives null, or read. None may be
        // left unread.
        waitFor(() -> delivered.stream().map(h -> db().getHelper().getNotificationHistoryDao().queryForId(h.getId()))
                .allMatch(h -> h == null || h.getStatus() == NotificationHistory.STATUS_READ));
    }
}
