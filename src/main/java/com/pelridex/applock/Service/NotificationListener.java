/*
 * When notification lock is on, takes each clearable, non-ongoing notification from a package in
 * the locked list and removes it from the shade. It records the title, text and app icon in
 * Utility.notificationList and posts its own replacement notification. The lock switch is read
 * from shared preferences on every post, so toggling it takes effect without rebinding the
 * listener. The replacement reuses the original content intent, so tapping it leads where the
 * original would have. onNotificationRemoved does nothing.
 */
package com.pelridex.applock.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.NotiModel;
import com.pelridex.applock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class NotificationListener extends NotificationListenerService {
    AppSharedPreferen prefs;
    ArrayList<String> lockedPackages;
    SharedPreferences sharedPrefs;
    Map<String, Double> notifiedCounts = new HashMap<String, Double>();

    /**
     * Refreshed from preferences at the start of every onNotificationPosted; it reads false when
     * the key is absent.
     */
    private boolean enabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("xxxxxxxxxxxxxxxxxx", "onCreate");
        prefs = new AppSharedPreferen();
        lockedPackages = prefs.getNotificationLockedApps(getApplicationContext());
    }

    @Override
    public void onNotificationPosted(
            StatusBarNotification sbn) {
        sharedPrefs = getSharedPreferences(
                AppSharedPreferen.PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs != null)
            enabled = sharedPrefs.getBoolean(AppSharedPreferen.KEY_NOTIFICATION_LOCK,
                    false);

        if (enabled) {
            // The chosen apps are reread too: the system keeps this service bound, so onCreate runs once.
            lockedPackages = prefs.getNotificationLockedApps(getApplicationContext());
            String packname = sbn.getPackageName();
            // Only notifications that the user could swipe away and that are not marked ongoing
            // are hidden.
            if (sbn.isClearable()) {
                if (!sbn.isOngoing()) {
                    // Every index whose package matches acts, so a package listed twice is
                    // cancelled twice and gets two replacements with different ids.
                    for (int i = 0; i < lockedPackages.size(); i++) {
                        if (!TextUtils.isEmpty(packname) && packname.equals(lockedPackages.get(i))) {
                            // Cancelling by key needs Lollipop; older releases cancel by package,
                            // tag and id instead.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                                cancelNotification(sbn.getPackageName(), sbn.getTag(),
                                        sbn.getId());
                            else
                                cancelNotification(sbn.getKey());
                            Notification notification = sbn.getNotification();
                            // What is hidden is recorded for ListNotification: title, text and the app's icon.
                            NotiModel hidden = new NotiModel();
                            hidden.title = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE, ""));
                            hidden.text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT, ""));
                            Utility.notificationList.add(hidden);
                            PackageManager pm = getApplicationContext().getPackageManager();
                            // The custom_push layout shows the launcher icon in image and, when it
                            // can be read as a bitmap, the locked app's icon in img2.
                            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_push);
                            remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher_round);
                            try {
                                Drawable appIcon = pm.getApplicationIcon(lockedPackages.get(i));
                                // An icon that is not a BitmapDrawable leaves img2 unchanged and
                                // hidden.icon unset, though the record is already in the list.
                                if (appIcon instanceof BitmapDrawable) {
                                    hidden.icon = ((BitmapDrawable) appIcon).getBitmap();
                                    remoteViews.setImageViewBitmap(R.id.img2, ((BitmapDrawable) appIcon).getBitmap());
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Fixed wording takes the place of the hidden title and text, so the
                            // original content is not shown in the shade.
                            remoteViews.setTextViewText(R.id.title, "Protected by AppLock");
                            remoteViews.setTextViewText(R.id.text, "Received new messages");
                            notification = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_status_noti)
                                    .setContent(remoteViews)
                                    .setAutoCancel(true)
                                    .setContentIntent(notification.contentIntent)
                                    .setDefaults(5)
                                    .build();
                            // Auto-cancel, lights, vibration and sound are added on top of the
                            // values the builder set.
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notification.defaults |= Notification.DEFAULT_LIGHTS;
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                            notification.defaults |= Notification.DEFAULT_SOUND;
                            NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                            // The id is the index of the matching package, so a later notification
                            // from the same locked app replaces its earlier replacement; with
                            // locked list [a, b], every hidden notification from b is posted with
                            // id 1.
                            notificationManager.notify(i, notification);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(
            StatusBarNotification sbn) {

    }
}
