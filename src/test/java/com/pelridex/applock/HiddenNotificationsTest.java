/*
 * Drives the notification-hiding feature under Robolectric: the security screen's switch and its
 * two app lists, the NotificationListener that swaps a chosen app's notification for a generic
 * one, and the screen that lists what was hidden. setUp installs two apps, gives only Chat an
 * icon, reloads Utility.allApps and empties Utility.notificationList, because both are static and
 * would carry over between tests. Notifications arrive through post, which registers each one as
 * active with the listener's shadow before calling onNotificationPosted. The tests can then check
 * whether the listener cancelled the original and what it posted in its place.
 */
package com.pelridex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelridex.applock.Activity.ListNotification;
import com.pelridex.applock.Activity.NotificationSecurity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Service.NotificationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

/** Hiding the notifications of chosen apps, and the list of what was hidden. */
@RunWith(RobolectricTestRunner.class)
public class HiddenNotificationsTest {
    /**
     * Package names installed in setUp; their labels, Chat and Mail, are what row() matches
     * against.
     */
    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";

    private Application app;
    private Bitmap chatIcon;

    @Before
    public void setUp() {
        // Runs AsyncTask background work on the calling thread, so lists loaded that way are ready
        // once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        chatIcon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        LockScreens.install(CHAT, "Chat");
        LockScreens.install(MAIL, "Mail");
        // Only Chat gets an icon, a known bitmap that the hidden list's row is later compared
        // against with sameAs.
        shadowOf(app.getPackageManager()).setApplicationIcon(CHAT, new BitmapDrawable(app.getResources(), chatIcon));
        Utility.allApps = AppSharedPreferen.getAppList(app); // as App.onCreate does
        // The static list of hidden notifications outlives each test, so it is emptied here.
        Utility.notificationList.clear();
    }

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor so the override does not leak into other tests.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void switchTurnsTheFeatureOnAndOffAndTapsMoveAppsBetweenTheLists() {
        grantNotificationAccess();
        NotificationSecurity screen = open();
        RecyclerView hidden = screen.findViewById(R.id.list_locked);
        RecyclerView others = screen.findViewById(R.id.list_suggested);
        // With the feature off, the app lists stay hidden and both installed apps start in the
        // suggested list.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_lock_apps).getVisibility());
        assertEquals(2, others.getAdapter().getItemCount());

        // Access was granted above, so the tap turns the feature on instead of showing the dialog
        // seen in the next test.
        screen.findViewById(R.id.switch_disable).performClick();
        assertTrue(prefs().getBoolean(AppSharedPreferen.KEY_NOTIFICATION_LOCK, false));
        assertEquals(NotificationListener.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_disable).getVisibility());

        // Tapping a suggested row saves its package; the equality check would also fail if it were
        // saved twice.
        row(others, "Chat").performClick();
        assertEquals(list(CHAT), new AppSharedPreferen().getNotificationLockedApps(app));

