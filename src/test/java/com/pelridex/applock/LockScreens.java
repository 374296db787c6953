package com.pelridex.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.pelridex.applock.Activity.MenuActivity;
import com.pelridex.applock.Model.Lock9View;
import com.pelridex.applock.Service.AppCheckServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * What a user does on the app's screens under Robolectric: installs apps, taps the PIN keyboard,
 * strokes over the nine dots, follows the screen the app opens, meets the lock overlay.
 */
final class LockScreens {

    static final String ANSWER = "Rex";

    private LockScreens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A few launchable apps (one advance, one suggested, two others) and usage access granted. */
    static void installAppsAndGrantUsageAccess() {
        install("com.android.settings", "Settings");
        install("com.whatsapp", "WhatsApp");
        install("org.example.notes", "Notes");
        install("org.example.bank", "Bank");
        shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** An installed app with a launcher entry, as AppSharedPreferen.getAppList finds it. */
    static void install(String pkg, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = app;
        main.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.installPackage(info);
        packages.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        packages.addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(new ComponentName(pkg, main.name), launcher);
    }

    /** What the launcher starts. */
    static Intent launcherIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** Starts the activity the intent names, and lays it out. */
    static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen of the app opened (by a screen or the lock service); system permission asks are passed over. */
    private static Intent nextOpened() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.peekNextStartedActivity() != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(app.peekNextStartedActivity().getAction())) {
            app.getNextStartedActivity();
        }
        return app.peekNextStartedActivity();
    }

    /** The next screen the app opened, not yet looked at; it is not started. */
    static Intent opened() {
        Intent next = nextOpened();
        if (next == null) {
            throw new AssertionError("no screen was opened");
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the app opened, as Android would. */
    static Activity follow() throws Exception {
        return launch(opened());
    }

    /** True when nothing was opened since the last look. */
    static boolean nothingOpened() {
        return nextOpened() == null;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    /** Taps the digits on the keyboard view (Android key codes 8..16 for 1..9, 7 for 0). */
    static void typePin(KeyboardView keyboard, String digits) {
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        for (char digit : digits.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (digit - '0');
            keys.onPress(code);
            keys.onKey(code, new int[]{code});
            keys.onRelease(code);
            idle();
        }
    }

    static void typePin(Activity screen, String digits) {
        typePin((KeyboardView) screen.findViewById(R.id.keyboardview), digits);
    }

    /** Types a PIN, presses Next and types it again, as the set and change screens ask. */
    static void enterPinTwice(Activity screen, String first, String second) throws Exception {
        typePin(screen, first);
        click(screen, R.id.btn_next);
        typePin(screen, second);
    }

    /** One stroke over the laid-out dots (1..9 row by row), ending with the finger lifted. */
    static void drawPattern(Lock9View view, int... dots) {
        long down = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            View dot = view.getChildAt(dots[i] - 1);
            x = (dot.getLeft() + dot.getRight()) / 2f;
            y = (dot.getTop() + dot.getBottom()) / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * dots.length, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void drawPattern(Activity screen, int... dots) {
        drawPattern((Lock9View) screen.findViewById(R.id.lock_9_view), dots);
    }

    /** The first run with a PIN: the toggle to PIN, the PIN twice, then {@link #protectAndAnswer}. */
    static MenuActivity firstRunWithPin(String pin) throws Exception {
        Activity setup = launch(launcherIntent());
        click(setup, R.id.btn_view);
        enterPinTwice(setup, pin, pin);
        return protectAndAnswer();
    }

    /** The first run with a pattern drawn twice, then {@link #protectAndAnswer}. */
    static MenuActivity firstRunWithPattern(int... dots) throws Exception {
        Activity setup = launch(launcherIntent());
        drawPattern(setup, dots);
        drawPattern(setup, dots);
        return protectAndAnswer();
    }

    /** Protect with the apps preselected, keep the first question, answer it, land on the menu. */
    static MenuActivity protectAndAnswer() throws Exception {
        Activity protect = follow();
        click(protect, R.id.btn_protect);
        Activity question = follow();
        type(question, R.id.edtAnswer, ANSWER);
        click(question, R.id.btnDone);
        return (MenuActivity) follow();
    }

    /** The lock service as the menu starts it; tests do its timer's work. */
    static AppCheckServices lockService() {
        return new LockServiceDriver().service;
    }

    /** Picks an entry of the lock overlay's menu. */
    static void chooseFromLockMenu(Dialog lock, int item) {
        lock.findViewById(R.id.menu).performClick();
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    /** The lock service as Android runs it again after the app stopped and started it. */
    static AppCheckServices restartedLockService() {
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        if (stopped == null || !AppCheckServices.class.getName().equals(stopped.getComponent().getClassName())) {
            throw new AssertionError("the lock service was not stopped to start again");
        }
        return lockService();
    }

    /** What the service's timer does when the app comes to the front: finds it locked, shows the lock. */
    static Dialog openLockedApp(AppCheckServices service, String pkg) throws Exception {
        UsageStatsManager usage = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        if (!service.isTargetAppForeground()) {
            return null;
        }
        assertEquals(pkg, AppCheckServices.currentPackage);
        Method show = AppCheckServices.class.getDeclaredMethod("showLockForPackage");
        show.setAccessible(true);
        show.invoke(service);
        idle();
        return ShadowDialog.getLatestDialog();
    }
}
