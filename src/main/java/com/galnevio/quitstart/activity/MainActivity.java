package com.galnevio.quitstart.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnevio.quitstart.Application;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.app.ContentIngestor;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dialog.ImGreatDialog;
import com.galnevio.quitstart.dialog.MoreDialog;
import com.galnevio.quitstart.fragment.BadgeFragment;
import com.galnevio.quitstart.fragment.ExploreFragment;
import com.galnevio.quitstart.fragment.GameSelectFragment;
import com.galnevio.quitstart.fragment.Header;
import com.galnevio.quitstart.fragment.HelpFragment;
import com.galnevio.quitstart.fragment.IntroBaseFragment;
import com.galnevio.quitstart.fragment.MyProfileFragment;
import com.galnevio.quitstart.fragment.NavigationTabFragment;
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
import com.galnevio.quitstart.fragment.ProgressFragment;
import com.galnevio.quitstart.fragment.ProgressOverlay;
import com.galnevio.quitstart.fragment.QuitkitFragment;
import com.galnevio.quitstart.interfaces.MoreScreenCallback;
import com.galnevio.quitstart.interfaces.NavCallbacks;
import com.galnevio.quitstart.interfaces.ProfileScreenCustom;
import com.galnevio.quitstart.service.ForegroundGEONotificationService;
import com.j256.ormlite.misc.TransactionManager;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.Callable;

/**
 * The app's only activity and the host of every screen. Screens are framework fragments swapped in
 * R.id.content_container; the Header fragment and the tab bar sit around it. Fragments cast the
 * activity to this class and to the interfaces below to navigate, share and pick pictures.
 */
