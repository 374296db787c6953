// Stand-in for the OneSignal 3.x push SDK: the service that lets the app change a push before it
// is shown. Each start hands the app the push in the intent's extras (title, body, and data as
// JSON); displayNotification shows it, with the app's changes, as an Android notification.
package com.onesignal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the push from plain title, body and data extras and numbers notifications from 1, unlike
 * OneSignal, which decodes its own push bundle and assigns its own notification ids.
 */
public abstract class NotificationExtenderService extends Service {
    private static int nextId = 1;
    private OSNotificationReceivedResult current;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        result.payload.title = intent.getStringExtra("title");
        result.payload.body = intent.getStringExtra("body");
        try {
            String data = intent.getStringExtra("data");
            result.payload.additionalData = data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            result.payload.additionalData = null;
        }
        OSNotification notification = new OSNotification();
        notification.payload = result.payload;
        OneSignal.received(notification);
        current = result;
        if (!onNotificationProcessing(result)) {
            displayNotification(new OverrideSettings());
        }
        current = null;
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(current.payload.title)
                .setContentText(current.payload.body)
                .setAutoCancel(true);
        if (overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        OSNotificationDisplayedResult displayed = new OSNotificationDisplayedResult();
        displayed.androidNotificationId = nextId++;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(displayed.androidNotificationId, builder.build());
        return displayed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
