/*
 * Exercises intruder selfies and the data-clearing screen under Robolectric. setUp grants camera
 * and storage permissions, allows overlays, registers a back camera at id 0 and a front camera at
 * id 1, saves PIN 1234 and locks one app, so LockServiceDriver can open that app's lock dialog and
 * type codes into it. Photos go into the .PrivacyProtect folder under the app folder, which the
 * selfie screen lists and the capture code writes to. The gallery and delete tests put JPEGs there
 * directly through savePhoto. The manage-space tests reach DeleteCatchDataActivity through the
 * class named in the application info.
 */
package com.pelridex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelridex.applock.Activity.DeleteCatchDataActivity;
import com.pelridex.applock.Activity.IntruderSelfieActivity;
import com.pelridex.applock.Activity.MenuActivity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.HiddenCamera.HiddenCameraUtils;
import com.pelridex.applock.AppUtility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/** Intruder selfies (capture, view and delete, settings) and clearing the app's data. */
@RunWith(RobolectricTestRunner.class)
public class IntruderSelfieTest {
    /**
     * The app locked in setUp; each capture test opens its lock dialog.
     */
    private static final String BANK = "com.example.bank";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file that holds the PIN, the locked apps and the feature flags.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
    private File photos;

    @Before
    public void setUp() {
        // AsyncTask background work runs at once on the calling thread, while onPostExecute still
        // waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front; the last test revokes only the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Two cameras are registered so the capture has to choose: the front one is id 1, which
        // the first test expects to be opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // A PIN lock with code 1234, so 9999 is a wrong code.
        prefs.edit().putString(AppSharedPreferen.PIN_PASSWORD, "1234").putBoolean(AppSharedPreferen.IS_PIN_LOCK, true).commit();
        new AppSharedPreferen().addToLockedApps(app, BANK);
        photos = new File(Utility.getAppFolderPath(app) + "/.PrivacyProtect"); // the folder the selfie screen lists
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void aWrongCodePastTheLimitTakesAFrontPhotoIntoTheSelfieFolder() {
        prefs.edit().putBoolean(AppSharedPreferen.INTRUDER_SELFIE_ENABLED, true)
                .putString(AppSharedPreferen.INCORRECT_ATTEMPTS, "Once").commit();
        LockServiceDriver lock = new LockServiceDriver();
        lock.open(BANK);
        assertTrue(lock.dialog().isShowing());

        lock.typePin("9999");
        LockServiceDriver.idle(2);

        // Camera id 1 is the front camera registered in setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The capture folder is the same .PrivacyProtect folder the selfie screen reads, and it
        // now holds exactly one JPEG.
        assertEquals(HiddenCameraUtils.getCaptureDir(app), photos);
        String[] taken = photos.list();
        assertEquals(1, taken.length);
        assertTrue(taken[0].endsWith(".jpeg"));
    }

    @Test
    public void theRightCodeTakesNoPhoto() {
        prefs.edit().putBoolean(AppSharedPreferen.INTRUDER_SELFIE_ENABLED, true)
                .putString(AppSharedPreferen.INCORRECT_ATTEMPTS, "Once").commit();
        LockServiceDriver lock = new LockServiceDriver();
        lock.open(BANK);

        lock.typePin("1234");
        LockServiceDriver.idle(2);

        // The dialog closes on the right code and the folder stays empty.
        assertFalse(lock.dialog().isShowing());
        assertEquals(0, HiddenCameraUtils.getCaptureDir(app).list().length);
    }

    @Test
    public void withTheFeatureOffWrongCodesTakeNoPhoto() {
        // The limit is set but the feature flag is not, so three wrong codes still capture
        // nothing.
        prefs.edit().putString(AppSharedPreferen.INCORRECT_ATTEMPTS, "Once").commit();
        LockServiceDriver lock = new LockServiceDriver();
        lock.open(BANK);

        lock.typePin("9999");
        lock.typePin("9999");
        lock.typePin("9999");
        LockServiceDriver.idle(2);

        assertEquals(0, HiddenCameraUtils.getCaptureDir(app).list().length);
    }

    @Test
    public void settingsSaveWhatTheLockDialogReadsAndTwiceWaitsForTheSecondWrongCode() {
        // One account on the device gives the mailbox dialog a single choice to pick.
        shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
        IntruderSelfieActivity screen = Robolectric.buildActivity(IntruderSelfieActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.menu_settings);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_settings).getVisibility());

