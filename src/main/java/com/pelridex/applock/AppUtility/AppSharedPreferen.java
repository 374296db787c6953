/*
 * Keeps the app's settings and package lists in one private preferences file, with many constant
 * names standing for the same file and often the same key. Each package list is a JSON array of
 * strings under its own key: readList turns it into a new ArrayList, writeList stores the whole
 * list again, and add and remove read, change and write back only when the list actually changes.
 * Writes use commit, so a value is in the file when the call returns. getAppList builds the
 * launchable-app list from the package manager, not from preferences. The instance methods keep no
 * state of their own, so every instance reads and writes the same data.
 */
package com.pelridex.applock.AppUtility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelridex.applock.Model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's preferences. Every prefs-file name below is one file, so a value written under one
 * name is read under its twins; keys that stand for the same value share their string.
 */
public class AppSharedPreferen {

    // One preferences file behind every file name
    public static final String PREFS_NAME = "AppLockPrefs";
    /**
     * Every file-name constant down to APP_PREFS equals PREFS_NAME, so any of them passed to
     * getSharedPreferences opens the file that prefs opens.
     */
    public static final String PREF_NAME = PREFS_NAME;
    public static final String PREF_PASSWORD = PREFS_NAME;
    public static final String PASSWORD_PREFS = PREFS_NAME;
    public static final String PREF_SECURITY_QUESTION = PREFS_NAME;
    public static final String SECURITY_PREFS = PREFS_NAME;
    public static final String PREF_SETTINGS = PREFS_NAME;
    public static final String SETTINGS_PREFS = PREFS_NAME;
    public static final String BACKGROUND_PREFS = PREFS_NAME;
    public static final String APP_LIST_PREFS = PREFS_NAME;
    public static final String MAIN_PREFS = PREFS_NAME;
    public static final String STATE_PREFS = PREFS_NAME;
    public static final String APP_PREFS = PREFS_NAME;

    // Password
    public static final String KEY_PASSWORD_SET = "password_set";
    /**
     * Each short alias refers to the key defined just before it, so both names read and write one
     * entry, and editing the first string moves both.
     */
    public static final String KEY_PATTERN = "pattern_password";
    public static final String PATTERN_PASSWORD = KEY_PATTERN;
    public static final String KEY_PIN = "pin_password";
    public static final String PIN_PASSWORD = KEY_PIN;
    public static final String KEY_PATTERN_SET = "pattern_set";
    public static final String PATTERN_SET = KEY_PATTERN_SET;
    public static final String KEY_PIN_SET = "pin_set";
    public static final String PIN_SET = KEY_PIN_SET;
    /**
     * Separate flags for which lock type is in use, alongside the pattern_set and pin_set flags
     * above.
     */
    public static final String KEY_PATTERN_ENABLED = "is_pattern_lock";
    public static final String IS_PATTERN_LOCK = KEY_PATTERN_ENABLED;
    public static final String KEY_PIN_ENABLED = "is_pin_lock";
    public static final String IS_PIN_LOCK = KEY_PIN_ENABLED;

    // Security question
    public static final String KEY_SECURITY_QUESTION = "security_question";
    public static final String SECURITY_QUESTION = KEY_SECURITY_QUESTION;
    public static final String SECURITY_ANSWER = "security_answer";
    public static final String SECURITY_QUESTION_SET = "security_question_set";
    public static final String SECURITY_SETUP_DONE = "security_setup_done";

    // Lock settings
    public static final String KEY_FINGERPRINT_ENABLED = "fingerprint_enabled";
    public static final String KEY_LOCK_ON_EXIT = "lock_on_exit";
    public static final String KEY_LOCK_ON_SCREEN_OFF = "lock_on_screen_off";
    public static final String KEY_RELOCK_MODE = "relock_mode";
    public static final String KEY_FALLBACK_LOCK_MODE = "fallback_lock_mode";
    /**
     * KEY_STORED_VALUE and STORED_SETTING are one entry.
     */
    public static final String KEY_STORED_VALUE = "stored_setting";
    public static final String STORED_SETTING = KEY_STORED_VALUE;

    // Wrong attempts before the intruder selfie
    public static final String INCORRECT_ATTEMPTS = "attempt_limit";
    /**
     * INCORRECT_ATTEMPTS, ATTEMPT_LIMIT and ATTEMPTS_LIMIT all name the single attempt_limit
     * entry.
     */
    public static final String ATTEMPT_LIMIT = INCORRECT_ATTEMPTS;
    public static final String ATTEMPTS_LIMIT = INCORRECT_ATTEMPTS;

    // Intruder selfie
    public static final String INTRUDER_SELFIE_ENABLED = "intruder_capture";
    /**
     * INTRUDER_CAPTURE and INTRUDER_ALERT are the same entries as the two names above them.
     */
    public static final String INTRUDER_CAPTURE = INTRUDER_SELFIE_ENABLED;
    public static final String INTRUDER_MAIL_ENABLED = "intruder_alert";
    public static final String INTRUDER_ALERT = INTRUDER_MAIL_ENABLED;
    public static final String INTRUDER_MAIL_ID = "intruder_mail_id";

