package com.pelridex.applock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;

import com.pelridex.applock.Service.AppCheckServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives AppCheckServices where its one-second timer would, so a test decides when it looks. */
final class LockServiceDriver {
    final ServiceController<AppCheckServices> controller;
    final AppCheckServices service;

    /**
     * Starts the service as startService does, then stops its polling timer from the timer's own
     * thread (so no tick is half done) and runs what an early tick posted.
     */
    LockServiceDriver() {
        controller = Robolectric.buildService(AppCheckServices.class).create().startCommand(0, 1);
        service = controller.get();
        final Timer timer = ReflectionHelpers.getField(service, "checkTimer");
        final CountDownLatch stopped = new CountDownLatch(1);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                stopped.countDown();
            }
        }, 0);
        try {
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app comes to the foreground; the timer's tick finds it and shows the lock. */
    void open(String packageName) {
        Context context = RuntimeEnvironment.getApplication();
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        assertTrue(service.isTargetAppForeground());
        ReflectionHelpers.callInstanceMethod(service, "showLockForPackage");
        idle(1);
    }

    Dialog dialog() {
        return ReflectionHelpers.getField(service, "lockDialog");
    }

    /** Taps the digits on the lock dialog's keypad. */
    void typePin(String pin) {
        LockScreens.typePin((KeyboardView) dialog().findViewById(R.id.keyboardview), pin);
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
