/*
 * Exercises the main menu activity, its four navigation tabs, the sections of the lock tab's app
 * list and the lock dialog AppCheckServices shows over a locked package, all on Robolectric's
 * paused main looper. setUp clears the static lists and package fields that the screens and the
 * service share, runs AsyncTasks inline, and points the themes fetch at a closed port; tearDown
 * puts the URL back. Lock tests start the service through LockServiceDriver with its timer
 * stopped, add usage events with comeToFront, and run single polls with tick, so each test decides
 * when the service looks. allow sets permissions through the AppOps shadow.
 */
package com.pelridex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelridex.applock.LockScreens.drawPattern;
import static com.pelridex.applock.LockScreens.idle;
import static com.pelridex.applock.LockScreens.typePin;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelridex.applock.Activity.MenuActivity;
import com.pelridex.applock.Activity.PrivacyProtectionActivity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.ThemesUtility;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Fragment.AdvanceFragment;
import com.pelridex.applock.Fragment.AppLockFragment;
import com.pelridex.applock.Fragment.SettingsFragment;
import com.pelridex.applock.Fragment.ThemesFragment;
import com.pelridex.applock.Model.Lock9View;
import com.pelridex.applock.Service.AlarmReceiver;
import com.pelridex.applock.Service.AppCheckServices;
import com.pelridex.applock.Service.ScreenStateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimerTask;