    // Fake cover
    public static final String FAKE_COVER_TYPE = "fake_mode_type";
    public static final String FAKE_MODE_TYPE = FAKE_COVER_TYPE;
    public static final String FAKE_COVER_ENABLED = "fake_mode_enabled";
    public static final String FAKE_MODE_ENABLED = FAKE_COVER_ENABLED;
    /**
     * KEY_DISGUISE_ENABLED is the same key as FAKE_COVER_ENABLED and FAKE_MODE_ENABLED, so
     * switching the disguise also switches the fake-cover flag.
     */
    public static final String KEY_DISGUISE_ENABLED = FAKE_COVER_ENABLED;
    /**
     * Three names for the one fake_photo_uri entry.
     */
    public static final String FAKE_COVER_IMAGE_URI = "fake_photo_uri";
    public static final String COVER_IMAGE_URI = FAKE_COVER_IMAGE_URI;
    public static final String FAKE_PHOTO_URI = FAKE_COVER_IMAGE_URI;
    /**
     * UNLOCK_AREA_ID and FAKE_TARGET_VIEW_ID are one entry.
     */
    public static final String UNLOCK_AREA_ID = "fake_target_view_id";
    public static final String FAKE_TARGET_VIEW_ID = UNLOCK_AREA_ID;
    public static final String FAKE_COVER_INDEX = "fake_cover_index";
    public static final String FAKE_COVER_OPTION = "fake_cover_option";
    public static final String FAKE_COVER_DATA = "fake_cover_data";
    public static final String FAKE_COVER_HELP_SHOWN = "fake_cover_help_shown";
    public static final String KEY_FAKE_COVER_DIALOG_SHOWN = "fake_cover_dialog_shown";

    // Notification lock
    public static final String KEY_NOTIFICATION_LOCK = "notification_lock";

    // Installed packages as JSON
    public static final String KEY_PACKAGE_LIST = "package_list";
    /**
     * KEY_APP_LIST is the key that loadStoredList reads.
     */
    public static final String KEY_APP_LIST = KEY_PACKAGE_LIST;

    // Themes: the catalogue's update date, the pattern theme and the PIN theme
    public static final String THEMES_UPDATE_DATE = "themes_update_date";
    /**
     * Four names for the single pattern background entry.
     */
    public static final String THEME_BACKGROUND = "pattern_wallpaper";
    public static final String KEY_PATTERN_BACKGROUND = THEME_BACKGROUND;
    public static final String PATTERN_BACKGROUND = THEME_BACKGROUND;
    public static final String PATTERN_WALLPAPER = THEME_BACKGROUND;
    public static final String THEME_NODE_ACTIVE = "theme_node_active";
    public static final String THEME_NODE_NORMAL = "theme_node_normal";
    public static final String THEME_COLOR = "theme_color";
    public static final String THEME_NAME = "theme_name";
    /**
     * Three names for the single PIN background entry.
     */
    public static final String KEY_PIN_BACKGROUND = "pin_wallpaper";
    public static final String PIN_BACKGROUND = KEY_PIN_BACKGROUND;
    public static final String PIN_WALLPAPER = KEY_PIN_BACKGROUND;
    /**
     * One key per PIN digit for its image when not pressed, then one per digit when pressed, then
     * the delete key in both states.
     */
    public static final String KEY_DEACTIVE_1 = "pin_deactive_1";
    public static final String KEY_DEACTIVE_2 = "pin_deactive_2";
    public static final String KEY_DEACTIVE_3 = "pin_deactive_3";
    public static final String KEY_DEACTIVE_4 = "pin_deactive_4";
    public static final String KEY_DEACTIVE_5 = "pin_deactive_5";
    public static final String KEY_DEACTIVE_6 = "pin_deactive_6";
    public static final String KEY_DEACTIVE_7 = "pin_deactive_7";
    public static final String KEY_DEACTIVE_8 = "pin_deactive_8";
    public static final String KEY_DEACTIVE_9 = "pin_deactive_9";
    public static final String KEY_DEACTIVE_0 = "pin_deactive_0";
    public static final String KEY_ACTIVE_1 = "pin_active_1";
    public static final String KEY_ACTIVE_2 = "pin_active_2";
    public static final String KEY_ACTIVE_3 = "pin_active_3";
    public static final String KEY_ACTIVE_4 = "pin_active_4";
    public static final String KEY_ACTIVE_5 = "pin_active_5";
    public static final String KEY_ACTIVE_6 = "pin_active_6";
    public static final String KEY_ACTIVE_7 = "pin_active_7";
    public static final String KEY_ACTIVE_8 = "pin_active_8";
    public static final String KEY_ACTIVE_9 = "pin_active_9";
    public static final String KEY_ACTIVE_0 = "pin_active_0";
    public static final String KEY_DEACTIVE_DELETE = "pin_deactive_delete";
    public static final String KEY_ACTIVE_DELETE = "pin_active_delete";
    public static final String KEY_APPLIED_THEME = "applied_pin_theme";

