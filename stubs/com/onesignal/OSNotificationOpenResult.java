// Stand-in for the OneSignal 3.x push SDK: an opened push and the action taken on it.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
