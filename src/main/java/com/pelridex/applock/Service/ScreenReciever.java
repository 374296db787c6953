/*
 * Ties AppCheckServices to the screen: the service is stopped when the screen turns off and
 * started when it turns on. Other broadcast actions are ignored.
 */
package com.pelridex.applock.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReciever extends BroadcastReceiver {

    private void startCheckService(Context context) {
        Intent service = new Intent(context, AppCheckServices.class);
        // startService on a running service only delivers another start command, so repeated
        // screen-on events keep a single instance.
        context.startService(service);
    }

    private void stopCheckService(Context context) {
        Intent service = new Intent(context, AppCheckServices.class);
        context.stopService(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.e("applock", "Screen went OFF");
            stopCheckService(context);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.e("applock", "Screen went ON");
            startCheckService(context);
        }
    }
}
