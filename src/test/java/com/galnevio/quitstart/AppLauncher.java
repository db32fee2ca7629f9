package com.galnevio.quitstart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a launcher does, in Robolectric: the manifest's MAIN/LAUNCHER intent is
 * resolved to its activity, which is created, started and resumed. After the app settles, the
 * texts on screen are printed and the window is saved as target/screenshot.png. Not a test (the
 * name does not end in Test, so the normal test run skips it); run it with
 *   mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Launcher intent: " + launchIntent);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>)
                Class.forName(launchIntent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().get();

        // Let posted work and the background reads that post back to the UI thread finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Texts on screen:");
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            printTexts(WindowManagerGlobal.getInstance().getRootView(name));
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", "screenshot.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        System.out.println("Screenshot: " + out.getAbsolutePath()
                + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    private static void printTexts(View view) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