public class MainActivity extends Activity implements NavCallbacks,
        NavigationTabFragment.NavigationTabsCallbacks, MoreScreenCallback,
        MyProfileFragment.ProfileFragmentInteractionListener,
        ProgressOverlay.ProgressOverlayCallbacks, Header.OnFragmentInteractionListener,
        ProfileHowFound.OnFragmentInteractionListener, ProfileWhy.OnFragmentInteractionListener,
        ProfileWhat.OnFragmentInteractionListener, ProfileWhen.OnFragmentInteractionListener,
        ProfileHow.OnFragmentInteractionListener, ProfileQuit.OnFragmentInteractionListener,
        ProfileNotification.OnFragmentInteractionListener, ProfileEma.OnFragmentInteractionListener,
        ProfileSurvey.OnFragmentInteractionListener, ProfileDone.OnFragmentInteractionListener {

    private static final String TAG = "MainActivity";

    /** Must match the provider's android:authorities in the manifest. */
    private static final String FILE_PROVIDER_AUTHORITY = "com.galnevio.quitstart.fileprovider";

    /** Request codes the picture callers start their intents with. */
    private static final int REQUEST_TAKE_PICTURE = 0;
    private static final int REQUEST_GALLERY = 1;

    private static final int REQUEST_PERMISSION_STORAGE = 10;
    private static final int REQUEST_PERMISSION_CAMERA = 11;
    private static final int REQUEST_PERMISSION_LOCATION = 12;

    /** Longest side, in pixels, of a picture kept from the camera or the gallery. */
    private static final int MAX_PICTURE_SIZE = 1024;

    /**
     * Read by fragments in every analytics call; set before any fragment view exists.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Tabs shown before the current screen, most recent on top. TAB_OTHER (5) marks a screen that
     * is not a tab root. Created here so fragments restored during super.onCreate find it.
     */
    private final Stack<Integer> mPreviousTabStack = new Stack<Integer>();

    private NavigationTabFragment mTabBarFragment;
    private boolean mViewingSecondLayerScreen = false;
    private Fragment mCurrentContentFragment;
    private View mBackButton;

    private File mPhotoFile;
    private Bitmap mCurrentBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mBackButton = findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An empty State table means the app has never finished its first start.
        if (DbManager.getInstance().getState() == null) {
            setUpFirstRun();
        }
        countAppView();

        // After a recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            showFirstScreen(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A notification tapped while the app runs replaces whatever is showing. During the intro
        // the intro carries on.
        if (!DbManager.getInstance().getState().isIntroMode() && hasNotificationTarget(intent)) {
            clearBackStack();
            cleanseContainer();
            openNotificationTarget(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        countAppView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlarmScheduler.getInstance().scheduleAllNotifications();
        offerForegroundLocationService();
    }

    /**
     * Seeds the content, badges and notifications, then makes the Profile and the State that
     * starts the intro. One transaction, so an interrupted first start leaves no State behind and
     * runs again in full.
     */
    private void setUpFirstRun() {
        final DbManager dbManager = DbManager.getInstance();
        try {
            TransactionManager.callInTransaction(dbManager.getHelper().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() {
                            // Badges resolve keys from the content, so the order matters.
                            ContentIngestor ingestor = new ContentIngestor(MainActivity.this);
                            ingestor.ingestContentJson(MainActivity.this);
                            ingestor.ingestBadgeJson(MainActivity.this);
                            ingestor.ingestNotificationJSON();

                            dbManager.createNewProfile();
                            Profile profile = dbManager.getProfile();
                            // -1 is "no quit date"; the default 0 would count from 1970.
                            profile.setQuitDate(-1L);
                            dbManager.updateProfile(profile);

                            dbManager.createNewState();
                            State state = dbManager.getState();
                            state.setIntroMode(true);
                            // NotificationService drops everything while this is false.
                            state.setAllowNotification(true);
                            dbManager.updateState(state);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            Log.e(TAG, "First start setup failed", e);
        }
    }

    /**
     * Counts this start for the "App Viewed" badges: one more view, and a run of consecutive days
     * that grows on the day after the last start, stays on the same day and restarts at 1 after a
     * gap.
     */
    private void countAppView() {
        DbManager dbManager = DbManager.getInstance();
        State state = dbManager.getState();
        DateTime now = new DateTime(System.currentTimeMillis());
        int daysSinceLastStart = Days.daysBetween(new DateTime(state.getLastChecked()).toLocalDate(),
                now.toLocalDate()).getDays();
        if (daysSinceLastStart == 1) {
            state.setConsecutiveDays(state.getConsecutiveDays() + 1);
        } else if (daysSinceLastStart != 0) {
            state.setConsecutiveDays(1);
        }
        state.setAppViewed(state.getAppViewed() + 1);
        state.setLastChecked(now.getMillis());
        dbManager.updateState(state);
    }

    /**
     * The intro from its first page while in intro mode; otherwise the screen a notification
     * names, or Home.
     */
    private void showFirstScreen(Intent intent) {
        if (DbManager.getInstance().getState().isIntroMode()) {
            // The base of the intro: no back-stack entry, so Back here leaves the app.
            getFragmentManager().beginTransaction().replace(R.id.content_container,
                    ProfileHowFound.newInstance(getString(R.string.intro_title_how_found),
                            getString(R.string.intro_desc_how_found))).commit();
            return;
        }
        if (hasNotificationTarget(intent)) {
            openNotificationTarget(intent);
        } else {
            getFragmentManager().beginTransaction().replace(R.id.content_container,
                    new HelpFragment(), HelpFragment.FRAGMENT_TAG).commit();
            mPreviousTabStack.push(NavigationTabFragment.TAB_HELP);
        }
    }

    private boolean hasNotificationTarget(Intent intent) {
        return intent != null && (intent.hasExtra(Constants.notificationOpenToCardKey)
                || intent.hasExtra(Constants.notificationOpenToScreenKey));
    }

    /**
     * Opens the card or the screen a notification's extras name, building the same screens the
     * messages list opens for a stored notification. The "...FromNotice" screens set up the tab
     * bar themselves.
     */
    private void openNotificationTarget(Intent intent) {
        FragmentManager fm = getFragmentManager();
        if (intent.hasExtra(Constants.notificationOpenToCardKey)) {
            ExploreFragment explore = ExploreFragment.newInstanceFromNotification();
            explore.getArguments().putInt(Constants.notificationOpenToCardKey,
                    intent.getIntExtra(Constants.notificationOpenToCardKey, -1));
            fm.beginTransaction().replace(R.id.content_container, explore).commit();
            mPreviousTabStack.push(NavigationTabFragment.TAB_EXPLORE);
            return;
        }

        String screen = intent.getStringExtra(Constants.notificationOpenToScreenKey);
        switch (screen.toUpperCase(Locale.US)) {
            case "PROGRESS":
                fm.beginTransaction().replace(R.id.content_container,
                        ProgressFragment.newInstanceFromNotice()).commit();
                mPreviousTabStack.push(NavigationTabFragment.TAB_PROGRESS);
                break;
            case "GAME":
                // Home is the base and the games sit above it, so Back returns home.
                fm.beginTransaction().replace(R.id.content_container, new HelpFragment()).commit();
                fm.beginTransaction().replace(R.id.content_container, new GameSelectFragment())
                        .addToBackStack("").commit();
                mPreviousTabStack.push(NavigationTabFragment.TAB_HELP);
                mPreviousTabStack.push(NavigationTabFragment.TAB_OTHER);
                break;
            case "BADGE":
                fm.beginTransaction().replace(R.id.content_container, new HelpFragment()).commit();
                fm.beginTransaction().replace(R.id.content_container,
                        BadgeFragment.newInstanceFromNotice()).addToBackStack("").commit();
                mPreviousTabStack.push(NavigationTabFragment.TAB_HELP);
                break;
            case "GREAT":
                fm.beginTransaction().replace(R.id.content_container, new HelpFragment()).commit();
                new ImGreatDialog().show(fm, "great_overlay");
                mPreviousTabStack.push(NavigationTabFragment.TAB_HELP);
                break;
            case "BRAG":
                HelpFragment brag = new HelpFragment();
                Bundle args = new Bundle();
                args.putBoolean(HelpFragment.SHOW_PROGRESS_OVERLAY_KEY, true);
                brag.setArguments(args);
                fm.beginTransaction().replace(R.id.content_container, brag).commit();
                mPreviousTabStack.push(NavigationTabFragment.TAB_HELP);
                break;
            case "PROFPIC":
                // Quit Kit, then the profile (which sets up the tab bar), then the picture page.
                fm.beginTransaction().replace(R.id.content_container, new QuitkitFragment()).commit();
                fm.beginTransaction().replace(R.id.content_container,
                        MyProfileFragment.newInstanceFromNotice()).addToBackStack("").commit();
                fm.beginTransaction().replace(R.id.content_container,
                        ProfileDone.newInstanceFromNotice()).addToBackStack("").commit();
                mPreviousTabStack.push(NavigationTabFragment.TAB_QUIT_KIT);
                mPreviousTabStack.push(NavigationTabFragment.TAB_OTHER);
                break;
            case "PROFILE":
                fm.beginTransaction().replace(R.id.content_container, new QuitkitFragment()).commit();
                fm.beginTransaction().replace(R.id.content_container,
                        MyProfileFragment.newInstanceFromNotice(), "more_fragment")
                        .addToBackStack("").commit();
                mPreviousTabStack.push(NavigationTabFragment.TAB_QUIT_KIT);
                break;
            default:
                // HOME, EMA (Home opens a fresh check-in itself), the two surveys (Home asks them)
                // and any other name.
                HelpFragment home = new HelpFragment();
                if (screen.equals(Constants.GA_TWO_WEEK_SURVEY) || screen.equals(Constants.GA_MONTH_SURVEY)) {
                    home.setArguments(new Bundle());
                    home.getArguments().putString(HelpFragment.SHOW_HOME_SURVEY, screen);
                }
                fm.beginTransaction().replace(R.id.content_container, home,
                        HelpFragment.FRAGMENT_TAG).commit();
                mPreviousTabStack.push(NavigationTabFragment.TAB_HELP);
                break;
        }
    }

    /**
     * While location reminders exist, offers to start the foreground service that keeps them
     * working; okToAskUser limits how often the user is asked.
     */
    private void offerForegroundLocationService() {
        List<RecurringNotification> geofenced = DbManager.getInstance().getRecurringGeofenceNotifications();
        boolean anyActive = false;
        if (geofenced != null) {
            for (RecurringNotification recurringNotification : geofenced) {
                anyActive |= recurringNotification.isActive();
            }
        }
        if (!anyActive || !ForegroundGEONotificationService.okToAskUser(this, this)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_name_notification)
                .setMessage("Keep your location reminders working while the app is closed?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContextCompat.startForegroundService(MainActivity.this,
                                new Intent(MainActivity.this, ForegroundGEONotificationService.class)
                                        .setAction(Constants.ACTION.START_ACTION));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    // =============================================================================================
    // Navigation
    // =============================================================================================

    @Override
    public void onNavigationAction(Fragment f, String tag) {
        getFragmentManager().beginTransaction().replace(R.id.content_container, f, tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void onAnimatedNavigationAction(Fragment f, String tag, int enterAnim, int exitAnim) {
        getFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.content_container, f, tag).addToBackStack(tag).commit();
    }

    @Override
    public void onFragmentFinished(String key, Bundle args) {
    }

    /**
     * Tabs 0 to 3 replace the screen with a fresh tab root; More (4) opens its menu as a dialog,
     * which highlights the tab itself once an item is picked.
     */
    @Override
    public void onNavigationTabItemSelected(int position) {
        Fragment fragment;
        switch (position) {
            case NavigationTabFragment.TAB_QUIT_KIT:
                fragment = new QuitkitFragment();
                break;
            case NavigationTabFragment.TAB_EXPLORE:
                fragment = new ExploreFragment();
                break;
            case NavigationTabFragment.TAB_HELP:
                fragment = new HelpFragment();
                break;
            case NavigationTabFragment.TAB_PROGRESS:
                fragment = new ProgressFragment();
                break;
            case NavigationTabFragment.TAB_MORE:
                new MoreDialog().show(getFragmentManager(), "more_dialog");
                return;
            default:
                return;
        }
        clearBackStack();
        hideBackButton();
        mViewingSecondLayerScreen = false;
        getFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
        mPreviousTabStack.push(position);
        selectTab(position);
    }

    @Override
    public void profileItemSelected(Fragment frag, String tag) {
        onNavigationAction(frag, tag);
    }

    /**
     * An edit page from My Profile (page type 3) has no Save button: Back saves it, and stays
     * when the entry is refused. Then the top screen is popped and the tab below is highlighted;
     * with nothing left to pop the app closes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment current = fm.findFragmentById(R.id.content_container);
        if (current instanceof IntroBaseFragment
                && ((IntroBaseFragment<?>) current).getPageType() == IntroBaseFragment.BASE_PAGE) {
            IntroBaseFragment<?> page = (IntroBaseFragment<?>) current;
            boolean saved;
            if (page instanceof ProfileScreenCustom) {
                saved = ((ProfileScreenCustom) page).updateCustomContent();
            } else if (page instanceof ProfileDone) {
                // save() shows its own message when it refuses.
                saved = ((ProfileDone) page).save();
            } else {
                saved = page.isValid();
            }
            if (!saved) {
                page.showNoSelectionDiag();
                return;
            }
        }

        if (fm.getBackStackEntryCount() > 0) {
            if (fm.getBackStackEntryCount() == 1) {
                // Only the tab root remains.
                mViewingSecondLayerScreen = false;
                hideBackButton();
            }
            fm.popBackStack();
            if (!mPreviousTabStack.isEmpty() && mPreviousTabStack.peek() == NavigationTabFragment.TAB_OTHER) {
                mPreviousTabStack.pop();
            }
            if (!mPreviousTabStack.isEmpty()) {
                selectTab(mPreviousTabStack.peek());
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Highlights a tab without navigating.
     */
    public void selectTab(int tab) {
        NavigationTabFragment tabBar = getTabBarFragment();
        if (tabBar != null) {
            tabBar.clean();
            tabBar.select(tab);
        }
    }

    public void pushTabSelection(int tab) {
        mPreviousTabStack.push(tab);
    }

    public Stack<Integer> getPreviousTabStack() {
        return mPreviousTabStack;
    }

    /**
     * null until a screen has made the tab bar (none during the intro).
     */
    public NavigationTabFragment getTabBarFragment() {
        if (mTabBarFragment == null) {
            // After a recreation the restored tab bar is found by its tag.
            mTabBarFragment = (NavigationTabFragment) getFragmentManager()
                    .findFragmentByTag(NavigationTabFragment.TAG);
        }
        return mTabBarFragment;
    }

    public void setTabBarFragment(NavigationTabFragment tabBarFragment) {
        mTabBarFragment = tabBarFragment;
    }

    public void setViewingSecondLayerScreen(boolean viewingSecondLayerScreen) {
        mViewingSecondLayerScreen = viewingSecondLayerScreen;
    }

    public void setCurrentContentFragment(Fragment fragment) {
        mCurrentContentFragment = fragment;
    }

    /**
     * Empties the back stack and the tab history; callers push the tab that follows.
     */
    public void clearBackStack() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mPreviousTabStack.clear();
    }

    /**
     * Removes the screen left in the content container once the queued pops have run, so the
     * next screen replaces whatever was showing.
     */
    public void cleanseContainer() {
        FragmentManager fm = getFragmentManager();
        fm.executePendingTransactions();
        Fragment fragment = fm.findFragmentById(R.id.content_container);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Highlights Quit Kit and records it in the tab history.
     */
    public void quitkitItemSelected() {
        selectTab(NavigationTabFragment.TAB_QUIT_KIT);
        mPreviousTabStack.push(NavigationTabFragment.TAB_QUIT_KIT);
    }

    public void showBackButton() {
        mBackButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        mBackButton.setVisibility(View.GONE);
    }

    /**
     * May run from a fragment's onAttach while fragments are restored, before the layout exists.
     */
    public void hideNavBar() {
        View navBar = findViewById(R.id.navigation_tab_bar_container);
        if (navBar != null) {
            navBar.setVisibility(View.GONE);
        }
    }

    public void showNavBar() {
        View navBar = findViewById(R.id.navigation_tab_bar_container);
        if (navBar != null) {
            navBar.setVisibility(View.VISIBLE);
        }
    }

    public void showHeaderImage() {
        Header header = (Header) getFragmentManager().findFragmentById(R.id.header_fragment);
        if (header != null) {
            header.showImage();
        }
    }

    public void setHeaderTitle(String title) {
        Header header = (Header) getFragmentManager().findFragmentById(R.id.header_fragment);
        // setTitle needs the header's view.
        if (header != null && header.getTitleView() != null) {
            header.setTitle(title);
        }
    }

    /**
     * The activity's content root; it holds R.id.progress_overlay.
     */
    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onProgressOverlayClick(boolean isExpanded) {
        // The tabs stay still while the overlay is open.
        NavigationTabFragment tabBar = getTabBarFragment();
        if (tabBar != null) {
            if (isExpanded) {
                tabBar.disableAllClick();
            } else {
                tabBar.enableAllClick();
            }
        }
    }

    @Override
    public void shareBragScreenCanceled() {
    }

    @Override
    public void moreScreenClosed() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    // =============================================================================================
    // Data kept for the screens
    // =============================================================================================

    /**
     * Makes sure today has a tracking day, then fills the days since the last one with the active
     * repeating challenges. Uses only DbManager, as it may run while fragments are restored.
     */
    public void createTrackingDayData() {
        DbManager dbManager = DbManager.getInstance();
        long now = System.currentTimeMillis();
        if (dbManager.getTrackingDayForDay(now) == null) {
            TrackingDay trackingDay = new TrackingDay();
            trackingDay.setDate(now);
            dbManager.addTrackingDay(trackingDay);
        }
        dbManager.updateActiveRepeatingChallenges();
    }

    /**
     * Called once the profile is saved: marks it set and takes the "no profile set" reminders off
     * the schedule.
     */
    public void setDRTNoProfileSet() {
        DbManager dbManager = DbManager.getInstance();
        State state = dbManager.getState();
        state.setProfileSet(true);
        dbManager.updateState(state);

        List<Notification> notifications = dbManager.getNotificationsBasedOnNoProfile();
        if (notifications == null) {
            return;
        }
        for (Notification notification : notifications) {
            NotificationHistory notificationHistory = notification.getNotificationHistory();
            if (notificationHistory != null) {
                AlarmScheduler.getInstance().removeNotification(notificationHistory);
                dbManager.deleteNotificationHistory(notificationHistory);
            }
        }
    }

    public Tracker getAppTracker() {
        return ((Application) getApplication()).getTracker(Application.TrackerName.APP_TRACKER);
    }

    // =============================================================================================
    // Location, pictures and sharing
    // =============================================================================================

    /**
     * The newest fix any enabled provider already has, or null. Without the location permission
     * it asks for it and returns null.
     */
    public Location getLastKnownLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * True when external storage may be written; otherwise asks for it and returns false.
     */
    public boolean checkWriteStorage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        return false;
    }

    /**
     * True when the device has a camera and the app may use it; without the permission it asks
     * for it and returns false.
     */
    public boolean checkCameraAccess() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        return false;
    }

    /**
     * Makes a new empty picture file for the camera to write into.
     */
    public void setupPhotoFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Pictures on external storage, inside the FileProvider's external-path root.
        File storageDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        try {
            mPhotoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException e) {
            Log.e(TAG, "Could not create a picture file", e);
            mPhotoFile = null;
        }
    }

    /**
     * Camera intent writing to the file from setupPhotoFile, shared through the FileProvider.
     */
    public Intent createPictureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (mPhotoFile != null) {
            Uri photoUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, mPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    public Intent createGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Public because the fragments that started the camera or the gallery pass their result on
     * here, then read getCurrentBitmap. A taken or picked picture becomes the current bitmap,
     * scaled down; other results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri source = null;
        if (requestCode == REQUEST_TAKE_PICTURE && mPhotoFile != null) {
            source = Uri.fromFile(mPhotoFile);
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            source = data.getData();
        }
        if (source == null) {
            return;
        }
        try {
            Bitmap bitmap = decodeScaled(source);
            if (bitmap != null) {
                mCurrentBitmap = bitmap;
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not read the picture " + source, e);
        }
    }

    /**
     * Decodes in two passes: the size first, then the pixels at a power-of-two sample size that
     * brings the longest side near MAX_PICTURE_SIZE.
     */
    private Bitmap decodeScaled(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_PICTURE_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The picture from the last camera or gallery result; a new Bitmap for each result.
     */
    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    /**
     * Offers the JPEG to other apps with the text beside it. Callers write the file even without
     * the storage permission, so a missing or empty file is reported instead.
     */
    public void shareImage(String title, String text, File file) {
        if (file == null || !file.exists() || file.length() == 0) {
            Toast.makeText(this, "The picture could not be saved, so there is nothing to share.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Uri imageUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, title));
    }
}
