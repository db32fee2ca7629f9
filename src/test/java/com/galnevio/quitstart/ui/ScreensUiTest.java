/*
 * Opens the app's screens under Robolectric and checks what the views show against the data read
 * through db(): the checkbox grids for how the app was found and for reasons, the games grid, the
 * badges list, the Quit Kit pager and round profile picture, a challenge's days, the progress
 * timer, and a Quit Kit with no super cards. Most tests put data into the database or the
 * preferences first, then navigate, and then compare. When a screen loads its data on a worker
 * thread, the test calls settle() repeatedly until rows appear. Small helpers find grid cells,
 * copy the profile's reasons, read a pager page's header key, add tracking days and format dates
 * the way the challenge rows show them.
 */
package com.galnevio.quitstart.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.ShellTestSupport;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.adapter.SuperCardPageAdapter;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dal.model.Challenge;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.ReasonToQuit;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;
import com.galnevio.quitstart.dal.model.Trigger;
import com.galnevio.quitstart.dialog.BadgeDialog;
import com.galnevio.quitstart.fragment.ChallengeFragment;
import com.galnevio.quitstart.fragment.HelpFragment;
import com.galnevio.quitstart.fragment.ProfileWhy;
import com.galnevio.quitstart.fragment.SuperCardHeaderFragment;
import com.galnevio.quitstart.fragment.WebviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens built on the adapters, views and dialogs: checkbox grids, the
 * decision dialog, games, badges, the Quit Kit pagers and picture, a challenge's days and the timer.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensUiTest extends ShellTestSupport {

    @Test
    public void howFoundReportsTheTickedBoxesAndReasonsAreLinkedAsTheyAreTicked() {
        // A plain start (not a returning user) opens on the how-found grid of the first-run flow.
        MainActivity activity = start(launcherIntent());
        // The log is cleared so that only analytics events from this tap and Next are collected.
        ShadowLog.clear();
        cell(activity, 1).performClick();
        click(activity, R.id.next);
        List<String> sources = new ArrayList<>();
        // For every "My Source" analytics event, the text from "label=" to the end is kept, so the
        // labels can be compared exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains("action=My Source")) {
                sources.add(item.msg.substring(item.msg.indexOf("label=")));
            }
        }
        // Cell 1 is ticked and must be reported as the search source; the unticked tips source
        // must not be reported.
        assertTrue(sources.contains("label=" + activity.getString(R.string.howfoundvaluesearch)));
        assertFalse(sources.contains("label=" + activity.getString(R.string.howfoundvaluetips)));

        assertTrue(content(activity) instanceof ProfileWhy);
        CheckBox first = cell(activity, 0);
        assertFalse(first.isChecked());
        first.performClick();
        // Ticking a reason links it to the profile at once, with the checkbox text as its detail;
        // unticking it removes the link again.
        assertEquals(first.getText().toString(), reasons().get(0).getDetail());
        first.performClick();
        assertTrue("unticking unlinks", reasons().isEmpty());
    }

    @Test
    public void reasonsFromMyProfileOpenTheEditPageWithTheLinkedOnesTicked() {
        MainActivity activity = startReturningUser(launcherIntent());
        // As My Profile opens its reasons row.
        activity.profileItemSelected(ProfileWhy.newBaseInstance("Reasons", ""), "profile_motivators");
        settle();
        // On the edit page Next is INVISIBLE, not GONE.
        assertEquals("no Next on the edit page", View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        cell(activity, 0).performClick();
        click(activity, R.id.back_button);
        assertTrue(content(activity) instanceof HelpFragment);
        // After Back, the reason ticked on the edit page is still linked to the profile.
        assertEquals(1, reasons().size());

        activity.profileItemSelected(ProfileWhy.newBaseInstance("Reasons", ""), "profile_motivators");
        settle();
        assertTrue("a linked reason starts ticked", cell(activity, 0).isChecked());
    }

    @Test
    public void distractMeListsTheGamesAndOpensTheChosenPage() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.btnDistract);
        GridView grid = (GridView) activity.findViewById(R.id.games_gridview);
        String[] urls = activity.getResources().getStringArray(R.array.game_urls);
        // The grid has one cell per entry in the game_urls array.
        assertEquals(urls.length, grid.getCount());
        View first = grid.getChildAt(0);
        assertNotNull(((ImageView) first.findViewById(R.id.game_image)).getDrawable());
        assertTrue(((TextView) first.findViewById(R.id.game_name)).getText().length() > 0);

        grid.performItemClick(first, 0, 0);
        settle();
        assertTrue(content(activity) instanceof WebviewFragment);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/games/" + urls[0] + "/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void badgesShowOneRowPerTypeInColourWhenEarnedAndOpenOnTap() {
        MainActivity activity = startReturningUser(launcherIntent());
        click(activity, R.id.tab_more);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("more_dialog"))
                .getDialog().findViewById(R.id.badges_layout).performClick();
        settle();

        // At least one badge is earned just by opening the app, so both coloured and grey icons
        // can occur below.
        assertFalse("opening the app has earned a badge", db().getEarnedBadges().isEmpty());
        ListView list = (ListView) activity.findViewById(R.id.sectionedGrid_list);
        List<String> types = new ArrayList<>(db().getBadgesHashMap().keySet());
        assertEquals(types.size(), list.getCount());
        // The badge types are sorted so they match the order of the rows; the row count equals the
        // number of types.
        java.util.Collections.sort(types);
        for (int row = 0; row < list.getCount(); row++) {
            // getView with a null convertView builds each row fresh, so rows that are off screen
            // are checked too.
            View section = list.getAdapter().getView(row, null, list);
            assertEquals(types.get(row), ((TextView) section.findViewById(R.id.badge_row_header)).getText().toString());
            ViewGroup holder = (ViewGroup) section.findViewById(R.id.badgeRow_itemHolder);
            List<Badge> badges = db().getBadgesHashMap().get(types.get(row));
            assertEquals(badges.size(), holder.getChildCount());
            for (int i = 0; i < badges.size(); i++) {
                Badge badge = badges.get(i);
                ImageView icon = (ImageView) holder.getChildAt(i).findViewById(R.id.badge_cell_icon);
                // An earned badge shows its colour icon resource and an unearned one its grey
                // icon.
                assertEquals(badge.isEarned() ? badge.getBadgeIcon() : badge.getGrayBadgeIcon(),
                        shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }

        ((ViewGroup) list.getChildAt(0).findViewById(R.id.badgeRow_itemHolder)).getChildAt(0).performClick();
        settle();
        // Tapping the first badge of the first row opens a BadgeDialog tagged "badge_popover".
        assertTrue(activity.getFragmentManager().findFragmentByTag("badge_popover") instanceof BadgeDialog);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quitKitLoopsItsSuperCardsListsFavouritesAndShowsARoundPicture() {
        // This test runs with native graphics so that real pixels of the round picture can be
        // read.
        MainActivity activity = startReturningUser(launcherIntent());
        Profile profile = db().getProfile();
        // Every reason and trigger is linked to the profile before the Quit Kit opens.
        for (ReasonToQuit reason : db().getAllReasonsToQuit()) {
            reason.setProfile(profile);
            db().updateReasonToQuit(reason);
        }
        for (Trigger trigger : db().getAllTriggers()) {
            trigger.setProfile(profile);
            db().updateTrigger(trigger);
        }
        // A 100 by 60 solid red PNG, stored as Base64 under "profile_img" in the activity's
        // preferences.
        Bitmap photo = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putString("profile_img", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
        click(activity, R.id.tab_quit_kit);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        int cards = ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildCount();
        assertTrue("enough super cards to loop", cards >= 2);
        SuperCardPageAdapter adapter = (SuperCardPageAdapter) pager.getAdapter();
        // The pager has two extra pages for looping. For example, with 3 cards there are 5 pages:
        // page 0 repeats card 3 and page 4 repeats card 1.
        assertEquals(cards + 2, adapter.getCount());
        assertEquals("page 0 repeats the last card", header(adapter, cards), header(adapter, 0));
        assertEquals("the page after the last repeats the first", header(adapter, 1), header(adapter, cards + 1));
        // The pager starts on page 1, the first real card.
        assertEquals(1, pager.getCurrentItem());
        // POSITION_NONE for any object makes the ViewPager rebuild its pages whenever the adapter
        // reports a change.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(new Object()));

        ListView favourites = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(3, favourites.getCount());
        assertEquals("Handling Cravings", ((TextView) favourites.getChildAt(0).findViewById(R.id.desc)).getText().toString());

        Bitmap round = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.profile_pic_holder)).getDrawable()).getBitmap();
        // The picture is cut to a square whose side equals the holder drawable's intrinsic width,
        // even though the source is 100 by 60. The corner pixel is fully transparent and the
        // centre is red.
        int size = activity.getResources().getDrawable(R.drawable.profilepicholder).getIntrinsicWidth();
        assertEquals(size, round.getWidth());
        assertEquals(size, round.getHeight());
        assertEquals("outside the circle is clear", 0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.RED, round.getPixel(size / 2, size / 2));
    }

    @Test
    public void challengeDaysAreListedNewestFirstAndTickingOneCompletesIt() {
        MainActivity activity = startReturningUser(launcherIntent());
        Challenge challenge = new Challenge();
        challenge.setTitle("Walk after lunch");
        challenge.setDetail("Ten minutes outside");
        challenge.setActive(true);
        db().addChallenge(challenge);
        // One day is 86,400,000 ms, so "yesterday" falls on the calendar day before today.
        long day = 24 * 60 * 60 * 1000L;
        TrackingDayChallenge yesterday = addDay(challenge, System.currentTimeMillis() - day);
        TrackingDayChallenge today = addDay(challenge, System.currentTimeMillis());
        // As a challenge row on the Progress screen opens it.
        activity.onAnimatedNavigationAction(ChallengeFragment.newInstance(today), "challenge_fragment",
                R.animator.slide_left, R.animator.slide_right);
        // The days are read on a worker thread and listed from the UI thread.
        ListView days = null;
        // Settles up to 100 times, looking the list up again each time, until it shows at least
        // two rows.
        for (int i = 0; i < 100 && (days == null || days.getChildCount() < 2); i++) {
            settle();
            days = (ListView) activity.findViewById(R.id.fragment_challenge_listview);
        }
        // Newest first: today's row is at index 0 and yesterday's at index 1.
        assertEquals(date(today), ((TextView) days.getChildAt(0).findViewById(R.id.td_challenge_date)).getText().toString());
        assertEquals(date(yesterday), ((TextView) days.getChildAt(1).findViewById(R.id.td_challenge_date)).getText().toString());

        CheckBox done = (CheckBox) days.getChildAt(0).findViewById(R.id.td_challenge_complete);
        // Ticking today's row completes only today's entry and raises the completed count from 0
        // to 1; unticking it brings both back.
        done.performClick();
        assertTrue(db().getHelper().getTrackingDayChallengeDao().queryForId(today.getId()).isComplete());
        assertFalse(db().getHelper().getTrackingDayChallengeDao().queryForId(yesterday.getId()).isComplete());
        assertEquals(1, db().getState().getChallengesCompleted());
        done.performClick();
        assertFalse(db().getHelper().getTrackingDayChallengeDao().queryForId(today.getId()).isComplete());
        assertEquals(0, db().getState().getChallengesCompleted());
    }

    @Test
    public void progressTimerShowsTimeSincePlanStartAndTicks() throws Exception {
        MainActivity activity = startReturningUser(launcherIntent());
        Profile profile = db().getProfile();
        // 3 days 4 h 12 min 9 s: ((3*24+4)*60+12)*60*1000 + 9000 = 274,329,000 ms. The seconds are
        // matched loosely because time passes before the text is read.
        long elapsed = ((3 * 24 + 4) * 60 + 12) * 60 * 1000L + 9000L;
        profile.setPlanStartDate(System.currentTimeMillis() - elapsed);
        db().updateProfile(profile);
        click(activity, R.id.tab_progress);
        TextView timer = (TextView) activity.findViewById(R.id.progress_timer);
        String shown = timer.getText().toString();
        assertTrue(shown, shown.matches("3d 04:12:\\d\\d"));
        // Real time passes as well as looper time, because the start date was set from
        // System.currentTimeMillis(); the looper idle then runs the update posted for the next
        // second.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("a second later it has moved on", shown.equals(timer.getText().toString()));
    }

    /**
     * Looks up a checkbox among the grid's visible children, so the index is a visible position.
     */
    private static CheckBox cell(MainActivity activity, int index) {
        GridView grid = (GridView) activity.findViewById(R.id.check_box_list);
        return (CheckBox) grid.getChildAt(index).findViewById(R.id.check_list_item_box);
    }

    /**
     * Returns a copy of the profile's reasons, so the assertions see a fixed list.
     */
    private static List<ReasonToQuit> reasons() {
        return new ArrayList<>(db().getProfile().getReasonsToQuit());
    }

    private static String header(SuperCardPageAdapter adapter, int page) {
        // A page's identity is the "content_key" argument of its header fragment.
        return ((SuperCardHeaderFragment) adapter.getItem(page)).getArguments().getString("content_key");
    }

    /**
     * The tracking day is stored first, and only then the row that joins it to the challenge.
     */
    private static TrackingDayChallenge addDay(Challenge challenge, long date) {
        TrackingDay trackingDay = new TrackingDay();
        trackingDay.setDate(date);
        db().addTrackingDay(trackingDay);
        TrackingDayChallenge tdc = new TrackingDayChallenge(trackingDay, challenge);
        db().addTrackingDayChallenge(tdc);
        return tdc;
    }

    private static String date(TrackingDayChallenge tdc) {
        // Formats the day as a full month name, a two-digit day and a four-digit year, the form
        // the challenge rows are compared against.
        return org.joda.time.format.DateTimeFormat.forPattern("MMMM dd, yyyy").print(tdc.getTrackingDay().getDate());
    }

    @Test
    public void quitKitWithNoMatchingSuperCardsShowsNone() throws Exception {
        MainActivity activity = startReturningUser(launcherIntent());
        // Content with no super card for the quit plan's stages; the profile has nothing ticked.
        db().getHelper().getSuperCardStageInQuitPlanDao().deleteBuilder().delete();
        click(activity, R.id.tab_quit_kit);
        // With no matching cards, the Quit Kit shows "0 actions" and no page-indicator dots.
        assertEquals("0 actions", text(activity, R.id.total_actions));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildCount());
    }
}
