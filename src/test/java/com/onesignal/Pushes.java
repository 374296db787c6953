package com.onesignal;

import org.json.JSONObject;

/** Test helper: the push service's side of an opened push, handed to whatever handlers App set up. */
public final class Pushes {
    private Pushes() {
    }

    /** The user opens a push carrying {@code data} (may be null), or taps its button {@code actionId}. */
    public static void open(JSONObject data, String actionId) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.title = "AppLock";
        result.notification.payload.additionalData = data;
        result.action = new OSNotificationAction();
        result.action.type = actionId == null ? OSNotificationAction.ActionType.Opened
                : OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = actionId;
        OneSignal.opened(result);
    }
}
