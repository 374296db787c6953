// Stand-in for the OneSignal 3.x push SDK: a push handed to the app before it is shown.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
