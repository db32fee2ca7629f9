package com.galnevio.quitstart.ui;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.ShellTestSupport;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.CardFragmentPagerAdapter;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.Challenge;
import com.galnevio.quitstart.dal.model.Journal;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.fragment.AddCardFragment;
import com.galnevio.quitstart.fragment.CardFragment;
import com.galnevio.quitstart.fragment.EMAFragment;
import com.galnevio.quitstart.fragment.ExploreFragment;
import com.galnevio.quitstart.fragment.FavoriteCardSliderFragment;
import com.galnevio.quitstart.fragment.HelpFragment;
import com.galnevio.quitstart.fragment.ProgressFragment;
import com.galnevio.quitstart.fragment.TrySomethingCardFragment;
import com.galnevio.quitstart.fragment.UserChooseTipFragment;
import com.galnevio.quitstart.fragment.iOSStyledDecisionDialog;
import com.galnevio.quitstart.fragment.iOSStyledOkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's help buttons, card pagers and card buttons, own cards, "I'm great", overlay, check-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndCardsTest extends ShellTestSupport {

    @Test
    public void eachHelpButtonRecordsItsEventAndShowsThreeCardsOfItsKindThenTrySomething() {
        MainActivity activity = startReturningUser(launcherIntent());
        // Parallel arrays: the button at index b must yield cards of construct key constructs[b],
        // so btnCrave expects 1, btnSlip 4 and btnDown 3.
        int[] buttons = {R.id.btnCrave, R.id.btnSlip, R.id.btnDown};
        int[] constructs = {1, 4, 3};
        for (int b = 0; b < 3; b++) {
            // eventCounts lists cravings, slips and feeling-downs in the same order as buttons, so
            // button b must raise only count b by one; for b = 1 (btnSlip) that means slips +1
            // while cravings and feeling-downs stay the same.
            int[] before = eventCounts();
            click(activity, buttons[b]);
            int[] after = eventCounts();
            for (int k = 0; k < 3; k++) {
                assertEquals("kind " + k + " after button " + b, before[k] + (k == b ? 1 : 0), after[k]);
            }
            ViewPager pager = (ViewPager) activity.findViewById(R.id.card_slider_pager);
            // Whatever the button, pages 0, 1 and 2 must hold content types 4, 3 and 1 in that
            // order.
            int[] contentTypes = {4, 3, 1};
            for (int p = 0; p < 3; p++) {
                Fragment page = page(activity, CardFragment.class, p);
                Card card = db().getCardById(page.getArguments().getInt("id"));
                assertEquals(constructs[b], card.getConstructType().getKey());
                assertEquals(contentTypes[p], card.getContentType().getKey());
                assertEquals(card.getMessageFront(), text(page.getView(), R.id.card_title));
            }
            // Position 3 comes after the three card pages and must hold the TrySomething page with
            // its own-card button.
            pager.setCurrentItem(3);
            settle();
            assertNotNull(page(activity, TrySomethingCardFragment.class, 3).getView().findViewById(R.id.own_card));
            // Going back to HelpFragment lets the next loop pass press its button from the home
            // screen again.
            click(activity, R.id.back_button);
            assertTrue(content(activity) instanceof HelpFragment);
        }
    }

    @Test
    public void ownCardFromTrySomethingIsSavedAsAFavouriteInItsQuitKitRowAndEmptyFieldsAreRefused() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnCrave);
        ((ViewPager) activity.findViewById(R.id.card_slider_pager)).setCurrentItem(3);
        settle();
        tap(page(activity, TrySomethingCardFragment.class, 3).getView(), R.id.own_card);
        assertTrue(content(activity) instanceof AddCardFragment);
        // Counts are taken before any save so the later asserts can show that refused saves added
        // nothing and the good save added exactly one.
        int cards = db().getAllCards().size();
        int added = db().getState().getCardsAdded();

        // With all three fields empty, save must show the refusal dialog.
        click(activity, R.id.save_btn);
        assertRefused(activity);
        pick(activity, R.id.addcard_card_type, "Tip");
        pick(activity, R.id.addcard_construct_type, "Slips");
        click(activity, R.id.save_btn);
        // Both pickers are set but the text is still empty, so this save must be refused too.
        assertRefused(activity);
        assertEquals("nothing saved while a field is empty", cards, db().getAllCards().size());

        ((EditText) activity.findViewById(R.id.addcard_card_text)).setText("drink water");
        click(activity, R.id.save_btn);
        assertTrue(content(activity) instanceof HelpFragment);
        assertEquals(added + 1, db().getState().getCardsAdded());
        // The new card is expected at index cards, right after the cards that existed before the
        // save.
        Card card = db().getAllCards().get(cards);
        assertEquals("drink water", card.getMessageFront());
        assertTrue(card.isFavorite() && card.isUserCreated());
        // Content type 4 follows from picking "Tip" and construct 4 from picking "Slips", the same
        // construct key btnSlip shows in the first test.
        assertEquals(4, card.getContentType().getKey());
        assertEquals(4, card.getConstructType().getKey());

        click(activity, R.id.tab_quit_kit);
        // kitRow 1 is the slips row, which now counts the one new favourite.
        assertEquals("1", text(kitRow(activity, 1), R.id.count));
        tap(kitRow(activity, 1));
        View page = page(activity, CardFragment.class, 0).getView();
        assertEquals("drink water", text(page, R.id.card_title));
        // A user-made card draws its page background from cardbguser.
        assertEquals(R.drawable.cardbguser, shadowOf(page.getBackground()).getCreatedFromResId());
    }

    @Test
    public void imGreatEntryIsListedOnProgressAndIsDeletedOnlyAfterYes() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnGreat);
        DialogFragment great = dialog(activity, "great_overlay");
        ((EditText) great.getDialog().findViewById(R.id.comment)).setText("2 days clean");
        tap(great, R.id.save_btn);
        List<Journal> journals = db().getAllJournals();
        assertEquals(1, journals.size());
        assertEquals("2 days clean", journals.get(0).getDetail());

        click(activity, R.id.tab_progress);
        // The progress screen labels a single journal as "1 Entry".
        assertEquals("1 Entry", text(activity.getWindow().getDecorView(), R.id.progress_great_num));
        // list is kept across the deletion, so the final check looks at the same view tree after
        // the row is removed.
        View list = content(activity).getView();
        tap(row(list, "I'm Great", "2 days clean"));
        DialogFragment entry = dialog(activity, "journal_diag");
        assertEquals("2 days clean", text(entry, R.id.journal_text));

        tap(entry, R.id.delete_btn);
        // Delete first asks in a dialog tagged delete_warning; No must keep the journal and leave
        // the entry dialog open.
        tap(dialog(activity, "delete_warning"), R.id.no_button);
        assertEquals("No keeps it", 1, db().getAllJournals().size());
        assertNotNull(dialog(activity, "journal_diag"));

        // entry is still the open dialog, so its delete button can be tapped a second time.
        tap(entry, R.id.delete_btn);
        tap(dialog(activity, "delete_warning"), R.id.yes_button);
        assertTrue(db().getAllJournals().isEmpty());
        // Yes must also clear the tracking-day journal table, not just the journal list.
        assertTrue(db().getHelper().getTrackingDayJournalDao().queryForAll().isEmpty());
        assertNull(dialog(activity, "journal_diag"));
        assertNull("the row is gone", row(list, "I'm Great", "2 days clean"));
    }

    @Test
    public void homeFyiLineShowsTheFyiCardJustRead() {
        MainActivity activity = startReturningUser(launcherIntent());
        // Cards matching getAllCardsBy(2, 2) are snapshotted while on Progress, so reopening Help
        // afterwards can be compared against these view counts.
        click(activity, R.id.tab_progress);
        List<Card> before = db().getAllCardsBy(2, 2);
        click(activity, R.id.tab_help);
        TextView fyi = (TextView) activity.findViewById(R.id.txtFyi);
        // Polls up to 100 settles and stops as soon as the FYI line has text.
        for (int i = 0; i < 100 && fyi.getText().length() == 0; i++) settle();
        Card read = null;
        for (Card card : before) {
            // The card just read is the one whose stored view count grew by exactly one; the
            // assert inside the loop requires that only one card did so.
            if (db().getCardById(card.getId()).getViewCount() == card.getViewCount() + 1) {
                assertNull("one FYI card is read", read);
                read = card;
            }
        }
        assertEquals(read.getMessageFront(), fyi.getText().toString());
    }

    @Test
    public void progressOverlayCountsWholeDaysSinceTheQuitDateAndKeepsItsTextWithoutOne() {
        MainActivity activity = startReturningUser(launcherIntent());
        // One stored challenge, so the overlay's challenge count must read "1".
        db().addChallenge(new Challenge());
        // Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        // Three days and one minute before now counts as three whole days, which the asserts
        // expect as 30 cigarettes and, per the message, 2 packs at $6.18 = $12.36 shown as "$12".
        reopenHomeWithQuitDate(activity, System.currentTimeMillis() - 3 * day - 60_000);
        assertEquals("30", overlayText(activity, R.id.num_of_cigarettes_avoided));
        assertEquals("2 packs at $6.18", "$12", overlayText(activity, R.id.num_dollars_saved));
        assertEquals("Since I quit on", overlayText(activity, R.id.quit_date));
        assertEquals("1", overlayText(activity, R.id.num_of_challenges));

        // Half a day is not a whole day, so both totals must fall to zero.
        reopenHomeWithQuitDate(activity, System.currentTimeMillis() - day / 2);
        assertEquals("not a full day yet", "0", overlayText(activity, R.id.num_of_cigarettes_avoided));
        assertEquals("$0", overlayText(activity, R.id.num_dollars_saved));

        reopenHomeWithQuitDate(activity, -1);
        assertEquals("0", overlayText(activity, R.id.num_of_cigarettes_avoided));
        assertEquals("$0", overlayText(activity, R.id.num_dollars_saved));
        assertEquals("No quit date set yet", overlayText(activity, R.id.quit_date));
    }

    @Test
    public void checkInIsCountedAndItsCardFollowsCravingLevelAndMood() {
        MainActivity activity = startReturningUser(launcherIntent());
        // level button, mood, card deck (construct) and content type, craving recorded
        int[][] cases = {
                {R.id.btn_7_crave, R.id.happyView, 1, 8, 1},
                {R.id.btn_0_crave, R.id.angryView, 3, 7, 0},
                {R.id.btn_4_crave, R.id.happyView, 2, 6, 1},
                {R.id.btn_5_crave, R.id.relaxedView, 1, 8, 1},
                {R.id.btn_9_crave, R.id.stressedView, 3, 7, 1},
        };
        // Each row holds level button, mood, expected construct key, expected content type and the
        // number of cravings recorded; {btn_7_crave, happyView, 1, 8, 1} expects a construct 1,
        // content 8 card and one new craving, while {btn_0_crave, angryView, 3, 7, 0} expects
        // construct 3, content 7 and no craving.
        for (int[] c : cases) {
            int cravings = db().getAllCravings().size();
            int completed = db().getState().getEmaCompletedCount();
            // Every case types "2" as the slip count.
            Card shown = checkIn(activity, c[0], c[1], "2");
            assertEquals(c[2], shown.getConstructType().getKey());
            assertEquals(c[3], shown.getContentType().getKey());
            assertEquals(cravings + c[4], db().getAllCravings().size());
            // Every check-in, whatever its level or mood, must raise the completed count by one.
            assertEquals(completed + 1, db().getState().getEmaCompletedCount());
        }
    }

    @Test
    public void checkInWithNoSlipCountTypedIsStillCompleted() {
        MainActivity activity = startReturningUser(launcherIntent());
        int completed = db().getState().getEmaCompletedCount();
        // An empty slip count must not block the check-in from completing.
        checkIn(activity, R.id.btn_2_crave, R.id.happyView, "");
        assertEquals(completed + 1, db().getState().getEmaCompletedCount());
    }

    @Test
    public void favouritingAHelpCardPutsItInTheQuitKitAndTappingAgainTakesItOut() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnSlip);
        Fragment first = page(activity, CardFragment.class, 0);
        int id = first.getArguments().getInt("id");
        View favourite = first.getView().findViewById(R.id.card_favorite);
        tap(favourite);
        assertTrue(db().getCardById(id).isFavorite());
        // The favourite button's background switches to btn_card_inquitkit once the card is in the
        // quit kit.
        assertEquals(R.drawable.btn_card_inquitkit, shadowOf(favourite.getBackground()).getCreatedFromResId());

        click(activity, R.id.tab_quit_kit);
        assertEquals("1", text(kitRow(activity, 1), R.id.count));
        // Tapping the slips row opens a slider whose first page must be the card just favourited.
        tap(kitRow(activity, 1));
        Fragment kept = page(activity, CardFragment.class, 0);
        assertEquals(id, kept.getArguments().getInt("id"));
        tap(kept.getView(), R.id.card_favorite);
        assertFalse(db().getCardById(id).isFavorite());
        // The quit-kit tab is clicked again so the row is built from fresh data and shows a count
        // of "0".
        click(activity, R.id.tab_quit_kit);
        assertEquals("0", text(kitRow(activity, 1), R.id.count));
    }

    @Test
    public void acceptingAChallengeCardListsItAsAcceptedTodayOnProgress() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnDown);
        // On btnDown the third page, position 2, holds the challenge card, content type 1, as in
        // the first test.
        Fragment page = page(activity, CardFragment.class, 2);
        Card card = db().getCardById(page.getArguments().getInt("id"));
        assertEquals(1, card.getContentType().getKey());
        int accepted = db().getState().getChallengesAccepted();
        tap(page.getView(), R.id.challenge_accept_button);

        // Accepting a challenge moves the screen to ProgressFragment.
        assertTrue(content(activity) instanceof ProgressFragment);
        List<Challenge> challenges = db().getAllChallenges();
        assertEquals(1, challenges.size());
        Challenge challenge = challenges.get(0);
        assertEquals(card.getMessageFront(), challenge.getTitle());
        assertTrue(challenge.isActive());
        assertEquals(accepted + 1, db().getState().getChallengesAccepted());
        assertNotNull(row(content(activity).getView(), "Challenge Accepted", card.getMessageFront()));

        // The same card again: it shows as accepted, and a tap adds no second challenge.
        click(activity, R.id.tab_help);
        click(activity, R.id.btnDown);
        Fragment again = page(activity, CardFragment.class, 2);
        // Opening btnDown again must show the same card at position 2.
        assertEquals(card.getId(), again.getArguments().getInt("id"));
        tap(again.getView(), R.id.challenge_accept_button);
        assertEquals(1, db().getAllChallenges().size());
        // A second accept adds no challenge and leaves the accepted counter where it was.
        assertEquals(accepted + 1, db().getState().getChallengesAccepted());
    }

    @Test
    public void sharingACardOffersItsSnapshotThroughTheChooser() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnCrave);
        View card = page(activity, CardFragment.class, 0).getView();
        tap(card, R.id.card_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser whose wrapped send intent carries a JPEG snapshot and
        // fixed text.
        assertEquals("Share with quitSTART", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals("I believe in this!", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri path starts with "/external/"; the rest is resolved against the external
        // storage directory to find the written file.
        File file = new File(Environment.getExternalStorageDirectory(),
                stream.getPath().substring("/external/".length()));
        assertTrue("the snapshot was written", file.length() > 0);
    }

    @Test
    public void locationHelpAsksForNotificationsFirstThenReportsAMissingLocation() {
        MainActivity activity = startReturningUser(launcherIntent());
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int uid = activity.getApplicationInfo().uid;
        // Sets the app's post_notification op to ignored, so notifications show as off.
        shadowOf(ops).setMode("android:post_notification", uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        click(activity, R.id.btnCrave);
        View card = page(activity, CardFragment.class, 0).getView();
        tap(card, R.id.location_help);
        // Unlike the activity-level dialogs, this one is hosted in the content fragment's child
        // fragment manager under the tag "diag".
        DialogFragment ask = (DialogFragment) content(activity).getChildFragmentManager().findFragmentByTag("diag");
        assertTrue(ask instanceof iOSStyledDecisionDialog);
        assertEquals(activity.getString(R.string.header_notification_services),
                text(ask, R.id.header_dialog_decision));
        // While notifications are off, location help shows the dialog and no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(ask, R.id.btn_dialog_right);

        // With notifications allowed and no location fix set, location help must show the
        // last-location error toast and stay on FavoriteCardSliderFragment.
        shadowOf(ops).setMode("android:post_notification", uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tap(card, R.id.location_help);
        assertEquals(activity.getString(R.string.error_last_location), ShadowToast.getTextOfLatestToast());
        assertTrue(content(activity) instanceof FavoriteCardSliderFragment);
    }

    @Test
    public void locationHelpWithAFixButNoAddressStillOffersATipForThatPlace() {
        MainActivity activity = startReturningUser(launcherIntent());
        // Grants fine location, turns GPS on and gives it a last-known fix at 51.5, -0.12; no
        // address is set up for that fix.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(activity, R.id.btnCrave);
        tap(page(activity, CardFragment.class, 0).getView(), R.id.location_help);
        // Polls up to 100 settles until the tip chooser opens.
        for (int i = 0; i < 100 && !(content(activity) instanceof UserChooseTipFragment); i++) {
            settle();
        }
        click(activity, R.id.choose_tip_save);
        List<RecurringNotification> located = db().getRecurringGeofenceNotifications();
        assertEquals(1, located.size());
        // The saved geofence notification must carry the fix's latitude, to within 1e-9.
        assertEquals(51.5, located.get(0).getGeoTag().getLatitude(), 1e-9);
    }

    private static int[] eventCounts() {
        // The order (cravings, slips, feeling-downs) must match the button order in the first
        // test.
        return new int[] {db().getAllCravings().size(), db().getAllSlips().size(), db().getAllFeelingDowns().size()};
    }

    /** The page the shown card pager has made for a position. */
    private static Fragment page(MainActivity activity, Class<? extends Fragment> kind, int position) {
        // Searches the shown fragment's child fragments in list order and returns the first that
        // matches.
        for (Fragment f : content(activity).getChildFragmentManager().getFragments()) {
            // A fragment with no arguments matches any position, and Bundle.getInt returns 0 when
            // "position" is absent, so such a fragment matches position 0.
            if (kind.isInstance(f) && (f.getArguments() == null || f.getArguments().getInt("position") == position)) {
                return f;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " at " + position);
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        // Looks only in the activity's fragment manager and returns null when no fragment has the
        // tag; null casts without error, which the assertNull checks depend on.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void tap(View view) {
        // performClick runs the click listener at once; settle() comes after it so the asserts
        // that follow run only once settle() has returned.
        view.performClick();
        settle();
    }

    private static void tap(View parent, int id) {
        tap(parent.findViewById(id));
    }

    private static void tap(DialogFragment dialog, int id) {
        // A dialog's views live in its own window, not in the activity's tree, so lookups start
        // from the dialog's decor view.
        tap(dialog.getDialog().getWindow().getDecorView(), id);
    }

    private static String text(DialogFragment dialog, int id) {
        return text(dialog.getDialog().getWindow().getDecorView(), id);
    }


    /** The clickable row under view that shows this title and detail, or null. */
    private static View row(View view, String title, String detail) {
        // Depth-first and pre-order: a node matches only if it has a click listener and its
        // txtTitle and txtDetail equal the given strings, so a label without a listener does not
        // count.
        if (view.hasOnClickListeners() && title.equals(text(view, R.id.txtTitle))
                && detail.equals(text(view, R.id.txtDetail))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), title, detail);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 0 cravings, 1 slips, 2 feeling down. */
    private static View kitRow(MainActivity activity, int row) {
        // The row is built fresh from the adapter with no recycled view, so it reflects the
        // adapter's data when called, not what was last drawn.
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        return list.getAdapter().getView(row, null, list);
    }

    private static void assertRefused(MainActivity activity) {
        // Saving with a field empty must show a NoSelectionDialog tagged no_selection with the
        // fixed error text.
        DialogFragment refusal = dialog(activity, "no_selection");
        assertTrue(refusal instanceof NoSelectionDialog);
        assertEquals("Error Saving Card\n\nPlease fill out all the fields",
                text(refusal, R.id.dialog_text));
        // The refusal is dismissed so the next failed save shows a new dialog for dialog() to
        // find.
        refusal.dismiss();
        settle();
    }

    /** Opens a field's picker, taps the value on its wheel and confirms with Done. */
    private static void pick(MainActivity activity, int field, String value) {
        click(activity, field);
        DialogFragment picker = dialog(activity, "AddCardSlideInDialog");
        // The picker container's first child is the panel, and the panel's first child is the
        // wheel ListView.
        ViewGroup panel = (ViewGroup) ((ViewGroup) picker.getDialog().findViewById(R.id.picker_container)).getChildAt(0);
        ListView wheel = (ListView) panel.getChildAt(0);
        // Subtracts the first visible position to turn the middle adapter position into a child
        // index; with 5 items and first visible 0 that is child 2.
        View middle = wheel.getChildAt(wheel.getCount() / 2 - wheel.getFirstVisiblePosition());
        // Centred means the middle row's top is (panel height − row height) / 2; a 300 panel with
        // a 60 row gives 120.
        assertEquals("opens with its middle item, the default, in the centre row",
                (panel.getHeight() - middle.getHeight()) / 2, middle.getTop());
        int tapped = 0;
        // Only the wheel's current children are checked, and exactly one must show the wanted
        // text.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View item = wheel.getChildAt(i);
            if (value.equals(((TextView) item).getText().toString())) {
                wheel.performItemClick(item, wheel.getPositionForView(item), 0);
                tapped++;
            }
        }
        assertEquals(value + " is on the wheel", 1, tapped);
        // Moves the main looper clock ahead one second so the wheel's scroll can finish before
        // Done is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the wheel settles
        tap(picker, R.id.addcard_slideinstr_done);
        // After Done, the field view inside content_container must show the picked value.
        assertEquals(value, text(activity.findViewById(R.id.content_container), field));
    }

    private void reopenHomeWithQuitDate(MainActivity activity, long quitDate) {
        Profile profile = db().getProfile();
        // The quit date is stored first; the round trip through the progress tab then rebuilds
        // Help, which reads the new date.
        profile.setQuitDate(quitDate);
        db().updateProfile(profile);
        click(activity, R.id.tab_progress);
        click(activity, R.id.tab_help);
    }

    private static String overlayText(MainActivity activity, int id) {
        return text(activity.findViewById(R.id.progress_overlay), id);
    }

    /** A check-in opened as HelpFragment opens it; returns the card Explore then shows. */
    private static Card checkIn(MainActivity activity, int level, int mood, String slipCount) {
        // Opens the check-in the same way HelpFragment does, with the tag "CardSliderFragment".
        activity.onNavigationAction(new EMAFragment(), "CardSliderFragment");
        settle();
        // done is captured early so the test can check it stays invisible until a mood is picked.
        View done = activity.findViewById(R.id.btn_done);
        click(activity, level);
        EditText slips = (EditText) activity.findViewById(R.id.slipCount);
        slips.setText(slipCount);
        // Sending IME_ACTION_DONE from the slip field must make the mood views visible.
        slips.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moodViews).getVisibility());
        assertEquals("no Done before a mood", View.INVISIBLE, done.getVisibility());
        click(activity, mood);
        tap(done);
        // Done shows an iOSStyledOkDialog tagged "diag"; its OK button leads on to
        // ExploreFragment.
        DialogFragment ok = dialog(activity, "diag");
        assertTrue(ok instanceof iOSStyledOkDialog);
        tap(ok, R.id.btn_dialog_ok);
        assertTrue(content(activity) instanceof ExploreFragment);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.card_slider_pager);
        // Reads the card id from the pager adapter's item for the current page, the card Explore
        // shows first.
        Fragment current = ((CardFragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return db().getCardById(current.getArguments().getInt("id"));
    }

    @Test
    public void imGreatThumbnailIsResizedToItsTargetWidth() {
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // A 1600×1200 photo resized to 300×225 keeps its 4:3 shape; only the width is asserted.
        assertEquals(300, Common.bitmapResizer(photo, 300, 225).getWidth());
    }
}
