/*
 * Holds static state that the screens share for the life of the process, such as app lists, the
 * locked-state map and saved lists, which other classes fill; App, for one, puts the launchable
 * apps into allApps. It also holds fixed package groups, security question texts and attempt
 * options, plus helpers without state for the app folder, the network, permissions and decoding
 * picked pictures.
 */
package com.pelridex.applock.AppUtility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.Model.NotiModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists shared by the screens, the package groups, the security questions and small helpers.
 */
public class Utility {

    public static List<AppInfo> allApps = new ArrayList<>();
    public static List<AppInfo> appList = new ArrayList<>();
    public static List<AppInfo> appListCopy = new ArrayList<>();
    public static List<AppInfo> lockedApps = new ArrayList<>();
    public static List<AppInfo> advanceApps = new ArrayList<>();
    public static List<AppInfo> installedApps = new ArrayList<>();
    public static List<AppInfo> suggestedApps = new ArrayList<>();
    public static List<AppInfo> unlockedApps = new ArrayList<>();
    /**
     * PrivacyProtectionActivity hands this map as is to AppAdapter, so both work on the one map.
     */
    public static Map<String, Boolean> lockedMap = new HashMap<>();
    public static List<String> storedList = new ArrayList<>();
    public static List<NotiModel> notificationList = new ArrayList<>();

    /**
     * Both start empty until other code sets them.
     */
    public static String isPatternSet = "";
    public static String isPinSet = "";

    /** Apps that change the device itself: settings and app installers. */
    public static final String[] ADVANCE_APP_PACKAGES = {
            "com.android.settings",
            "com.android.vending",
            "com.android.packageinstaller",
            "com.google.android.packageinstaller"
    };

    /** Apps that hold private messages and pictures. */
    public static final String[] SUGGESTED_APP_PACKAGES = {
            "com.whatsapp",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.instagram.android",
            "com.snapchat.android",
            "org.telegram.messenger",
            "com.google.android.gm",
            "com.android.mms",
            "com.google.android.apps.messaging",
            "com.android.contacts",
            "com.android.gallery3d",
            "com.google.android.apps.photos"
    };

    /**
     * Only the question texts are listed here; saveSecurityQuestion stores the one the user picked
     * together with the answer.
     */
    public static final String[] securityQuestions = {
            "What is your favourite colour?",
            "What was the name of your first pet?",
            "In which city were you born?",
            "What is your mother's maiden name?",
            "What was the name of your first school?",
            "Who is your favourite author?"
    };

    /** Wrong codes allowed before the intruder selfie; the lock service compares the labels. */
    public static final String[] INCORRECT_ATTEMPT_OPTIONS = {"Once", "Twice", "3 Times"};

    /** Whether the password has been set; only logged. */
    public static String getStatus(Context context) {
        // PREF_PASSWORD is the single preferences file, so this reads the password_set entry the
        // rest of the app writes; "" when never written.
        return context.getSharedPreferences(AppSharedPreferen.PREF_PASSWORD, Context.MODE_PRIVATE)
                .getString(AppSharedPreferen.KEY_PASSWORD_SET, "");
    }

    /** The app's own folder (themes, intruder photos); it exists once this returns. */
    public static String getAppFolderPath(Context context) {
        // External files dir is null when shared storage is unavailable, so the internal files dir
        // is used instead; mkdirs does nothing when the folder already exists.
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Decodes a picture the user picked; null when it can't be read. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // The stream is closed by the try block, and any failure, such as an unreadable uri,
        // returns null; decodeStream also returns null for data it can't decode.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
