/*
 * Checks the profile-picture flow and the sharing of progress on MainActivity. Replies from the
 * camera, gallery and chooser are played back through ShadowActivity.receiveResult. Files are
 * written into the external storage folder that the app's FileProvider URIs point into, and
 * fileFor maps such a URI back to its file. The picture test reads the stored picture from the
 * activity's preferences under PROFILE_IMG and checks the current bitmap's width. The sharing
 * tests open on the progress panel through the "BRAG" extra, tap the brag button and inspect the
 * SEND intent and the JPEG written for it.
 */
package com.galnevio.quitstart;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.fragment.ProfileDone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile picture from the camera or the gallery, and sharing a screenshot. The other apps'
 * answers are handed to the activity as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareTest extends ShellTestSupport {

    /**
     * Every camera output URI and shared stream URI must carry this authority.
     */
    private static final String AUTHORITY = "com.galnevio.quitstart.fileprovider";

    @Test
    public void aPictureFromTheCameraOrTheGalleryBecomesTheProfilePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = startReturningUser(launcherIntent());
        ShadowActivity shadowActivity = shadowOf(activity);
        // As My Profile opens its "age" row, the page with the picture.
        activity.profileItemSelected(ProfileDone.newBaseInstance("", ""), "profile_age");
        settle();

        // Without WRITE_EXTERNAL_STORAGE, tapping the picture only requests that permission.
        // Clearing the started activities keeps leftovers out of the checks that follow.
        click(activity, R.id.profile_pic);
        assertArrayEquals("without storage the permission is asked for",
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowActivity.getLastRequestedPermission().requestedPermissions);
        assertNull("and no choice is offered", ShadowAlertDialog.getLatestAlertDialog());
        shadowActivity.clearNextStartedActivities();

        // With both permissions granted, the tap shows a choice dialog whose positive button is
        // the camera, but without FEATURE_CAMERA_ANY nothing is started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(activity, R.id.profile_pic);
        choose(DialogInterface.BUTTON_POSITIVE);
        assertNull("no camera on the device, none is started", shadowActivity.getNextStartedActivity());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        click(activity, R.id.profile_pic);
        choose(DialogInterface.BUTTON_POSITIVE);
        // The camera intent is ACTION_IMAGE_CAPTURE, with EXTRA_OUTPUT naming a provider URI for
        // the file to write.
        ShadowActivity.IntentForResult camera = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, output.getAuthority());
        // The camera writes a large photo where it was told to.
        OutputStream photo = new FileOutputStream(fileFor(output));
        Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        photo.close();
        // The camera's reply carries no data Intent, so the picture is read from the output file
        // that was written above.
        shadowActivity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        String fromCamera = profileImage(activity);
        assertNotNull("the photo is kept as the profile picture", fromCamera);
        // The 2400 by 1600 photo comes back 1200 wide, which is half its width.
        assertEquals("scaled down", 1200, activity.getCurrentBitmap().getWidth());

        click(activity, R.id.profile_pic);
        // The negative button picks the gallery, and the reply's data is a file URI to a 300 by
        // 200 picture, which keeps its width of 300.
        choose(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult gallery = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowActivity.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        assertEquals(300, activity.getCurrentBitmap().getWidth());
        // The stored preference value changes when the new picture replaces the old one.
        assertNotEquals("the picked picture replaces the photo", fromCamera, profileImage(activity));
    }

    @Test
    public void sharingProgressOffersTheScreenshotToOtherApps() throws Exception {
        // The "BRAG" extra opens the app on the progress panel that holds the brag button.
        MainActivity activity = startReturningUser(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Constants.notificationOpenToScreenKey, "BRAG"));

        click(activity, R.id.brag_button);
        // The chooser wraps a SEND intent for image/jpeg with the read-grant flag, so the
        // receiving app can open the provider URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("Check out my progress!", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, stream.getAuthority());
        assertTrue("the screenshot is there to read", fileFor(stream).length() > 0);

        // Back from the chooser, the panel is laid out and drawn again, and Hide closes it.
        settle();
        View counters = activity.findViewById(R.id.num_of_cigarettes_avoided);
        assertTrue(counters.isShown() && counters.getGlobalVisibleRect(new Rect()));
        click(activity, R.id.up_button);
        // Idling the looper for a second runs work posted with up to a second's delay before GONE
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.expandableWrap).getVisibility());

        // A screenshot that could not be written is not offered.
        shadowOf(activity).clearNextStartedActivities();
        // The file does not exist, so no chooser is started and a toast is shown instead.
        activity.shareImage("Share", "text", new File(Environment.getExternalStorageDirectory(), "missing.jpg"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    /** The file behind one of the app's FileProvider URIs (external-path "." named "external"). */
    private static File fileFor(Uri uri) {
        // For example, a URI with the path /external/shot.jpg maps to shot.jpg under the external
        // storage directory once the "/external/" prefix is dropped.
        assertEquals(AUTHORITY, uri.getAuthority());
        assertEquals("external", uri.getPathSegments().get(0));
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    /**
     * Taps the given button on the latest AlertDialog and runs what the tap queued.
     */
    private static void choose(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        settle();
    }

    /**
     * Returns null when no profile picture has been stored.
     */
    private static String profileImage(MainActivity activity) {
        return activity.getPreferences(Context.MODE_PRIVATE).getString(Constants.PROFILE_IMG, null);
    }

    /**
     * hdpi means a density of 1.5, so 435dp is 652.5 pixels, and the expected height is 652.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void theProgressScreenshotIsAsTallOnAFractionalDensity() {
        MainActivity activity = startReturningUser(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Constants.notificationOpenToScreenKey, "BRAG"));
        click(activity, R.id.brag_button);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image size into bounds without loading the pixels.
        BitmapFactory.decodeFile(fileFor((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath(), bounds);
        assertEquals("435dp at density 1.5", 652, bounds.outHeight);
    }
}
