/*
 * Tells whether an activity name is the system recents screen, whose class name is picked once per
 * process from the SDK level.
 */
package com.pelridex.applock.Service;

import android.os.Build;

public class AndroidUtils {
    private static final String recentsActivityName;

    static {
        // Above Lollipop the systemui.recents class is used, above JELLY_BEAN_MR1 the
        // systemui.recent class, otherwise the internal dialog; for example, SDK 23 matches
        // systemui.recents.
        recentsActivityName = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? "com.android.systemui.recents.RecentsActivity"
                : android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? "com.android.systemui.recent.RecentsActivity"
                : "com.android.internal.policy.impl.RecentApplicationDialog";
    }


    public static boolean isRecentsActivity(String activityName) {

        // Case is ignored, and a null name gives false.
        if (recentsActivityName.equalsIgnoreCase(activityName)) {
            return true;
        }

        return false;
    }

}
