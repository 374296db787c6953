/*
 * Robolectric tests cover three paths: the menu and cover chooser that pick a cover, each cover's
 * setup screen that must save its type and restart AppCheckServices, and the lock shown through
 * LockServiceDriver, where a disguised app's cover has to be passed first. setUp runs AsyncTasks
 * inline, grants storage and overlay permissions, adds an accelerometer, mounts FakeMediaStore as
 * the media provider, stores PIN 1234 and locks BANK. tearDown undoes the static state. The
 * helpers shake, tapItem and assertSavedAndServiceRestarted hold the steps several tests share.
 */
package com.pelridex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.pelridex.applock.LockScreens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelridex.applock.Activity.FakeCover.DialogCrash;
import com.pelridex.applock.Activity.FakeCover.FingerPrintScanUnlock;
import com.pelridex.applock.Activity.FakeCover.ImageTappingToUnlock;
import com.pelridex.applock.Activity.FakeCover.ShakeToUnlock;
import com.pelridex.applock.Activity.FakeCoverAppList;
import com.pelridex.applock.Activity.FakeCoverList;
import com.pelridex.applock.Activity.MenuActivity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.Service.AppCheckServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Choosing and setting up a fake cover, the disguised apps, and the cover on the lock. */
@RunWith(RobolectricTestRunner.class)
public class FakeCoverTest {
    /**
     * Locked in setUp and first in Utility.appList, so it is row 0 of the disguised-app list; the
     * lock tests open it as locked but not disguised.
     */
    private static final String BANK = "com.example.bank";
    /**
     * The URI the setup screens are expected to save for the one photo in the grid, built from the
     * same id the media provider serves.
     */
    private static final String PHOTO_URI = "content://media/external/images/media/" + FakeMediaStore.PHOTO_ID;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences read = app.getSharedPreferences(AppSharedPreferen.SETTINGS_PREFS, Context.MODE_PRIVATE); // as the service reads
    /**
     * Registered in setUp and named by shake(), so the events it sends count as coming from this
     * sensor.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() {
        // AsyncTasks then run on the calling thread, so background loads such as grid thumbnails
        // finish before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front, so permission checks on the screens under test pass instead of
        // prompting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Overlay permission is reported as granted, so code that checks it before drawing over
        // other apps goes ahead.
        ShadowSettings.setCanDrawOverlays(true);
        // Robolectric's SensorManager starts with no sensors; without this one, a request for an
        // accelerometer would find none and no listener would be registered.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // The PIN that typePin enters later, with the PIN lock switched on.
        app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppSharedPreferen.PIN_PASSWORD, "1234").putBoolean(AppSharedPreferen.IS_PIN_LOCK, true).commit();
        new AppSharedPreferen().addToLockedApps(app, BANK);
        // Two rows: Bank at index 0 and Notes at index 1, of which only Bank is locked.
        Utility.appList = new ArrayList<>(Arrays.asList(app("Bank", BANK), app("Notes", "com.example.notes")));
    }

    @After
    public void tearDown() {
        // Both are static, so they are reset here, or the next test would inherit the inline
        // executor and this app list.
        ShadowPausedAsyncTask.reset();
        Utility.appList = new ArrayList<>();
    }

    @Test
    public void theAdvancedTabOpensTheCoverListUntilACoverIsAppliedThenTheAppList() {
        // With "3" in this extra, the menu is expected to open on the tab that holds layout_fake.
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent(app, MenuActivity.class).putExtra("FragmentPoisition", "3")).setup();
        menu.get().findViewById(R.id.layout_fake).performClick();
        // With no cover applied yet, this entry leads to the cover chooser.
        assertEquals(FakeCoverList.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());

        // The menu is paused while the cover is applied and resumed afterwards, so the second
        // click checks what the menu picks up on resume.
        menu.pause();
        DialogCrash cover = Robolectric.buildActivity(DialogCrash.class).setup().get();
        // Three taps arm the stop cover so that its apply button saves it, as the stop-cover test
        // checks step by step.
        for (int i = 0; i < 3; i++) {
            cover.findViewById(R.id.btn_fake).performClick();
        }
        cover.findViewById(R.id.btn_apply).performClick();
        menu.resume();
        menu.get().findViewById(R.id.layout_fake).performClick();
        assertEquals(FakeCoverAppList.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePagerShowsFourCoversApplyOpensTheirSetupAndTheChosenOneShowsApplied() {
        ActivityController<FakeCoverList> controller = Robolectric.buildActivity(FakeCoverList.class).setup();
        FakeCoverList list = controller.get();
        // Lets the help dialog, expected on the first opening, appear before it is read.
        idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btn_got_it).performClick();

        ViewPager pager = list.findViewById(R.id.view_pager);
        Button apply = list.findViewById(R.id.btn_apply);
        assertEquals(4, pager.getAdapter().getCount());
        // The setup screen that Apply is expected to start on page 0, 1, 2 and 3 in turn.
        List<Class<?>> screens = Arrays.asList(ShakeToUnlock.class, ImageTappingToUnlock.class, DialogCrash.class, FingerPrintScanUnlock.class);
        Set<String> shown = new HashSet<>();
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            idle();
            // Names are read from every attached page, not only the current one, because ViewPager
            // keeps neighbouring pages attached; the set is compared once after the loop.
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown.add(((TextView) pager.getChildAt(i).findViewById(R.id.txt_cover_name)).getText().toString());
            }
            // No cover is saved yet, so every page reads Apply.
            assertEquals("Apply", apply.getText().toString());
            apply.performClick();
            assertEquals(screens.get(page).getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Crack", "PhotoCover", "Stop", "FingerPrint")), shown);

        controller.pause();
        // Saved while paused so the resume has a new value to pick up. The pager is still on page
        // 3, the fingerprint cover, so its button reads Applied and page 2 does not.
        app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(AppSharedPreferen.FAKE_COVER_TYPE, "FingerPrint").commit();
        controller.resume();
        assertEquals("Applied", apply.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("Apply", apply.getText().toString());

        // A second chooser. getShownDialogs counts every dialog shown during this test, so a count
        // of 1 means this one showed no help.
        Robolectric.buildActivity(FakeCoverList.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the help shows once
    }

    @Test
    public void crackCoverPickAPhotoShakeAndApply() {
        ShakeToUnlock screen = Robolectric.buildActivity(ShakeToUnlock.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        tapItem(grid, 0); // the album
        tapItem(grid, 0); // its photo
        // The preview replaces the grid and holds a real bitmap, but the apply panel waits until
        // the photo is cracked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_img).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img)).getDrawable()).getBitmap());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_set_lock).getVisibility());

        shake();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cracked).getVisibility());
        // Moves the main looper's clock 1.5 s ahead so that posts delayed up to then run; the
        // apply panel is expected within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_set_lock).getVisibility());
        screen.findViewById(R.id.btn_apply).performClick();

        assertSavedAndServiceRestarted(screen, "Crack");
        assertEquals(PHOTO_URI, read.getString(AppSharedPreferen.FAKE_PHOTO_URI, ""));
    }

    @Test
    public void photoCoverPickAPhotoAndACellTapItThreeTimesAndApply() {
        ImageTappingToUnlock screen = Robolectric.buildActivity(ImageTappingToUnlock.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        tapItem(grid, 0);
        tapItem(grid, 0);
        // The first tap on layout_22 chooses the cell. After Next, three more taps on it arm the
        // cover, and the tap on layout_11 between them does not reset the count.
        screen.findViewById(R.id.layout_22).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        screen.findViewById(R.id.layout_22).performClick();
        screen.findViewById(R.id.layout_11).performClick();
        screen.findViewById(R.id.layout_22).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_lock_set).getVisibility());
        screen.findViewById(R.id.layout_22).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_lock_set).getVisibility());
        screen.findViewById(R.id.btn_apply).performClick();

        assertSavedAndServiceRestarted(screen, "PhotoCover");
        assertEquals(PHOTO_URI, read.getString(AppSharedPreferen.FAKE_PHOTO_URI, ""));
        assertEquals(R.id.layout_22, read.getInt(AppSharedPreferen.FAKE_TARGET_VIEW_ID, 0));
    }

    @Test
    public void stopCoverThreeTapsOnTheFakeButtonAndApply() {
        DialogCrash screen = Robolectric.buildActivity(DialogCrash.class).setup().get();
        View fake = screen.findViewById(R.id.btn_fake);
        fake.performClick();
        fake.performClick();
        // Two taps are not enough; the third one shows the apply panel.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_lock_set).getVisibility());
        fake.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_lock_set).getVisibility());
        screen.findViewById(R.id.btn_apply).performClick();

        assertSavedAndServiceRestarted(screen, "Stop");
    }

    @Test
    public void fingerPrintCoverArmLongPressAndApply() {
        FingerPrintScanUnlock screen = Robolectric.buildActivity(FingerPrintScanUnlock.class).setup().get();
        View scanner = screen.findViewById(R.id.layout);
        // A long press on its own does not arm the scanner; it has to follow two taps.
        scanner.performLongClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_lock_set).getVisibility());
        scanner.performClick();
        scanner.performClick();
        scanner.performLongClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_lock_set).getVisibility());
        screen.findViewById(R.id.btn_apply).performClick();

        assertSavedAndServiceRestarted(screen, "FingerPrint");
    }

    @Test
    public void theSwitchTurnsTheDisguiseOnAndATapAddsOrRemovesTheApp() {
        FakeCoverAppList screen = Robolectric.buildActivity(FakeCoverAppList.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_got_it).performClick();
        View row = ((RecyclerView) screen.findViewById(R.id.list_locked_app)).findViewHolderForAdapterPosition(0).itemView;
        AppSharedPreferen store = new AppSharedPreferen();

        row.performClick(); // the disguise is off: taps change nothing
        assertTrue(store.getFakeApps(app).isEmpty());

        // Switching on saves the flag to the settings store and starts AppCheckServices.
        screen.findViewById(R.id.switch_disable).performClick();
        assertTrue(read.getBoolean(AppSharedPreferen.FAKE_MODE_ENABLED, false));
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Each tap toggles the row's package in the disguised list.
        row.performClick();
        assertEquals(Arrays.asList(BANK), store.getFakeApps(app));
        row.performClick();
        assertTrue(store.getFakeApps(app).isEmpty());

        screen.findViewById(R.id.switch_disable).performClick();
        assertFalse(read.getBoolean(AppSharedPreferen.FAKE_MODE_ENABLED, true));
    }

    @Test
    public void theChosenCellOfThePhotoCoverOpensTheRealLockAndOtherTapsDoNot() {
        // Cover settings for the lock are written straight into PREFS_NAME, so these lock tests do
        // not go through the setup screens.
        app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppSharedPreferen.FAKE_COVER_TYPE, "PhotoCover").putInt(AppSharedPreferen.UNLOCK_AREA_ID, R.id.layout_22)
                .putString(AppSharedPreferen.COVER_IMAGE_URI, PHOTO_URI).putBoolean(AppSharedPreferen.FAKE_COVER_ENABLED, true).commit();
        // BANK is both locked and disguised here, so passing the cover leads on to the PIN pad.
        new AppSharedPreferen().addFakeApp(app, BANK);
        LockServiceDriver lock = new LockServiceDriver();
        lock.open(BANK);
        Dialog dialog = lock.dialog();
        View cover = dialog.findViewById(R.id.fake_cover_photo);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img)).getDrawable()).getBitmap());

        // Taps on another cell do not count toward the chosen one: three taps here and two on
        // layout_22 leave the cover up.
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(R.id.layout_11).performClick();
        }
        dialog.findViewById(R.id.layout_22).performClick();
        dialog.findViewById(R.id.layout_22).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());

        dialog.findViewById(R.id.layout_22).performClick();
        // The third tap on the chosen cell hides the cover but keeps the dialog open, now on the
        // PIN pad.
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_pin).getVisibility());
    }

    @Test
    public void theFakeScannerOfADisguisedAppLetsNobodyInWithoutTheTwoTapsBeforeTheLongPress() {
        String notes = "com.example.notes"; // disguised, not locked: the cover is its only guard
        app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppSharedPreferen.FAKE_COVER_TYPE, "FingerPrint").putBoolean(AppSharedPreferen.FAKE_COVER_ENABLED, true).commit();
        new AppSharedPreferen().addFakeApp(app, notes);
        LockServiceDriver lock = new LockServiceDriver();
        lock.open(notes);
        Dialog dialog = lock.dialog();
        View scanner = dialog.findViewById(R.id.layout);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fake_finger_scan).getVisibility());

        // A long press on its own keeps the dialog open.
        scanner.performLongClick();
        assertTrue(dialog.isShowing());

        scanner.performClick();
        scanner.performClick();
        // Two taps and then the long press pass the cover, and because the app is not locked the
        // dialog closes without asking for a PIN.
        scanner.performLongClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPassedStopCoverLeavesTheNextLockedAppOnThePlainPinLock() {
        String notes = "com.example.notes"; // disguised, not locked
        app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppSharedPreferen.FAKE_COVER_TYPE, "Stop").putBoolean(AppSharedPreferen.FAKE_COVER_ENABLED, true).commit();
        new AppSharedPreferen().addFakeApp(app, notes);
        LockServiceDriver lock = new LockServiceDriver();
        lock.open(notes);
        Dialog dialog = lock.dialog();
        View fake = dialog.findViewById(R.id.btn_fake);
        for (int i = 0; i < 3; i++) {
            fake.performClick();
        }
        assertFalse(dialog.isShowing());

        lock.open(BANK); // locked, not disguised
        // The same dialog comes back for BANK, without the stop cover and showing the PIN pad.
        assertTrue(dialog.isShowing());
        assertFalse(fake.isShown());
        assertTrue(dialog.findViewById(R.id.layout_pin).isShown());
        lock.typePin("1234");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void afterBackFromThePhotoAShakeOverTheGridShowsNeitherTheCrackNorTheApplyPanel() {
        ShakeToUnlock screen = Robolectric.buildActivity(ShakeToUnlock.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        tapItem(grid, 0);
        tapItem(grid, 0);
        // Back from the preview returns to the album grid.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());

        shake();
        // Even with time allowed for delayed posts, a shake over the grid leaves both views
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, screen.findViewById(R.id.cracked).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_set_lock).getVisibility());
    }

    @Test
    public void aPassedCrackCoverLeavesNoShakeThatOpensTheNextLockedAppAndShowsItsPhotoAgain() throws InterruptedException {
        String notes = "com.example.notes"; // disguised, not locked
        app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(AppSharedPreferen.FAKE_COVER_TYPE, "Crack")
                .putString(AppSharedPreferen.FAKE_COVER_IMAGE_URI, PHOTO_URI).putBoolean(AppSharedPreferen.FAKE_COVER_ENABLED, true).commit();
        new AppSharedPreferen().addFakeApp(app, notes);
        LockServiceDriver lock = new LockServiceDriver();
        lock.open(notes);
        Dialog dialog = lock.dialog();
        assertTrue(dialog.findViewById(R.id.fake_crack_photo).isShown());
        shake();
        LockServiceDriver.idle(2);
        assertFalse(dialog.isShowing());

        lock.open(BANK); // locked, not disguised
        Thread.sleep(600); // the shake detector takes one shake per half second of the wall clock
        shake();
        LockServiceDriver.idle(2);
        // A shake over the PIN lock of a locked but not disguised app must not open it.
        assertTrue(dialog.isShowing());
        lock.typePin("1234");
        assertFalse(dialog.isShowing());

        lock.open(notes); // the cover comes back whole, not as the blown-away photo
        View photo = dialog.findViewById(R.id.img_crack);
        assertTrue(photo.isShown());
        // An alpha of 1 shows the photo was reset, since a finished fade to transparent would
        // leave it at 0.
        assertEquals(1f, photo.getAlpha(), 0f);
    }

    @Test
    public void theLockServiceKeepsOneShakeListenerOverRestartsAndDropsItWhenDestroyed() {
        LockServiceDriver lock = new LockServiceDriver();
        // A start command with start id 2, as on a restart, must not add a second listener;
        // destroy then removes the one that is left.
        lock.controller.startCommand(0, 2);
        SensorManager sensors = (SensorManager) lock.service.getSystemService(Context.SENSOR_SERVICE);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        lock.controller.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    private void assertSavedAndServiceRestarted(Activity screen, String cover) {
        // The setup screens write FAKE_MODE_TYPE and FAKE_MODE_ENABLED to SETTINGS_PREFS.
        assertEquals(cover, read.getString(AppSharedPreferen.FAKE_MODE_TYPE, ""));
        assertTrue(read.getBoolean(AppSharedPreferen.FAKE_MODE_ENABLED, false));
        // The stopped and started queues are read separately, so this checks that the service was
        // both stopped and started, not the order of the two.
        Intent stopped = shadowOf(app).getNextStoppedService();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppCheckServices.class.getName(), stopped.getComponent().getClassName());
        assertEquals(AppCheckServices.class.getName(), started.getComponent().getClassName());
        // Applying also closes the setup screen.
        assertTrue(screen.isFinishing());
    }

    private void shake() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Each axis gets 40 m/s², about 7 g in total, well above a 2.7 g threshold such as
        // ShakeDetector's. Each call sends a single sample, which a detector with a 500 ms slop
        // ignores if it comes sooner after the last counted shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{40f, 40f, 40f}).build());
    }

    private static void tapItem(GridView grid, int position) {
        // Idles first so the grid has laid out its tiles and getChildAt returns one, then again so
        // that work started by the click finishes.
        idle();
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /**
     * Sets a label, a package name and an empty ColorDrawable icon; the package does not need to
     * be installed.
     */
    private static AppInfo app(String label, String packageName) {
        AppInfo info = new AppInfo();
        info.setLabel(label);
        info.setPackageName(packageName);
        info.setIcon(new ColorDrawable());
        return info;
    }
}
