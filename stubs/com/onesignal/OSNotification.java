// Stand-in for the OneSignal 3.x push SDK: a push as the handlers get it.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
