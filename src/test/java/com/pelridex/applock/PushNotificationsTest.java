/*
 * Robolectric tests that call the push entry points and read their effects back from the
 * application's shadows: the started activity, the latest toast, the notification manager and the
 * log. Opening a push is checked three ways: with a JSON payload, with nothing, and with an action
 * id. Displaying a push goes through a real start of OneSinNotifiService with title, body and data
 * extras.
 */
package com.pelridex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.onesignal.Pushes;
import com.pelridex.applock.Activity.PasswordSetActivity;
import com.pelridex.applock.Notification.OneSinNotifiService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Pushes reach the handlers App set up, and a displayed push gets the app's look. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    private Application app;

    @Before
    public void setUp() {
        // Fetched before each test so the shadow queries read the application of the current test.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void openingAPushWithDataOpensTheStartScreenInANewTask() throws Exception {
        // The payload carries the key "applock"; the test expects PasswordSetActivity as the next
        // started activity.
        Pushes.open(new JSONObject().put("applock", "MainActivity"), null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordSetActivity.class.getName(), started.getComponent().getClassName());
        // The bit is needed because the start comes from the application context and not from an
        // activity, which Android refuses without a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openingAPushWithoutDataOpensNothing() {
        // With null data and a null action, the queue of started activities must stay empty.
        Pushes.open(null, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theActionButtonsShowTheirToasts() {
        // The toast text is the action id followed by " Button was pressed"; the latest toast is
        // read after each call, so the second check sees only the second toast.
        Pushes.open(null, "ActionOne");
        assertEquals("ActionOne Button was pressed", ShadowToast.getTextOfLatestToast());
        Pushes.open(null, "ActionTwo");
        assertEquals("ActionTwo Button was pressed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDisplayedPushGetsTheLauncherIconAndColourAndIsShownOnce() {
        Intent push = new Intent(app, OneSinNotifiService.class)
                .putExtra("title", "New themes")
                .putExtra("body", "Ten new PIN themes")
                .putExtra("data", "{\"customkey\":\"themes\"}");
        // Creating the service and then calling startCommand with flags 0 and start id 1 runs
        // onStartCommand the way a system start would.
        Robolectric.buildService(OneSinNotifiService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size()); // handled: the service shows no copy of its own
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New themes", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The colour is compared as an exact ARGB int.
        assertEquals(0xFF0000FF, shown.color);
        // sameAs compares the pixels of the shown large icon with the decoded round launcher
        // mipmap.
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher_round)
                .sameAs(shown.getLargeIcon().getBitmap()));
        // the received handler App set up saw the push
        assertTrue(ShadowLog.getLogsForTag("OneSignalExample").stream()
                .anyMatch(log -> log.type == Log.INFO && log.msg.equals("customkey set with value: themes")));
    }
}
