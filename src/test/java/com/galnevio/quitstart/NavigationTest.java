/*
 * Drives MainActivity through the ShellTestSupport helpers and checks which fragment sits in the
 * content container after each tab tap, More-menu pick, back-button tap or Back press, along with
 * which tab highlight is visible. Each test begins with startReturningUser, so the intro is
 * already done and Home, a HelpFragment, is the first screen. The second test checks that an edit
 * page opened from My Profile will not close while nothing is ticked. The third recreates the
 * activity to check that the chosen tab survives.
 */
package com.galnevio.quitstart;

import android.app.DialogFragment;
import android.view.View;

import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.dialog.MoreDialog;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.fragment.BadgeFragment;
import com.galnevio.quitstart.fragment.ExploreFragment;
import com.galnevio.quitstart.fragment.HelpFragment;
import com.galnevio.quitstart.fragment.MyTagsFragment;
import com.galnevio.quitstart.fragment.NavigationTabFragment;
import com.galnevio.quitstart.fragment.ProfileWhat;
import com.galnevio.quitstart.fragment.ProgressFragment;
import com.galnevio.quitstart.fragment.QuitkitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tabs, the More menu, the back button and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ShellTestSupport {

    @Test
    public void eachTabOpensItsScreenAndMoreOpensItsMenu() {
        // A returning user's launcher start opens Home with the help highlight shown.
        MainActivity activity = startReturningUser(launcherIntent());
        assertTrue(content(activity) instanceof HelpFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_selected).getVisibility());

        click(activity, R.id.tab_quit_kit);
        assertTrue(content(activity) instanceof QuitkitFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quit_kit_selected).getVisibility());
        // Only one highlight shows at a time: the previous tab's highlight turns INVISIBLE, not
        // GONE.
        assertEquals("the highlight moves", View.INVISIBLE,
                activity.findViewById(R.id.help_selected).getVisibility());
        click(activity, R.id.tab_explore);
        assertTrue(content(activity) instanceof ExploreFragment);
        click(activity, R.id.tab_progress);
        assertTrue(content(activity) instanceof ProgressFragment);
        click(activity, R.id.tab_help);
        assertTrue(content(activity) instanceof HelpFragment);

        // The More menu is a DialogFragment found by its "more_dialog" tag, and it does not
        // replace the content beneath it.
        click(activity, R.id.tab_more);
        DialogFragment more = (DialogFragment) activity.getFragmentManager().findFragmentByTag("more_dialog");
        assertTrue(more instanceof MoreDialog);
        assertTrue("the menu opens over the screen", content(activity) instanceof HelpFragment);
        // The badges row is clicked inside the dialog's own view, and settle runs the fragment
        // transaction that the click queues.
        more.getDialog().findViewById(R.id.badges_layout).performClick();
        settle();
        assertTrue(content(activity) instanceof BadgeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_selected).getVisibility());

        // Back from a More item returns to the tab it was opened over, and the help highlight
        // comes back with it.
        activity.onBackPressed();
        settle();
        assertTrue("Back returns to the tab underneath", content(activity) instanceof HelpFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_selected).getVisibility());

        // MyTagsFragment is pushed from Home and shows the back button, which is hidden again
        // (GONE) once Home is back.
        click(activity, R.id.btnTags);
        assertTrue(content(activity) instanceof MyTagsFragment);
        click(activity, R.id.back_button);
        assertTrue("the back button goes back", content(activity) instanceof HelpFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.back_button).getVisibility());

        // With no page pushed, Back finishes the activity instead of changing the screen.
        activity.onBackPressed();
        assertTrue("Back on a tab root leaves the app", activity.isFinishing());
    }

    @Test
    public void backSavesAnEditPageOnlyWhenItHasASelection() {
        MainActivity activity = startReturningUser(launcherIntent());
        // As My Profile opens its "triggers" row.
        activity.profileItemSelected(ProfileWhat.newBaseInstance("Triggers", ""), "profile_triggers");
        settle();
        // An edit page opened from the profile shows the back button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());

        // With nothing ticked, the back button shows a NoSelectionDialog under the "dialog" tag,
        // and the ProfileWhat page stays in place.
        click(activity, R.id.back_button);
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof NoSelectionDialog);
        assertTrue("an empty page is not left", content(activity) instanceof ProfileWhat);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).dismiss();

        // One ticked box is enough: the next back tap saves it, giving exactly one trigger, and
        // returns to Home.
        tickFirst(activity);
        click(activity, R.id.back_button);
        assertTrue(content(activity) instanceof HelpFragment);
        assertEquals(1, db().getProfile().getTriggers().size());
    }

    @Test
    public void aRecreatedTabBarKeepsTheTabPickedAndHomeSurvivesIt() {
        MainActivity activity = startReturningUser(launcherIntent());
        // recreate builds a new activity instance, so the reference is read again from
        // controller.get.
        controller.recreate();
        settle();
        activity = controller.get();
        assertTrue(content(activity) instanceof HelpFragment);

        // A tab bar built for TAB_PROGRESS opens Progress as soon as it is attached.
        NavigationTabFragment tabs = NavigationTabFragment.newInstance(NavigationTabFragment.TAB_PROGRESS);
        activity.setTabBarFragment(tabs);
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.navigation_tab_bar_container, tabs, NavigationTabFragment.TAG).commit();
        settle();
        assertTrue(content(activity) instanceof ProgressFragment);
        click(activity, R.id.tab_explore);
        // After Explore is picked, a recreate keeps Explore and does not open the bar's
        // TAB_PROGRESS again.
        controller.recreate();
        settle();
        activity = controller.get();
        assertTrue("the tab bar's first tab is not opened again", content(activity) instanceof ExploreFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.explore_selected).getVisibility());
    }
}
