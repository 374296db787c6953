/*
 * Robolectric tests for the menu's settings tab. Each one completes a first run with one kind of
 * lock, opens MenuActivity, and starts a change screen from the settings tab. It then hands that
 * screen's result back to the menu by hand, since Robolectric does not pass results between
 * activities. Last, it proves the new secret on a fresh launcher unlock and on the lock service's
 * overlay. Each entry is expected to start its screen for result with its own request code: 11 for
 * the PIN, 12 for the pattern and 13 for the question.
 */
package com.pelridex.applock;

import static com.pelridex.applock.LockScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.widget.RadioGroup;

import com.pelridex.applock.Activity.ChangePasswordActivity;
import com.pelridex.applock.Activity.MenuActivity;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Fragment.SettingsFragment;
import com.pelridex.applock.Model.Lock9View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab of the menu changes the PIN, the pattern and the security question,
 * and the unlock screen, the lock service and the forgot-password screen then use the new ones.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so its results are in place by the
        // next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installAppsAndGrantUsageAccess();
    }

    @After
    public void tearDown() {
        // Undoes the inline executor so it does not carry into later test classes.
        ShadowPausedAsyncTask.reset();
    }

    /** Taps the settings tab. */
    private static MenuActivity settingsTab(MenuActivity menu) {
        click(menu, R.id.navigation_settings);
        return menu;
    }

    /** Taps an entry of the settings tab; returns what the tab asked the menu to start. */
    private static ShadowActivity.IntentForResult openFromSettings(MenuActivity menu, int entry) {
        // Precondition: the settings fragment fills R.id.content, or the click would reach some
        // other tab's view.
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingsFragment);
        click(menu, entry);
        // Comparing the plain started intent with the one recorded as started for result shows the
        // entry used a for-result start, which the menu needs before it can get the answer back.
        Intent opened = opened();
        ShadowActivity.IntentForResult asked = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(opened.getComponent(), asked.intent.getComponent());
        return asked;
    }

    /** The screen finished with RESULT_OK, which the menu hands to the tab. */
    private static void returnTo(MenuActivity menu, ShadowActivity.IntentForResult asked, Activity screen) {
        // The screen must be finishing with RESULT_OK, or the menu would be given a result the
        // real system would not deliver.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // receiveResult calls the menu's onActivityResult with the screen's code and data, and
        // idle then runs what that posts before the toast is read.
        shadowOf(menu).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void changingThePinMakesTheNewPinUnlockTheAppAndTheLockedApps() throws Exception {
        // Starting from a pattern makes the PIN a second lock rather than a replacement.
        MenuActivity menu = settingsTab(firstRunWithPattern(1, 2, 3, 6));
        ShadowActivity.IntentForResult asked = openFromSettings(menu, R.id.layout_change_pin);
        assertEquals(11, asked.requestCode);
        // Both extras are strings; IsLogin is the text "true", not a boolean.
        assertEquals("PIN", asked.intent.getStringExtra("From"));
        assertEquals("true", asked.intent.getStringExtra("IsLogin"));
        Activity change = launch(asked.intent);
        // The same four digits are entered and then confirmed.
        enterPinTwice(change, "2580", "2580");
        returnTo(menu, asked, change);
        assertEquals("PIN changed", ShadowToast.getTextOfLatestToast());

        // A fresh launch now has to open MenuActivity for 2580.
        Activity unlock = launch(launcherIntent());
        typePin(unlock, "2580");
        assertTrue(follow() instanceof MenuActivity);
        // The restarted lock service must read the new PIN for its overlay on com.whatsapp; a
        // dismissed dialog means it was accepted.
        Dialog lock = openLockedApp(restartedLockService(), "com.whatsapp");
        typePin((KeyboardView) lock.findViewById(R.id.keyboardview), "2580");
        assertFalse(lock.isShowing());
    }

    @Test
    public void changingThePatternMakesTheNewPatternUnlockTheAppAndTheLockedApps() throws Exception {
        // Starting from a PIN makes the pattern a second lock.
        MenuActivity menu = settingsTab(firstRunWithPin("1234"));
        ShadowActivity.IntentForResult asked = openFromSettings(menu, R.id.layout_change_pattern);
        assertEquals(12, asked.requestCode);
        assertEquals("PATTERN", asked.intent.getStringExtra("From"));
        Activity change = launch(asked.intent);
        // The first stroke sets 1-5-9-8 and the second, identical one confirms it.
        drawPattern(change, 1, 5, 9, 8);
        drawPattern(change, 1, 5, 9, 8);
        returnTo(menu, asked, change);
        assertEquals("Pattern changed", ShadowToast.getTextOfLatestToast());

        Activity unlock = launch(launcherIntent());
        drawPattern(unlock, 1, 5, 9, 8);
        assertTrue(follow() instanceof MenuActivity);
        Dialog lock = openLockedApp(restartedLockService(), "com.whatsapp");
        // The overlay has its own Lock9View, which must accept the same stroke.
        drawPattern((Lock9View) lock.findViewById(R.id.lock_9_view), 1, 5, 9, 8);
        assertFalse(lock.isShowing());
    }

    @Test
    public void changingTheQuestionMakesForgotPasswordAskTheNewOne() throws Exception {
        // reached from the lock overlay's settings entry, through the unlock screen
        firstRunWithPin("1234");
        // The overlay's settings entry leads to the unlock screen, and after the PIN the menu
        // opens straight on the settings tab, since openFromSettings asserts SettingsFragment
        // without settingsTab being called.
        chooseFromLockMenu(openLockedApp(lockService(), "com.whatsapp"), R.id.menu_settings);
        Activity unlock = follow();
        typePin(unlock, "1234");
        MenuActivity menu = (MenuActivity) follow();
        ShadowActivity.IntentForResult asked = openFromSettings(menu, R.id.layout_change_question);
        assertEquals(13, asked.requestCode);
        Activity question = launch(asked.intent);
        // Tapping the question field opens a dialog of radio buttons; child 4 chooses
        // securityQuestions[4].
        click(question, R.id.edt_question);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_gp)).getChildAt(4).performClick();
        type(question, R.id.edtAnswer, "Lincoln");
        click(question, R.id.btnDone);
        // Done opens no other screen; the question screen only finishes with a result.
        assertTrue(nothingOpened());
        returnTo(menu, asked, question);
        assertEquals("Security question changed", ShadowToast.getTextOfLatestToast());

        unlock = launch(launcherIntent());
        click(unlock, R.id.txt_forgot_pwd);
        Activity forgot = follow();
        assertEquals(Utility.securityQuestions[4], text(forgot, R.id.edt_question));
        // The answer saved at first run is now refused.
        type(forgot, R.id.edtAnswer, ANSWER);
        click(forgot, R.id.btnDone);
        assertTrue(nothingOpened());
        // "lincoln" is accepted although "Lincoln" was saved, so the check ignores case.
        type(forgot, R.id.edtAnswer, "lincoln");
        click(forgot, R.id.btnDone);
        assertTrue(follow() instanceof ChangePasswordActivity);
    }
}