/**
 * The main screen and its tabs, the app list of the lock tab, and the lock that
 * AppCheckServices draws over a protected app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAppListAndLockTest {

    /**
     * Package used as the protected app; it is only installed where a test calls
     * LockScreens.install, though it can be locked without that.
     */
    private static final String NOTES = "com.example.notes";
    private Application app;
    /**
     * Timestamp of the last usage event added; comeToFront keeps every new event at least one
     * millisecond after it.
     */
    private long lastEventTime;
    /**
     * The themes base URL found before setUp replaced it; the field is static and outlives the
     * test, so tearDown restores it.
     */
    private String themesServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Running AsyncTask work on the calling thread lets the app-list load finish within the
        // next idle() instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // no themes server runs: point the update-date fetch at a closed port
        themesServer = ThemesUtility.BASE_URL;
        // Port 0 makes the system pick a free port; the socket closes when the try ends, so a
        // request to that port is refused rather than answered.
        try (ServerSocket socket = new ServerSocket(0)) {
            ThemesUtility.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        ThemesUtility.updateDate = "";
        // These lists are static and shared by the screens under test; clearing them keeps one
        // test's apps out of the next test's sections.
        for (java.util.List<?> list : Arrays.asList(Utility.allApps, Utility.appList, Utility.appListCopy,
                Utility.lockedApps, Utility.advanceApps, Utility.installedApps, Utility.suggestedApps, Utility.unlockedApps)) {
            list.clear();
        }
        Utility.lockedMap.clear();
        // The service's static package fields also persist across tests, so they start empty each
        // time.
        AppCheckServices.currentPackage = "";
        AppCheckServices.currentFakePackage = "";
        AppCheckServices.lastCheckedPackage = "";
    }

    @After
    public void tearDown() {
        ThemesUtility.BASE_URL = themesServer;
        ThemesUtility.updateDate = "";
        // reset() undoes the inline executor set in setUp.
        ShadowPausedAsyncTask.reset();
    }

    // ---- the main screen ----

    @Test
    public void mainScreenSwitchesTabsStartsTheLockServiceAndLeavesOnSecondBack() {
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, true);
        // setup() brings the menu to resumed; idle() then runs what it posted to the main looper.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();

        // With overlay access, the lock tab shows first, AppCheckServices is started, and a
        // repeating alarm to AlarmReceiver fires every 30 * 60 * 1000 = 1,800,000 ms.
        assertTrue(shownTab(menu) instanceof AppLockFragment);
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(30 * 60 * 1000L, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // the themes server does not answer: the date stays unknown and nothing breaks
        assertEquals("", ThemesUtility.updateDate);

        // Each pair is a navigation item id and the fragment class expected in R.id.content after
        // tapping it; the lock tab comes last, so the loop also checks returning to it.
        Object[][] tabs = {{R.id.navigation_themes, ThemesFragment.class}, {R.id.navigation_settings, SettingsFragment.class},
                {R.id.navigation_advance, AdvanceFragment.class}, {R.id.navigation_lock, AppLockFragment.class}};
        for (Object[] tab : tabs) {
            menu.findViewById((Integer) tab[0]).performClick();
            idle();
            assertEquals(tab[1], shownTab(menu).getClass());
        }

        // one Back only warns; after two seconds the warning is forgotten; two quick ones leave
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window with a margin, so the next Back counts as a first
        // press again and only warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void withoutOverlayAccessTheMainScreenOpensItsSettingsPageInsteadOfLocking() {
        // Without overlay access the menu must start no service and schedule no alarm, and shows a
        // dialog instead.
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, false);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Two seconds of looper time lets delayed work posted by the menu run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's button both dismisses it and starts the overlay settings page for this
        // package, as the following checks show.
        dialog.findViewById(R.id.btn_got_it).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    // ---- the lock tab ----

    @Test
    public void lockTabListsTheAppsBySectionAndATapLocksOrUnlocksOne() {
        // The four packages fall into four sections: Notes, locked below; the settings app under
        // advance; one under suggested; Maps under installed.
        LockScreens.install("com.android.settings", "Settings");
        LockScreens.install("com.whatsapp", "WhatsApp");
        LockScreens.install("org.example.maps", "Maps");
        LockScreens.install(NOTES, "Notes");
        // Locking Notes before the menu opens means the list load reads it from preferences as
        // locked.
        new AppSharedPreferen().addToLockedApps(app, NOTES);
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, true);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();

        // The loading layout is GONE, so the load finished within idle(), which the inline
        // AsyncTask executor makes possible.
        assertEquals(View.GONE, menu.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(Arrays.asList("Notes"), labels(menu, R.id.list_locked_app));
        assertEquals(Arrays.asList("Settings"), labels(menu, R.id.list_advance_app));
        assertEquals(Arrays.asList("WhatsApp"), labels(menu, R.id.list_suggested_apps));
        assertEquals(Arrays.asList("Maps"), labels(menu, R.id.list_installed));

        // lock Maps
        View maps = row(menu, R.id.list_installed, "Maps");
        // Service starts and stops queued while the menu opened are discarded, so
        // assertServiceRestarted sees only those the tap causes.
        drainServiceCalls();
        maps.performClick();
        // Locked packages come back in the order they were added: Notes first, then Maps.
        assertEquals(Arrays.asList(NOTES, "org.example.maps"), new AppSharedPreferen().getLockedApps(app));
        assertEquals(R.drawable.ic_locked, iconRes(maps));
        // Each lock or unlock change stops AppCheckServices and then starts it again.
        assertServiceRestarted();

        // unlock Notes
        View notes = row(menu, R.id.list_locked_app, "Notes");
        notes.performClick();
        assertEquals(Arrays.asList("org.example.maps"), new AppSharedPreferen().getLockedApps(app));
        assertEquals(R.drawable.ic_unlocked, iconRes(notes));
        assertServiceRestarted();

        // the advanced-protection banner lists the settings app there to lock it
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_adv_protect).getVisibility());
        // The banner opens PrivacyProtectionActivity, whose own list shows only the settings app;
        // tapping it appends that package after Maps.
        menu.findViewById(R.id.layout_adv_protect).performClick();
        Intent advanced = shadowOf(menu).getNextStartedActivity();
        assertEquals(PrivacyProtectionActivity.class.getName(), advanced.getComponent().getClassName());
        PrivacyProtectionActivity protection = Robolectric.buildActivity(PrivacyProtectionActivity.class, advanced).setup().get();
        idle();
        assertEquals(Arrays.asList("Settings"), labels(protection, R.id.list_advance_app));
        row(protection, R.id.list_advance_app, "Settings").performClick();
        assertEquals(Arrays.asList("org.example.maps", "com.android.settings"), new AppSharedPreferen().getLockedApps(app));
    }

    @Test
    public void lockTabBannersOpenTheSettingsPagesOfTheMissingPermissions() {
        // With usage access on and overlay access off, only the overlay banner shows and the other
        // two stay GONE.
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, false);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, menu.findViewById(R.id.layout_usage_permit).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_adv_protect).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_overlay_permission).getVisibility());
        menu.findViewById(R.id.layout_overlay_permission).performClick();
        Intent overlay = shadowOf(menu).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());

        // usage access missing: its banner comes first, the overlay one waits
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, false);
        // Tapping the lock tab again rebuilds it, so the banners are chosen from the permissions
        // as they are now.
        menu.findViewById(R.id.navigation_lock).performClick();
        idle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_usage_permit).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_overlay_permission).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_adv_protect).getVisibility());
        menu.findViewById(R.id.layout_usage_permit).performClick();
        // Unlike the overlay page, the usage-access page is started for a result, so it is read
        // with getNextStartedActivityForResult.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void appUnlockedFromTheLockScreenIsListedAgainWhenTheAppIsReopened() throws Exception {
        LockScreens.install(NOTES, "Notes");
        setPin("1234");
        // Marks the password as set and stores the first security question, so setup counts as
        // done when the app is opened again below.
        app.getSharedPreferences(AppSharedPreferen.PREF_PASSWORD, Context.MODE_PRIVATE).edit()
                .putString(AppSharedPreferen.KEY_PASSWORD_SET, "yes")
                .putString(AppSharedPreferen.KEY_SECURITY_QUESTION, Utility.securityQuestions[0]).commit();
        new AppSharedPreferen().addToLockedApps(app, NOTES);
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, true);
        Robolectric.buildActivity(MenuActivity.class).setup();
        idle();

        // over Notes, the lock's menu removes its lock after the PIN
        ServiceController<AppCheckServices> service = startLockService();
        comeToFront(NOTES);
        // One poll with Notes in front and locked returns the lock dialog.
        Dialog lock = tick(service.get());
        lock.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // menu_lock asks for the PIN on the second keypad, keyboardview2; the right PIN there
        // closes the dialog and removes Notes from the locked list.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_lock));
        typePin((KeyboardView) lock.findViewById(R.id.keyboardview2), "1234");
        assertFalse(lock.isShowing());
        assertEquals(Arrays.asList(), new AppSharedPreferen().getLockedApps(app));
        // Destroying the controller ends the service before the app is reopened.
        service.destroy();

        // the user opens the app again: its unlock screen reloads the app list, then the menu
        Robolectric.buildActivity(com.pelridex.applock.Activity.PasswordSetActivity.class).setup();
        // One second of looper time lets the unlock screen's delayed steps run before the menu is
        // built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        // Notes is now listed under installed with the unlocked icon, and no longer in the locked
        // section.
        assertEquals(Arrays.asList("Notes"), labels(menu, R.id.list_installed));
        assertEquals(R.drawable.ic_unlocked, iconRes(row(menu, R.id.list_installed, "Notes")));
    }

    // ---- the lock over a protected app ----

    @Test
    public void lockedAppInFrontGetsThePinLockAndTheRightPinLetsItThrough() throws Exception {
        LockScreens.install(NOTES, "Notes");
        setPin("1234");
        new AppSharedPreferen().addToLockedApps(app, NOTES);
        ServiceController<AppCheckServices> service = startLockService();

        // another app in front: no lock
        comeToFront("org.example.maps");
        // tick returns the latest dialog, which is null when none has been shown yet in this test,
        // hence the null-or-hidden check.
        Dialog lock = tick(service.get());
        assertTrue(lock == null || !lock.isShowing());

        comeToFront(NOTES);
        lock = tick(service.get());
        assertTrue(lock.isShowing());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_pin).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.layout_pattern).getVisibility());
        // The dialog shows the locked app's icon, here the green ColorDrawable that install gives
        // it.
        assertNotNull(((ImageView) lock.findViewById(R.id.img_app_icon)).getDrawable());

        typePin((KeyboardView) lock.findViewById(R.id.keyboardview), "1234");
        assertFalse(lock.isShowing());
        // Another poll with Notes still in front must not bring the lock back.
        tick(service.get());
        assertFalse("the unlocked app stays open", lock.isShowing());

        // leaving the app and coming back locks it again
        comeToFront("org.example.maps");
        tick(service.get());
        comeToFront(NOTES);
        tick(service.get());
        assertTrue(lock.isShowing());
        service.destroy();
    }

    @Test
    public void wrongPinMarksTheDotsWrongClearsThemAndCountsTowardTheSelfie() throws Exception {
        setPin("1234");
        // With intruder capture on, each wrong PIN is counted in wrongAttempts.
        app.getSharedPreferences(AppSharedPreferen.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(AppSharedPreferen.INTRUDER_CAPTURE, true).commit();
        new AppSharedPreferen().addToLockedApps(app, NOTES);
        ServiceController<AppCheckServices> service = startLockService();
        comeToFront(NOTES);
        Dialog lock = tick(service.get());

        // 1243 has the right digits in the wrong order: after the fourth digit the entry field is
        // cleared and all four dot images take the wrong-PIN drawable.
        typePin((KeyboardView) lock.findViewById(R.id.keyboardview), "1243");
        assertTrue(lock.isShowing());
        assertEquals("", ((EditText) lock.findViewById(R.id.EdtPinSet)).getText().toString());
        for (int dot : new int[]{R.id.img_one, R.id.img_two, R.id.img_three, R.id.img_four}) {
            assertEquals(R.drawable.ic_pin_wrong, shadowOf(((ImageView) lock.findViewById(dot)).getDrawable()).getCreatedFromResId());
        }
        // wrongAttempts is private, so reflection reads it; one wrong PIN makes it 1, and the
        // right PIN sets it back to 0.
        Field attempts = AppCheckServices.class.getDeclaredField("wrongAttempts");
        attempts.setAccessible(true);
        assertEquals(1, attempts.getInt(service.get()));

        typePin((KeyboardView) lock.findViewById(R.id.keyboardview), "1234");
        assertFalse(lock.isShowing());
        assertEquals(0, attempts.getInt(service.get()));
        service.destroy();
    }

    @Test
    public void patternLockOpensOnTheRightPatternAndItsBackAndMenuLeadOut() throws Exception {
        // The pattern is stored as the string of dot numbers 1235 with the PIN flag off, so the
        // dialog opens on the pattern layout.
        app.getSharedPreferences(AppSharedPreferen.PASSWORD_PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSharedPreferen.PATTERN_PASSWORD, "1235").putBoolean(AppSharedPreferen.IS_PIN_LOCK, false).commit();
        new AppSharedPreferen().addToLockedApps(app, NOTES);
        ServiceController<AppCheckServices> service = startLockService();
        comeToFront(NOTES);
        Dialog lock = tick(service.get());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_pattern).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.layout_pin).getVisibility());

        // Back sends the user home; the lock stays over the app
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back starts the home intent, MAIN with CATEGORY_HOME, instead of closing the dialog.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isShowing());

        // the menu offers forgot password and settings
        lock.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener items = shadowOf(popup).getOnMenuItemClickListener();
        items.onMenuItemClick(popup.getMenu().findItem(R.id.menu_password));
        assertEquals("com.pelridex.applock.Activity.ForgotPasswordActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        items.onMenuItemClick(popup.getMenu().findItem(R.id.menu_settings));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelridex.applock.Activity.PasswordSetActivity", settings.getComponent().getClassName());
        // The extra is read under its key exactly as spelled, and its value is the string "2", not
        // an int.
        assertEquals("2", settings.getStringExtra("FragmentPoisition"));

        Lock9View pattern = lock.findViewById(R.id.lock_9_view);
        // Three dots are rejected as too short; 1-2-3-6 has four dots but is wrong; 1-2-3-5
        // matches the stored 1235 and closes the lock.
        drawPattern(pattern, 1, 2, 4);
        assertTrue("too short", lock.isShowing());
        drawPattern(pattern, 1, 2, 3, 6);
        assertTrue("wrong pattern", lock.isShowing());
        drawPattern(pattern, 1, 2, 3, 5);
        assertFalse(lock.isShowing());
        service.destroy();
    }

    @Test
    public void alarmStartsTheScreenWatcherWhichStopsAndStartsTheLockService() throws Exception {
        // the alarm the main screen sets
        android.app.PendingIntent.getBroadcast(app, 999, new Intent(app, AlarmReceiver.class), 0).send();
        idle();
        assertEquals(ScreenStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The shadow only records start requests, so the watcher is created and started here for
        // its screen broadcast handling to exist.
        ServiceController<ScreenStateService> watcher = Robolectric.buildService(ScreenStateService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off stops AppCheckServices, and screen on starts it again.
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After destroy, screen off no longer stops the lock service, so the watcher's handling
        // ends with it.
        watcher.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStoppedService());
    }

    // ---- helpers ----

    private void allow(String op, boolean allowed) {
        // MODE_ERRORED stands for refused; the mode is set for this process's uid and this app's
        // package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static Fragment shownTab(MenuActivity menu) {
        // The tab shown is whichever fragment sits in the R.id.content container.
        return menu.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Reads app_name from each child row; only rows the RecyclerView has laid out count, so an
     * empty or unlaid list gives an empty result.
     */
    private static java.util.List<String> labels(android.app.Activity activity, int list) {
        RecyclerView recycler = activity.findViewById(list);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            labels.add(((TextView) recycler.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return labels;
    }

    /**
     * Returns the first laid-out row whose name matches; otherwise throws an AssertionError naming
     * the label.
     */
    private static View row(android.app.Activity activity, int list, String label) {
        RecyclerView recycler = activity.findViewById(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    private static int iconRes(View row) {
        // getCreatedFromResId gives the resource the lock icon was loaded from, so tests compare
        // it with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.app_lock)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each get call removes one recorded intent, so the empty loops run until both queues are
     * empty.
     */
    private void drainServiceCalls() {
        while (shadowOf(app).getNextStartedService() != null) { }
        while (shadowOf(app).getNextStoppedService() != null) { }
    }

    /**
     * Expects a stop and then a start of AppCheckServices as the next recorded intents of each
     * kind.
     */
    private void assertServiceRestarted() {
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void setPin(String pin) {
        // Stores the PIN as a plain string with the PIN flag on, in the preferences the lock
        // dialog reads.
        app.getSharedPreferences(AppSharedPreferen.PASSWORD_PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSharedPreferen.PIN_PASSWORD, pin).putBoolean(AppSharedPreferen.IS_PIN_LOCK, true).commit();
    }

    /** The service as MenuActivity starts it, with its polling Timer stopped: tick() polls instead. */
    private static ServiceController<AppCheckServices> startLockService() {
        // The controller is returned so tests reach the service with get() and end it with
        // destroy().
        return new LockServiceDriver().controller;
    }

    /** One poll of the service's timer task, then the main looper runs what it posted. */
    private static Dialog tick(AppCheckServices service) throws Exception {
        // checkTask is the TimerTask the service's timer would run; calling run() on the test
        // thread does one poll.
        Field task = AppCheckServices.class.getDeclaredField("checkTask");
        task.setAccessible(true);
        ((TimerTask) task.get(service)).run();
        idle();
        // Returns the latest dialog of any kind, which may be one from an earlier poll or null if
        // none was ever shown.
        return ShadowDialog.getLatestDialog();
    }

    /** A usage event as Android posts it when an app's activity comes to the front. */
    private void comeToFront(String packageName) {
        // the service asks for the events around the wall clock; keep them in order
        lastEventTime = Math.max(System.currentTimeMillis(), lastEventTime + 1);
        // Two calls in the same millisecond t get timestamps t and t+1; the event is
        // ACTIVITY_RESUMED and names the package's Main class.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(packageName + ".Main").setTimeStamp(lastEventTime)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
    }

    // ---- the permission watchers and answers of the main screen ----

    @Test
    public void lockTabWithoutUsageAccessReopensTheMenuOnceOnTheGrantAndNotOnceLeft() {
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, false);
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, true);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        // Granting usage access while the lock tab waits reopens the menu; opened() takes that
        // start, and nothingOpened confirms there is no second.
        assertEquals(MenuActivity.class.getName(), LockScreens.opened().getComponent().getClassName());
        assertTrue(LockScreens.nothingOpened());

        // a lock tab left for another tab before the grant: the grant reaches nothing of it
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, false);
        menu.findViewById(R.id.navigation_lock).performClick();
        idle();
        // Leaving for the themes tab before the grant, so no reopen is expected.
        menu.findViewById(R.id.navigation_themes).performClick();
        idle();
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, true);
        assertTrue(LockScreens.nothingOpened());
    }

    @Test
    public void aMainScreenRecreatedBeforeOverlayAccessIsGivenReopensOnce() {
        allow(AppOpsManager.OPSTR_GET_USAGE_STATS, false); // the lock tab then waits for usage access only
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, false);
        // recreate() replaces the first menu with a new one, so a second opened screen would come
        // from the old instance still reacting.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().recreate().get();
        idle();
        menu.findViewById(R.id.navigation_themes).performClick(); // the lock tab's own watcher goes with it
        idle();
        // Granting overlay access now must reopen the menu exactly once.
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, true);
        assertEquals(MenuActivity.class.getName(), LockScreens.opened().getComponent().getClassName());
        assertTrue(LockScreens.nothingOpened());
    }

    @Test
    public void anInterruptedCameraRequestShowsNothing() {
        allow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, true);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        // Request code 101 with empty permission and result arrays, which Android delivers when a
        // request is interrupted; no dialog may appear.
        menu.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
