/*
 * Handles a tap on a OneSignal push notification. When the payload carries extra data, it opens
 * PasswordSetActivity. When an action button was pressed, it shows a toast naming that button. The
 * two checks are independent, so a button tap with extra data does both.
 */
package com.pelridex.applock.Notification;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelridex.applock.Activity.PasswordSetActivity;
import com.pelridex.applock.AppUtility.App;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotifiOpenedHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actiontype = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        String customKey;
        Intent intent;
        // Without additional data no activity is started, but the button check below still runs.
        if (data != null) {
            customKey = data.optString("applock", null);
            // Both branches start the same activity, so the applock value only decides whether a
            // log line is written.
            if (customKey != null && customKey.equals("MainActivity")) {
                Log.e("OneSignalExample", "customkey set with value: " + customKey);
                intent = new Intent(App.getContext(), PasswordSetActivity.class);
            } else {
                intent = new Intent(App.getContext(), PasswordSetActivity.class);
            }
            // NEW_TASK is needed because the start comes from the application context, not an
            // activity. REORDER_TO_FRONT brings a running instance forward instead of stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            App.getContext().startActivity(intent);
        }
        if (actiontype == OSNotificationAction.ActionType.ActionTaken) {
            if (result.action.actionID.equals("ActionOne"))
                Toast.makeText(App.getContext(), "ActionOne Button was pressed", Toast.LENGTH_LONG).show();
            else if (result.action.actionID.equals("ActionTwo"))
                Toast.makeText(App.getContext(), "ActionTwo Button was pressed", Toast.LENGTH_LONG).show();
        }
    }
}
