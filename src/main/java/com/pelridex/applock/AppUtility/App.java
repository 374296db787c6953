package com.pelridex.applock.AppUtility;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;
import com.pelridex.applock.Notification.NotifiOpenedHandler;
import com.pelridex.applock.Notification.NotifiReceivedHandler;

/**
 * The application: keeps its context for the push handlers, sets up the push service with them
 * and loads the installed apps that the screens list.
 */
public class App extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotifiOpenedHandler())
                .setNotificationReceivedHandler(new NotifiReceivedHandler())
                .init();
        Utility.allApps = AppSharedPreferen.getAppList(this);
    }
}