        screen.findViewById(R.id.switch_disable).performClick();
        screen.findViewById(R.id.layout_incorrect).performClick();
        // The attempt-limit dialog offers three options; the second, Twice, is chosen.
        RadioGroup attempts = ShadowDialog.getLatestDialog().findViewById(R.id.radio_gp);
        assertEquals(3, attempts.getChildCount());
        RadioButton twice = (RadioButton) attempts.getChildAt(1);
        assertEquals("Twice", twice.getText().toString());
        twice.performClick();
        // Turning on alerts and picking the only account sets the alert mail address.
        screen.findViewById(R.id.switch_mail).performClick();
        screen.findViewById(R.id.txt_select_mailbox).performClick();
        Dialog mailbox = ShadowDialog.getLatestDialog();
        ((RadioGroup) mailbox.findViewById(R.id.radio_gp)).getChildAt(0).performClick();
        mailbox.findViewById(R.id.btn_ok).performClick();

        // The screen writes to a separate settings file, and the lock dialog's behaviour below
        // shows it reads from there too.
        SharedPreferences read = app.getSharedPreferences(AppSharedPreferen.SETTINGS_PREFS, Context.MODE_PRIVATE);
        assertTrue(read.getBoolean(AppSharedPreferen.INTRUDER_CAPTURE, false));
        assertEquals("Twice", read.getString(AppSharedPreferen.ATTEMPT_LIMIT, ""));
        assertTrue(read.getBoolean(AppSharedPreferen.INTRUDER_ALERT, false));
        assertEquals("owner@example.com", read.getString(AppSharedPreferen.INTRUDER_MAIL_ID, ""));