    // Package lists
    private static final String LOCKED_APPS = "locked_apps";
    private static final String PROTECTED_APPS = "protected_apps";
    private static final String SELECTED_APPS = "selected_apps";
    private static final String SECURED_APPS = "secured_apps";
    private static final String GUARDED_APPS = "guarded_apps";
    private static final String WATCHED_APPS = "watched_apps";
    private static final String FAKE_APPS = "fake_apps";
    private static final String NOTIFICATION_LOCKED_APPS = "notification_locked_apps";

    /** The launchable apps installed on the device, with label, package name and icon. */
    public static List<AppInfo> getAppList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // One entry per activity shown in the launcher, so a package with several launcher
        // activities comes up more than once.
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // The app's own package is skipped, and a package already seen keeps the label, icon
            // and class name of its first launcher activity.
            if (packageName.equals(context.getPackageName()) || packages.contains(packageName)) {
                continue;
            }
            packages.add(packageName);
            AppInfo app = new AppInfo();
            app.setLabel(String.valueOf(info.loadLabel(packageManager)));
            app.setPackageName(packageName);
            // The class name of that first launcher activity.
            app.setClassName(info.activityInfo.name);
            app.setIcon(info.loadIcon(packageManager));
            apps.add(app);
        }
        return apps;
    }

    /** The package names saved as JSON under KEY_PACKAGE_LIST. */
    public static List<String> loadStoredList(Context context) {
        // An empty list when nothing has been saved under the key.
        return readList(context, KEY_PACKAGE_LIST);
    }

    /**
     * Adding a package that is already listed writes nothing.
     */
    public void addToLockedApps(Context context, String packageName) {
        add(context, LOCKED_APPS, packageName);
    }

    /**
     * Removing a package that is not listed writes nothing.
     */
    public void removeLockedApp(Context context, String packageName) {
        remove(context, LOCKED_APPS, packageName);
    }

    /**
     * Each call returns a new list parsed from storage, so changing it stores nothing; use the add
     * and remove methods.
     */
    public ArrayList<String> getLockedApps(Context context) {
        return readList(context, LOCKED_APPS);
    }

    public void addToProtectedApps(Context context, String packageName) {
        add(context, PROTECTED_APPS, packageName);
    }

    public void addToSelectedApps(Context context, String packageName) {
        add(context, SELECTED_APPS, packageName);
    }

    public void addToSecuredApps(Context context, String packageName) {
        add(context, SECURED_APPS, packageName);
    }

    public void addToGuardedApps(Context context, String packageName) {
        add(context, GUARDED_APPS, packageName);
    }

    public void addToWatchedApps(Context context, String packageName) {
        add(context, WATCHED_APPS, packageName);
    }

    /**
     * The fake-cover list that getFakeApps and removeFakeApp also use.
     */
    public void addFakeApp(Context context, String packageName) {
        add(context, FAKE_APPS, packageName);
    }

    public void removeFakeApp(Context context, String packageName) {
        remove(context, FAKE_APPS, packageName);
    }

    public ArrayList<String> getFakeApps(Context context) {
        return readList(context, FAKE_APPS);
    }

    public void addNotificationLockedApp(Context context, String packageName) {
        add(context, NOTIFICATION_LOCKED_APPS, packageName);
    }

    public void removeNotificationLockedApp(Context context, String packageName) {
        remove(context, NOTIFICATION_LOCKED_APPS, packageName);
    }

    public ArrayList<String> getNotificationLockedApps(Context context) {
        return readList(context, NOTIFICATION_LOCKED_APPS);
    }

    /**
     * Question and answer go into one edit and one commit, so neither is saved without the other.
     */
    public void saveSecurityQuestion(Context context, String question, String answer) {
        prefs(context).edit()
                .putString(SECURITY_QUESTION, question)
                .putString(SECURITY_ANSWER, answer)
                .commit();
    }

    public boolean getBoolean(Context context, String key) {
        // False for a key that was never written.
        return prefs(context).getBoolean(key, false);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static ArrayList<String> readList(Context context, String key) {
        // The null default marks a key that was never written, which yields an empty list instead
        // of a parse.
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The TypeToken gives Gson the element type, which erasure drops; a stored ["a","b"] comes
        // back as a list of a and b.
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    private static void writeList(Context context, String key, List<String> list) {
        // The whole list replaces the old value under the key.
        prefs(context).edit().putString(key, new Gson().toJson(list)).commit();
    }

    private static void add(Context context, String key, String packageName) {
        ArrayList<String> list = readList(context, key);
        // On an empty store adding "a" reads [], appends and writes ["a"]; adding "a" again finds
        // it and writes nothing, so entries never repeat.
        if (!list.contains(packageName)) {
            list.add(packageName);
            writeList(context, key, list);
        }
    }

    private static void remove(Context context, String key, String packageName) {
        ArrayList<String> list = readList(context, key);
        // remove returns false when the package is absent, so nothing is written then.
        if (list.remove(packageName)) {
            writeList(context, key, list);
        }
    }
}
