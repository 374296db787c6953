// Stand-in for the OneSignal 3.x push SDK: the id under which a push was shown.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
