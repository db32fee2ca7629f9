package com.galnevio.quitstart;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.BadgeChecker;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.State;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher does and drives it in Robolectric. The app keeps DbManager,
 * AlarmScheduler and their users in static fields, which outlive a test, so each test starts them
 * again on its own database.
 */
@Config(shadows = ShellTestSupport.CapturingJobScheduler.class)
public abstract class ShellTestSupport {

    /** Robolectric's JobScheduler keeps the job but drops its work; this keeps both. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class CapturingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Object[]> enqueued = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            enqueued.add(new Object[] {job, work});
            return super.enqueue(job, work);
        }
    }

    protected ActivityController<MainActivity> controller;

    @Before
    public void resetStatics() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        CapturingJobScheduler.enqueued.clear();
        setStatic(DbManager.class, "instance", null);
        setStatic(AlarmScheduler.class, "instance", null);
        DbManager.init(app);
        AlarmScheduler.init(app);
        Common.mDbManager = DbManager.getInstance();
        setStatic(BadgeChecker.class, "mDbManager", DbManager.getInstance());
        setStatic(BadgeChecker.class, "whatsNewViewedOnce", true);
        // FileProvider keeps its roots from the first test's storage folders.
        ((java.util.Map<?, ?>) getStatic(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @After
    public void closeDatabase() {
        if (controller != null) {
            settle();
        }
        DbManager.getInstance().getHelper().close();
    }

    protected static DbManager db() {
        return DbManager.getInstance();
    }

    /** The launcher's intent, as the manifest declares it. */
    protected static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Closes the running activity, as leaving the app does. */
    protected void finish() {
        controller.get().finish();
        controller.pause().stop().destroy();
        controller = null;
    }

    /**
     * Seeds the database through a first start, then leaves it as a finished intro leaves it, so
     * the next start is a returning user's.
     */
    protected MainActivity startReturningUser(Intent intent) {
        start(launcherIntent());
        finish();
        State state = db().getState();
        state.setIntroMode(false);
        state.setProfileSet(true);
        db().updateState(state);
        Profile profile = db().getProfile();
        profile.setAge(30);
        profile.setNumberOfCigsPerDay(10);
        profile.setPlanStartDate(System.currentTimeMillis());
        db().updateProfile(profile);
        return start(intent);
    }

    /** Runs what the UI thread has queued, including work posted back from worker threads. */
    protected static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id under root, or null when there is none. */
    protected static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens the More menu from the tab bar and taps one of its items. */
    protected static void openMoreItem(MainActivity activity, int item) {
        click(activity, R.id.tab_more);
        DialogFragment more = (DialogFragment) activity.getFragmentManager().findFragmentByTag("more_dialog");
        more.getDialog().findViewById(item).performClick();
        settle();
    }

    /** Whether an alarm is set that carries this notification id. */
    protected static boolean hasAlarmFor(int notificationId) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms().stream().anyMatch(alarm -> shadowOf(alarm.operation)
                .getSavedIntent().getIntExtra(Constants.noticeBundleKey, -1) == notificationId);
    }

    /** Whether an analytics stand-in logged a hit holding both the action and the label. */
    protected static boolean loggedEvent(String action, String label) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(action) && item.msg.contains(label)) {
                return true;
            }
        }
        return false;
    }

    protected static Fragment content(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_container);
    }

    protected static void click(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    /** Ticks the first box of the page's checkbox grid, as a tap on it does. */
    protected static void tickFirst(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.check_box_list);
        View cell = grid.getAdapter().getView(0, null, grid);
        ((CheckBox) cell.findViewById(R.id.check_list_item_box)).performClick();
    }

    private static Object getStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