        // opened again, Chat is in the hidden list and Mail in the others
        NotificationSecurity again = open();
        assertNotNull(row(again.findViewById(R.id.list_locked), "Chat"));
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.list_suggested)).getAdapter().getItemCount());
        // Tapping the row in the hidden list removes it again, leaving an empty saved list.
        row(again.findViewById(R.id.list_locked), "Chat").performClick();
        assertEquals(list(), new AppSharedPreferen().getNotificationLockedApps(app));

        // Turning the switch off clears the flag and stops the listener service.
        again.findViewById(R.id.switch_disable).performClick();
        assertFalse(prefs().getBoolean(AppSharedPreferen.KEY_NOTIFICATION_LOCK, true));
        assertEquals(NotificationListener.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutAccessTheSwitchStaysOffAndOneDialogOpensTheSystemPage() {
        NotificationSecurity screen = open();
        // Lets delayed main-thread work run for a second; without access, the screen has shown
        // exactly one explanation dialog by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.switch_disable).performClick();
        assertFalse(((android.widget.CompoundButton) screen.findViewById(R.id.switch_disable)).isChecked());
        assertFalse(prefs().getBoolean(AppSharedPreferen.KEY_NOTIFICATION_LOCK, false));
        // The refused tap opens a second dialog rather than turning the feature on.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_got_it).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(screen).getNextStartedActivity().getAction());
        // After the button is pressed, no dialog is left open, including the first one.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aChosenAppsNotificationIsReplacedByTheProtectedOne() {
        // The listener is created before access is granted and the feature is switched on, so the
        // test shows that it sees settings changed after it was created.
        NotificationListener listener = Robolectric.setupService(NotificationListener.class); // bound early
        grantNotificationAccess();
        NotificationSecurity screen = open();
        screen.findViewById(R.id.switch_disable).performClick();
        row(screen.findViewById(R.id.list_suggested), "Chat").performClick();

        StatusBarNotification chat = post(listener, CHAT, "Anna", "See you at 8");
        // The original notification is no longer active because the listener cancelled it.
        assertEquals(list(), activeKeys(listener));
        Notification replacement = onlyPosted();
        assertEquals("Protected by AppLock", text(replacement, R.id.title));
        assertEquals("Received new messages", text(replacement, R.id.text));
        // The replacement reuses the original content intent, so tapping it still leads to the
        // chat; post gives each title its own intent, so the comparison is meaningful.
        assertEquals(chat.getNotification().contentIntent, replacement.contentIntent);
    }

    @Test
    public void aNotificationFromAnAppNotChosenIsLeftAlone() {
        // The feature is turned on through the preferences directly, without the screen, and only
        // Chat is chosen.
        prefs().edit().putBoolean(AppSharedPreferen.KEY_NOTIFICATION_LOCK, true).commit();
        new AppSharedPreferen().addNotificationLockedApp(app, CHAT);
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        StatusBarNotification mail = post(listener, MAIL, "Bank", "Your statement");
        // Mail's notification stays active, nothing is posted and nothing is recorded as hidden.
        assertEquals(list(mail.getKey()), activeKeys(listener));
        assertEquals(0, shadowOf(notificationManager()).size());
        assertTrue(Utility.notificationList.isEmpty());
    }

    @Test
    public void withTheFeatureOffNothingIsReplaced() {
        // Chat is chosen but the flag is never set, so its notification passes through untouched.
        new AppSharedPreferen().addNotificationLockedApp(app, CHAT);
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        StatusBarNotification chat = post(listener, CHAT, "Anna", "See you at 8");
        assertEquals(list(chat.getKey()), activeKeys(listener));
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void hiddenNotificationsAreListedFromTheSecurityScreen() {
        grantNotificationAccess();
        prefs().edit().putBoolean(AppSharedPreferen.KEY_NOTIFICATION_LOCK, true).commit();
        new AppSharedPreferen().addNotificationLockedApp(app, CHAT);
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        // Chat's notification is hidden and recorded; Mail's is left alone and must not show up in
        // the list.
        post(listener, CHAT, "Anna", "See you at 8");
        post(listener, MAIL, "Bank", "Your statement");

        NotificationSecurity screen = open();
        // The hidden-list row starts ListNotification, and the test then builds that activity from
        // the same intent.
        screen.findViewById(R.id.layout_hidden_list).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListNotification.class.getName(), started.getComponent().getClassName());

        ActivityController<ListNotification> controller = Robolectric.buildActivity(ListNotification.class, started).setup();
        // Idling lets the list's loading work deliver its result before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListNotification list = controller.get();
        RecyclerView rows = list.findViewById(R.id.list_notification);
        // Only Chat's notification is listed, with its title, its text and the icon set in setUp.
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("Anna", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("See you at 8", ((TextView) row.findViewById(R.id.txt_msg)).getText().toString());
        assertTrue(chatIcon.sameAs(((BitmapDrawable) ((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap()));

        ArrayList<View> up = new ArrayList<>();
        // The toolbar's up button is found by its content description; clicking it finishes the
        // screen.
        list.findViewById(R.id.toolbar).findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(list.isFinishing());
    }

    // ---- helpers ----

    private void grantNotificationAccess() {
        // Marks NotificationListener as an enabled notification listener in secure settings, using
        // the flattened component name that key holds.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
    }

    private NotificationSecurity open() {
        // Builds the screen through its whole start-up, then idles the main looper so that posted
        // work such as filling the lists is done.
        NotificationSecurity screen = Robolectric.buildActivity(NotificationSecurity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Looks for a row by its app label among the rows currently laid out, and returns null if none
     * matches.
     */
    private View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The other app posts a notification; the system shows it and tells the listener. */
    private StatusBarNotification post(NotificationListener listener, String pkg, String title, String text) {
        // The request code and the intent action both come from the title, so each notification's
        // content intent is distinct and can be compared.
        Notification notification = new NotificationCompat.Builder(app)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(app, title.hashCode(), new Intent(title), PendingIntent.FLAG_IMMUTABLE))
                .build();
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        // The shadow makes the notification active under a generated key; it is looked up again so
        // the listener gets the same StatusBarNotification the system reports as active.
        String key = shadow.addActiveNotification(pkg, 1, notification);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
                return sbn;
            }
        }
        // Fails the test if the shadow does not list the notification it has just added.
        throw new AssertionError(key);
    }

    private ArrayList<String> activeKeys(NotificationListener listener) {
        ArrayList<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    private Notification onlyPosted() {
        // Also asserts that exactly one notification has been posted.
        assertEquals(1, shadowOf(notificationManager()).size());
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }

    private String text(Notification notification, int id) {
        ViewGroup parent = new FrameLayout(app);
        // Inflates the notification's content view into a throwaway parent so its text views can
        // be read by id.
        View content = notification.contentView.apply(app, parent);
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private android.content.SharedPreferences prefs() {
        // The same preferences file that holds the feature flag and the chosen apps.
        return app.getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a mutable list to compare with list results; called with no arguments, it returns an
     * empty list.
     */
    private static ArrayList<String> list(String... items) {
        ArrayList<String> list = new ArrayList<>();
        java.util.Collections.addAll(list, items);
        return list;
    }
}
