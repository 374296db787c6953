/*
 * Launches the app the way a home screen would, through the package manager's launch intent, then
 * checks that a fresh install opens on the screen with the PIN/pattern switch button and the
 * nine-dot view visible. The intent's component name becomes an Activity class by reflection, so
 * whichever activity the manifest marks as launcher is the one built. The decor view is then drawn
 * into a bitmap and written as a PNG, so the drawing has to follow setup().
 */
package com.pelridex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, from the manifest's MAIN/LAUNCHER entry, and draws its
 * first screen into target/first-screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void freshInstallShowsTheSetPasswordScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A null intent means no activity declares MAIN with LAUNCHER; the assertion reports that
        // before getComponent below would fail.
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out before they are looked up and drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // the setup screen has the button that switches between PIN and pattern; the unlock
        // screen has none
        View switchButton = activity.findViewById(R.id.btn_view);
        assertNotNull(switchButton);
        assertEquals(View.VISIBLE, switchButton.getVisibility());
        // The pattern view is visible before any tap on the switch button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_9_view).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha; a zero width or height from a view that was never
        // laid out would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the test's working directory, so the target directory
        // must exist there or the stream fails to open.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when the PNG cannot be written, which fails the test; the
            // quality value 100 has no effect on lossless PNG.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("First screen drawn to " + png.getAbsolutePath());
    }
}
