/*
 * On each alarm broadcast, starts ScreenStateService and then AppCheckServices, creating either
 * one if it is not already running.
 */
package com.pelridex.applock.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, ScreenStateService.class);
        context.startService(service);
        service = new Intent(context, AppCheckServices.class);
        context.startService(service);
    }
}
