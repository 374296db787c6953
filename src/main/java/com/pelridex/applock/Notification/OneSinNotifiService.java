/*
 * Customises each OneSignal notification before it is displayed. An extender sets the round
 * launcher icon as the large icon and applies a fixed colour, then the notification is shown and
 * its Android id logged.
 */
package com.pelridex.applock.Notification;

import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelridex.applock.AppUtility.App;
import com.pelridex.applock.R;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

public class OneSinNotifiService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                builder.setLargeIcon(BitmapFactory.decodeResource(App.getContext().getResources(), R.mipmap.ic_launcher_round));
                // The eight hex digits exceed Integer.MAX_VALUE, so Integer.parseInt would throw;
                // BigInteger.intValue keeps the low 32 bits as a negative int.
                return builder.setColor(new BigInteger("FF0000FF", 16).intValue());
            }
        };

        Log.e("OneSignalExample", "Notification displayed with id: "
                + displayNotification(overrideSettings).androidNotificationId);

        // Returning true tells the SDK that this service has already displayed the notification.
        return true;
    }
}
