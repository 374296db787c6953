/*
 * Robolectric tests of the first run, later unlocks, a forgotten password and the usage-access
 * prompt, each driven from real screens. The first run goes from PasswordSetActivity through
 * ProtectAppAskActivity and SecurityQuestionActivity to MenuActivity. Saved state is read back
 * from SharedPreferences, and the lock service's overlay is checked for the apps that were ticked.
 * AsyncTasks run inline for the whole test so each tap's work is done before the next check.
 */
package com.pelridex.applock;

import static com.pelridex.applock.LockScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelridex.applock.Activity.ChangePasswordActivity;
import com.pelridex.applock.Activity.ForgotPasswordActivity;
import com.pelridex.applock.Activity.MenuActivity;
import com.pelridex.applock.Activity.PasswordSetActivity;
import com.pelridex.applock.Activity.ProtectAppAskActivity;
import com.pelridex.applock.Activity.SecurityQuestionActivity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Fragment.SettingsFragment;
import com.pelridex.applock.Model.Lock9View;
import com.pelridex.applock.Service.AppCheckServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The first-run setup, unlocking the app on later launches, and a forgotten password,
 * each driven through the real screens from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupUnlockForgotTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installAppsAndGrantUsageAccess();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * This is the preferences file that holds KEY_PIN and KEY_PATTERN; the tests read it with an
     * empty default, so "" means nothing was saved.
     */
    private static SharedPreferences prefs() {
        return context().getSharedPreferences(AppSharedPreferen.PREF_PASSWORD, Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunSetsAPinProtectsTheTickedAppsAndSavesTheQuestion() throws Exception {
        Activity setup = launch(launcherIntent());
        // A first launch shows the pattern grid, and btn_view switches to the keypad and hides the
        // grid.
        assertTrue(shown(setup, R.id.lock_9_view));
        click(setup, R.id.btn_view);
        assertTrue(shown(setup, R.id.keyboardview));
        assertFalse(shown(setup, R.id.lock_9_view));
        enterPinTwice(setup, "1234", "1234");
        // The PIN is saved as the typed digits.
        assertEquals("1234", prefs().getString(AppSharedPreferen.KEY_PIN, ""));

        // three sections; the advance and suggested apps come ticked, the user ticks Bank
        Activity protect = follow();
        assertTrue(protect instanceof ProtectAppAskActivity);
        // One advance app and one suggested app come ticked, and the two installed apps start
        // unticked with Bank first.
        assertEquals(1, ((RecyclerView) protect.findViewById(R.id.list_advance_app)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) protect.findViewById(R.id.list_suggested_apps)).getAdapter().getItemCount());
        RecyclerView installed = protect.findViewById(R.id.list_installed);
        assertEquals(2, installed.getAdapter().getItemCount());
        assertEquals("Bank", ((TextView) installed.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        installed.getChildAt(0).performClick();
        // Idling lets the tick reach the button label: 1 advance app, 1 suggested app and Bank
        // make "Protect (3)".
        idle();
        assertEquals("Protect (3)", text(protect, R.id.btn_protect));
        click(protect, R.id.btn_protect);

        Activity question = follow();
        assertTrue(question instanceof SecurityQuestionActivity);
        click(question, R.id.edt_question);
        RadioGroup questions = ShadowDialog.getLatestDialog().findViewById(R.id.radio_gp);
        // Picking child 2 puts securityQuestions[2] into the question field once the looper has
        // run.
        questions.getChildAt(2).performClick();
        idle();
        assertEquals(Utility.securityQuestions[2], text(question, R.id.edt_question));
        type(question, R.id.edtAnswer, "Paris");
        click(question, R.id.btnDone);
        assertTrue(follow() instanceof MenuActivity);

        // the lock service locks what was ticked, and only that
        AppCheckServices service = lockService();
        // Exactly the two preticked packages and the bank are locked, in this order.
        assertEquals(Arrays.asList("com.android.settings", "com.whatsapp", "org.example.bank"),
                new AppSharedPreferen().getLockedApps(context()));
        Dialog lock = openLockedApp(service, "org.example.bank");
        // org.example.notes was not ticked, so opening it brings no overlay (null).
        assertNull(openLockedApp(service, "org.example.notes"));
        typePin((KeyboardView) lock.findViewById(R.id.keyboardview), "1234");
        assertFalse(lock.isShowing());
    }

    @Test
    public void firstRunRefusesAShortPatternAndADifferentSecondOne() throws Exception {
        Activity setup = launch(launcherIntent());
        // Three dots are refused; the shortest pattern accepted is four dots.
        drawPattern(setup, 1, 2, 3);
        assertEquals("Please connect at least 4 dots", text(setup, R.id.txt));
        drawPattern(setup, 1, 2, 3, 6);
        // A valid first stroke, 1-2-3-6, followed by a different one, 1-4-7-8, is refused, and
        // nothing is saved or opened.
        drawPattern(setup, 1, 4, 7, 8);
        assertEquals("Patterns do not match,try again", text(setup, R.id.txt));
        assertTrue(nothingOpened());
        assertEquals("", prefs().getString(AppSharedPreferen.KEY_PATTERN, ""));

        // Advancing the main looper 1.5 s runs the work delayed after the mismatch. The single
        // 1-2-3-6 stroke that follows then saves "1236", so a mismatch keeps the first pattern to
        // be confirmed rather than starting over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        drawPattern(setup, 1, 2, 3, 6);
        assertEquals("1236", prefs().getString(AppSharedPreferen.KEY_PATTERN, ""));
        assertTrue(follow() instanceof ProtectAppAskActivity);
    }

    @Test
    public void firstRunRefusesADifferentSecondPin() throws Exception {
        Activity setup = launch(launcherIntent());
        click(setup, R.id.btn_view);
        // 1234 followed by 4321 is refused, and the PIN key stays empty.
        enterPinTwice(setup, "1234", "4321");
        assertTrue(nothingOpened());
        assertEquals("", prefs().getString(AppSharedPreferen.KEY_PIN, ""));
    }

    @Test
    public void securityQuestionRefusesAnEmptyAnswer() throws Exception {
        // The question screen is started on its own, without the setup before it.
        Activity question = launch(new Intent(context(), SecurityQuestionActivity.class));
        click(question, R.id.btnDone);
        assertEquals("Answer can not blank.", ShadowToast.getTextOfLatestToast());
        assertTrue(nothingOpened());
        // Nothing was saved under SECURITY_QUESTION, so its default "" comes back.
        assertEquals("", context().getSharedPreferences(AppSharedPreferen.SECURITY_PREFS, Context.MODE_PRIVATE)
                .getString(AppSharedPreferen.SECURITY_QUESTION, ""));
    }

    @Test
    public void laterLaunchesOpenTheMenuOnlyForTheSetPin() throws Exception {
        firstRunWithPin("1234");
        Activity unlock = launch(launcherIntent());
        // With only a PIN set, the keypad shows and the pattern/PIN toggle is hidden.
        assertTrue(shown(unlock, R.id.keyboardview));
        assertFalse(shown(unlock, R.id.btn_change_view));
        // A wrong PIN opens nothing and clears the field for the next try.
        typePin(unlock, "1111");
        assertTrue(nothingOpened());
        assertEquals("", text(unlock, R.id.EdtPinSet));
        typePin(unlock, "1234");
        assertTrue(follow() instanceof MenuActivity);
        // The unlock screen finishes, so it does not stay under the menu.
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void withBothSetTheToggleSwitchesAndThePatternOpensTheAskedTab() throws Exception {
        firstRunWithPin("1234");
        // a pattern set later from the settings tab
        Intent change = new Intent(context(), ChangePasswordActivity.class).putExtra("From", "PATTERN").putExtra("IsLogin", "true");
        Activity changer = launch(change);
        drawPattern(changer, 1, 5, 9, 6);
        drawPattern(changer, 1, 5, 9, 6);

        // the lock overlay's settings entry
        Activity unlock = launch(new Intent(launcherIntent()).putExtra("FragmentPoisition", "2"));
        // With both locks set the grid shows first, and btn_change_view swaps to the keypad and
        // back.
        assertTrue(shown(unlock, R.id.lock_9_view));
        click(unlock, R.id.btn_change_view);
        assertTrue(shown(unlock, R.id.keyboardview));
        assertFalse(shown(unlock, R.id.lock_9_view));
        click(unlock, R.id.btn_change_view);
        assertTrue(shown(unlock, R.id.lock_9_view));
        // The wrong pattern 1-2-3-6 opens nothing; 1-5-9-6 opens the menu on the settings tab.
        drawPattern(unlock, 1, 2, 3, 6);
        assertTrue(nothingOpened());
        drawPattern(unlock, 1, 5, 9, 6);
        MenuActivity menu = (MenuActivity) follow();
        Fragment tab = menu.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(tab instanceof SettingsFragment);
    }

    @Test
    public void forgotLinkResetsThePinAfterTheRightAnswerInAnyCase() throws Exception {
        firstRunWithPin("1234");
        Activity unlock = launch(launcherIntent());
        click(unlock, R.id.txt_forgot_pwd);
        Activity forgot = follow();
        // The forgot screen shows the saved question, index 0 here.
        assertEquals(Utility.securityQuestions[0], text(forgot, R.id.edt_question));
        click(forgot, R.id.btnDone);
        // This screen's empty-answer toast text differs from the one on the question screen.
        assertEquals("Can not blank", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edtAnswer, "Max");
        click(forgot, R.id.btnDone);
        assertEquals("Answer is wrong, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(nothingOpened());

        // The saved answer in upper case is accepted, so the comparison ignores case.
        type(forgot, R.id.edtAnswer, ANSWER.toUpperCase());
        click(forgot, R.id.btnDone);
        Activity change = follow();
        assertTrue(change instanceof ChangePasswordActivity);
        // The keypad shows because a PIN is the lock in use.
        assertTrue(shown(change, R.id.keyboardview));
        enterPinTwice(change, "4321", "4321");

        // After the reset, PasswordSetActivity opens again and takes the new PIN.
        Activity again = follow();
        assertTrue(again instanceof PasswordSetActivity);
        typePin(again, "4321");
        assertTrue(follow() instanceof MenuActivity);
    }

    @Test
    public void forgotFromTheLockOverlayResetsTheLockInUse() throws Exception {
        firstRunWithPin("1234");
        // The overlay's password entry opens ForgotPasswordActivity directly, and "rex" is
        // accepted as the saved answer.
        chooseFromLockMenu(openLockedApp(lockService(), "com.whatsapp"), R.id.menu_password);
        Activity forgot = follow();
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.edtAnswer, "rex");
        click(forgot, R.id.btnDone);

        Activity change = follow();
        // The PIN lock is the one reset, so the keypad shows.
        assertTrue(shown(change, R.id.keyboardview));
        enterPinTwice(change, "9876", "9876");
        // the lock service starts again and its overlay takes the new PIN
        Dialog relocked = openLockedApp(restartedLockService(), "com.whatsapp");
        typePin((KeyboardView) relocked.findViewById(R.id.keyboardview), "9876");
        assertFalse(relocked.isShowing());
    }

    @Test
    public void aStrokeCancelledMidwayLeavesNoDotsForTheNextOne() throws Exception {
        firstRunWithPattern(1, 2, 3, 6);
        Activity unlock = launch(launcherIntent());
        Lock9View dots = unlock.findViewById(R.id.lock_9_view);
        // Child 6 is the seventh dot, and the touch point is its centre in the grid's coordinates.
        View seven = dots.getChildAt(6);
        long down = SystemClock.uptimeMillis();
        float x = (seven.getLeft() + seven.getRight()) / 2f, y = (seven.getTop() + seven.getBottom()) / 2f;
        dots.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down on dot 7 followed by a cancel 10 ms later leaves a half-drawn stroke.
        dots.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_CANCEL, x, y, 0));

        // A full 1-2-3-6 still unlocks, so the cancel dropped dot 7 rather than keeping it at the
        // start of the next stroke.
        drawPattern(dots, 1, 2, 3, 6);
        assertTrue(follow() instanceof MenuActivity);
    }

    @Test
    public void withoutUsageAccessProtectGoesOnOnlyOnceItIsGivenAndOnlyOnce() throws Exception {
        AppOpsManager ops = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for usage stats on this app's own uid and package makes the app see usage
        // access as missing.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ERRORED);
        Activity setup = launch(launcherIntent());
        click(setup, R.id.btn_view);
        enterPinTwice(setup, "1234", "1234");
        Activity protect = follow();
        // Without access, Protect shows a dialog instead of moving on.
        click(protect, R.id.btn_protect);
        ShadowDialog.getLatestDialog().cancel(); // Back, then protect once more
        click(protect, R.id.btn_protect);
        // Got it opens the system's usage-access settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_got_it).performClick();
        Intent settings = opened();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());

        // Coming back cancelled while access is still missing opens nothing.
        shadowOf(protect).receiveResult(settings, Activity.RESULT_CANCELED, null); // back without access
        assertTrue(nothingOpened());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once access is allowed, SecurityQuestionActivity is the next screen to open, with no
        // further tap.
        assertEquals(SecurityQuestionActivity.class.getName(), opened().getComponent().getClassName());
        // A later RESULT_OK from settings opens nothing more, so the app goes on only once.
        shadowOf(protect).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(nothingOpened());
    }
}
