// Stand-in for the Facebook Audience Network 4.x SDK: no ad service is reachable, so every load
// reports, on the main thread, that no ad was filled.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    static final int NO_FILL = 1001;

    private NoFill() {
    }

    static void report(final Ad ad, final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, new AdError(NO_FILL, "No fill"));
            }
        });
    }
}