        LockServiceDriver lock = new LockServiceDriver();
        lock.open(BANK);
        // With the limit at Twice, the first wrong code takes no photo and the second takes one.
        lock.typePin("9999");
        LockServiceDriver.idle(2);
        assertEquals(0, photos.list().length);
        lock.typePin("9999");
        LockServiceDriver.idle(2);
        assertEquals(1, photos.list().length);
    }

    @Test
    public void theGridShowsPhotosNewestFirstATapOpensOneAndDeleteRemovesIt() throws Exception {
        // Written out of name order; the grid lists them by name descending (3000, 2000, 1000), so
        // the second cell is IMG_2000, the file checked after delete.
        savePhoto("IMG_1000.jpeg");
        savePhoto("IMG_3000.jpeg");
        savePhoto("IMG_2000.jpeg");
        // The FragmentPoisition extra of 3 makes the menu show the advanced tab, where the selfie
        // row is.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(app, MenuActivity.class).putExtra("FragmentPoisition", "3")).setup().get();
        menu.findViewById(R.id.layout_selfie).performClick(); // the advanced tab's selfie row
        Intent open = shadowOf(menu).getNextStartedActivity();
        // The selfie screen is built from the intent the menu started.
        IntruderSelfieActivity screen = Robolectric.buildActivity(IntruderSelfieActivity.class, open).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt).getVisibility());
        assertEquals(3, grid.getChildCount());

        grid.getChildAt(1).findViewById(R.id.img_id).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // The tapped photo opens in a dialog as wide as the window.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, full.getWindow().getAttributes().width);
        ImageView image = full.findViewById(R.id.img);
        // Up to 50 tries, 100 ms apart, five seconds in all, idling the main looper so the decoded
        // image can be set.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) { // Glide decodes on its own thread
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        // Delete removes the file, starts a new copy of the screen and finishes this one.
        full.findViewById(R.id.img_delete).performClick();
        assertFalse(new File(photos, "IMG_2000.jpeg").exists());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        IntruderSelfieActivity again = Robolectric.buildActivity(IntruderSelfieActivity.class, restart).setup().get();
        GridView after = again.findViewById(R.id.gridView);
        // The rebuilt grid's adapter holds only the two remaining photos.
        assertEquals(2, after.getAdapter().getCount());
    }

    @Test
    public void withNoPhotosTheGridIsEmpty() {
        IntruderSelfieActivity screen = Robolectric.buildActivity(IntruderSelfieActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        // With an empty folder no adapter is set, and the grid gives way to the txt view.
        assertNull(grid.getAdapter());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt).getVisibility());
    }

    @Test
    public void deleteClearsThePrefsThePhotosAndTheAppFolder() throws Exception {
        File photo = savePhoto("IMG_1000.jpeg");
        // A file that is not a photo in the app folder checks that delete removes the whole
        // folder, not only the photos.
        File folder = new File(Utility.getAppFolderPath(app));
        new File(folder, "theme.png").createNewFile();
        Activity screen = openManageSpace();

        // the task's work runs at once; its onPostExecute (finish and System.exit) stays queued
        screen.findViewById(R.id.btn_delete).performClick();

        // The preferences, the photo, the app folder and the shared_prefs directory are all gone
        // before onPostExecute runs.
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(photo.exists());
        assertFalse(folder.exists());
        assertFalse(new File(app.getCacheDir().getParentFile(), "shared_prefs").exists());
    }

    @Test
    public void deleteWorksBeforeAnyIntruderPhotoWasTaken() throws Exception {
        // Here no photo exists; delete must still succeed and leave the folder absent.
        File folder = new File(Utility.getAppFolderPath(app));
        Activity screen = openManageSpace();

        screen.findViewById(R.id.btn_delete).performClick();

        assertTrue(prefs.getAll().isEmpty());
        assertFalse(folder.exists());
    }

    @Test
    public void cancelLeavesEverything() throws Exception {
        File photo = savePhoto("IMG_1000.jpeg");
        Activity screen = openManageSpace();

        // Cancel finishes the screen and leaves both the PIN and the photo in place.
        screen.findViewById(R.id.btn_cancel).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("1234", prefs.getString(AppSharedPreferen.PIN_PASSWORD, ""));
        assertTrue(photo.exists());
    }

    @Test
    public void theScreenShowsTheSizesOfWhatDeleteClears() throws Exception {
        // Byte counts chosen so each label's total can be worked out: cache 1500; selfies 2500
        // plus notes 700 gives 3200, as the capture folder lies inside the app folder; database
        // 5000 plus the preference files.
        write(new File(app.getCacheDir(), "thumbs"), 1500);
        write(new File(HiddenCameraUtils.getCaptureDir(app), "IMG_1000.jpeg"), 2500);
        write(new File(Utility.getAppFolderPath(app), "notes.txt"), 700);
        write(app.getDatabasePath("locks.db"), 5000);
        // The preference files' sizes are read from disk, since their exact byte counts depend on
        // the XML the platform writes.
        long settings = 0; // the PIN and locked app saved above
        for (File file : new File(app.getCacheDir().getParentFile(), "shared_prefs").listFiles()) {
            settings += file.length();
        }
        Activity screen = openManageSpace();
        // Polls up to 100 times, 50 ms apart, until the data label contains a colon, which marks
        // that its size text has been set.
        for (int i = 0; i < 100 && !LockScreens.text(screen, R.id.lbl_data_size).contains(":"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Cache: " + Formatter.formatFileSize(app, 1500), LockScreens.text(screen, R.id.lbl_cache_size));
        assertEquals("Intruder selfies and other files: " + Formatter.formatFileSize(app, 3200), LockScreens.text(screen, R.id.lbl_app_size));
        // The data size adds the database and every preference file together.
        assertEquals("Locked apps, passwords and settings: " + Formatter.formatFileSize(app, 5000 + settings),
                LockScreens.text(screen, R.id.lbl_data_size));
    }

    private static void write(File file, int bytes) throws Exception {
        // Creates any missing parent folder, such as the databases folder, and then writes that
        // many zero bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /** The screen Android opens from the app's storage settings ("Manage space"). */
    @SuppressWarnings("unchecked")
    private Activity openManageSpace() throws Exception {
        // Reads the activity the application info names for managing space and checks that it is
        // DeleteCatchDataActivity before building it.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(app.getApplicationInfo().manageSpaceActivityName);
        assertEquals(DeleteCatchDataActivity.class, screen);
        return Robolectric.buildActivity(screen).setup().get();
    }

    private File savePhoto(String name) throws Exception {
        // Writes a tiny real JPEG, so the full-size dialog has an image it can decode.
        File file = new File(HiddenCameraUtils.getCaptureDir(app), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void theGridShowsThePhotosWithStorageAccessAlsoWhenTheCameraIsRefused() throws Exception {
        savePhoto("IMG_1000.jpeg");
        // Only the camera is refused; storage access stays granted, and the grid still lists the
        // saved photo.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        IntruderSelfieActivity screen = Robolectric.buildActivity(IntruderSelfieActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
