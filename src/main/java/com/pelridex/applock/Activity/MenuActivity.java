/*
 * Main screen of the app lock, with bottom-navigation tabs that swap four fragments into
 * R.id.content. onCreate starts two background tasks: GetData reads an update date from the server
 * into ThemesUtility, and GetAppList, five seconds later, stores the package names of the saved
 * app list in shared preferences. onCreate also checks the overlay permission. If it is granted,
 * it asks for the camera permission and starts AppCheckServices with a 30-minute repeating alarm.
 * If not, it shows a settings dialog and relaunches itself once the user allows the overlay.
 */
package com.pelridex.applock.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.ThemesUtility;
import com.pelridex.applock.Fragment.AdvanceFragment;
import com.pelridex.applock.Fragment.AppLockFragment;
import com.pelridex.applock.Fragment.SettingsFragment;
import com.pelridex.applock.Fragment.ThemesFragment;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AlarmReceiver;
import com.pelridex.applock.Service.AppCheckServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab switching goes through navigationListener to showFragment. The request codes 11–13 and 101
 * link this activity to SettingsFragment and to onRequestPermissionsResult.
 */
public class MenuActivity extends AppCompatActivity {
    BottomNavigationView bottomNavigation;
    /**
     * Tab index from 0 to 3, read once from the launching intent in onCreate; it falls back to 0
     * when the extra is missing or unreadable.
     */
    int fragmentPosition = 0;
    /**
     * True only during the 2-second window after a first back press; a second press inside that
     * window exits.
     */
    boolean backPressedOnce = false;
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_lock:
                    showFragment(0);
                    return true;
                case R.id.navigation_themes:
                    showFragment(1);
                    return true;
                case R.id.navigation_settings:
                    showFragment(2);
                    return true;
                case R.id.navigation_advance:
                    showFragment(3);
                    return true;
            }
            return false;
        }
    };
    private String dummyKey = "AAAAAAAAAAAAAAA";

    private TextView titleText;

    /**
     * Filled by GetAppList on a worker thread and read in its onPostExecute; it is never cleared,
     * so each run appends to it.
     */
    private List<String> appNames = new ArrayList<>();
    /**
     * Set to null and then rebuilt on every showFragment call, so it always refers to the last
     * fragment created.
     */
    Fragment currentFragment;

    /**
     * Maps pos 0–3 to AppLockFragment, ThemesFragment, SettingsFragment or AdvanceFragment, builds
     * a new instance through reflection and shows it in R.id.content. Each
     * call makes a fresh fragment; none is reused.
     */
    public void showFragment(int pos) {
        Class fragmentClass = null;
        currentFragment = null;
        if (pos == 0) {
            fragmentClass = AppLockFragment.class;
        } else if (pos == 1) {
            fragmentClass = ThemesFragment.class;
        } else if (pos == 2) {
            fragmentClass = SettingsFragment.class;
        } else if (pos == 3) {
            fragmentClass = AdvanceFragment.class;
        }
        try {
            // newInstance needs a public no-argument constructor in each fragment class; a failure
            // lands in the two catch blocks below.
            currentFragment = (Fragment) fragmentClass.newInstance();
            if (currentFragment != null)
                getSupportFragmentManager().beginTransaction().replace(R.id.content, currentFragment).commit();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is accepted and ignored. Codes 11, 12 and 13 are handed, unchanged, to
        // the SettingsFragment found for R.id.content; if none is found, the call ends.
        if (requestCode == 1) {

        } else if (requestCode == 11) {
            SettingsFragment ft = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            if (ft == null)
                return;
            ft.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 12) {
            SettingsFragment ft = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            if (ft == null)
                return;
            ft.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 13) {
            SettingsFragment ft = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            if (ft == null)
                return;
            ft.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 shows the toast and sets the flag; a press at t=1.5 s calls
        // super and leaves; a press at t=2.5 s finds the flag reset and starts the cycle again.
        if (this.backPressedOnce) {
            super.onBackPressed();
        } else {
            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag 2000 ms after the first press, which closes the exit window.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MenuActivity.this.backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        titleText = mCustomView.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(mCustomView);
        titleText.setText("AppsLock");

        // The update-date fetch starts at once; the app-list snapshot waits 5000 ms, on the main
        // looper.
        GetData data = new GetData();
        data.execute();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetAppList appList = new GetAppList();
                appList.execute();
            }
        }, 5000);

        try {
            // The extra is read as a String and parsed. No extras, a missing key or a non-numeric
            // value throws, and the catch sets tab 0.
            fragmentPosition = Integer.parseInt(getIntent().getExtras().getString("FragmentPoisition"));
        } catch (Exception e) {
            fragmentPosition = 0;
            e.printStackTrace();
        }
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // Only the settings tab is marked as checked here; for positions 1 and 3 the bottom bar
        // keeps its default selection while the fragment changes.
        if (fragmentPosition == 2)
            bottomNavigation.getMenu().findItem(R.id.navigation_settings).setChecked(true);
        showFragment(fragmentPosition);

        // When the overlay is allowed, request code 101 is sent, on API 23 and up only, and the
        // app-check service starts. Otherwise nothing starts here, and the dialog appears after 2
        // seconds.
        if (ensureOverlayPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
            }
            startAppCheckService();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) showOverlayPermissionDialog();
                }
            }, 2000);
        }

    }

    /**
     * Kept in a field so the button listener can dismiss the same dialog it belongs to.
     */
    Dialog permissionDialog;
    void showOverlayPermissionDialog()
    {
        permissionDialog=new Dialog(MenuActivity.this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(R.layout.dialog_permission);
        permissionDialog.getWindow().setBackgroundDrawableResource(R.color.dilog_bg_cover);
        // The dialog can be closed neither by touching outside nor by Back, so the button is the
        // only way out.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        AppCompatTextView title=(AppCompatTextView)permissionDialog.findViewById(R.id.txt_title);
        AppCompatTextView detals=(AppCompatTextView)permissionDialog.findViewById(R.id.txt_details);
        title.setText("Screen overlay detected");
        detals.setText("To change this permission settings, you first have to turn on the screen overlay from Settings > Apps");
        AppCompatButton btn_got_it=(AppCompatButton)permissionDialog.findViewById(R.id.btn_got_it);
        btn_got_it.setText("open settings");
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                // Opens the overlay-permission settings page for this package; the listener set in
                // ensureOverlayPermission brings the user back here once it is allowed.
                Intent in=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(in);
            }
        });

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display          = wm.getDefaultDisplay();
        DisplayMetrics metrics   = new DisplayMetrics();
        display.getMetrics(metrics);


        // Stretches the dialog to the full screen so its cover background spans the whole window.
        permissionDialog.getWindow().setLayout(DrawerLayout.LayoutParams.MATCH_PARENT,DrawerLayout.LayoutParams.MATCH_PARENT);
        permissionDialog.show();
    }

    /**
     * Starts AppCheckServices directly and also schedules AlarmReceiver, so the broadcast keeps
     * firing every 30 minutes.
     */
    public void startAppCheckService() {
        startService(new Intent(this, AppCheckServices.class));
        try {
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);
            Intent intent = new Intent(this, AlarmReceiver.class);
            // Request code 999 and this intent identify the alarm. Because the same PendingIntent
            // is built on every call, the cancel below removes any earlier schedule, and only one
            // repeating alarm exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 999, intent, 0);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            // The first run is now; the interval is 1000 × 60 × 30 = 1,800,000 ms, which is 30
            // minutes. ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 1000 * 60 * 30, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay watcher set in ensureOverlayPermission, removed in onDestroy.
     */
    AppOpsManager.OnOpChangedListener overlayWatcher;
    /**
     * Returns true when no check is needed or the overlay op is already MODE_ALLOWED. Otherwise it
     * registers an op watcher as a side effect and returns false. Each false result adds another
     * watcher.
     */
    public boolean ensureOverlayPermission()
    {
        // before API 23 (Android 6.0) no check is made
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // check permission to draw over other apps
        final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        final int uid = android.os.Process.myUid();
        if (AppOpsManager.MODE_ALLOWED == appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, getPackageName()))
            return true;
        // overlay is not allowed yet: watch for the user allowing it in settings
        appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getApplicationContext().getPackageName(), overlayWatcher = new AppOpsManager.OnOpChangedListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onOpChanged(String op, String packageName) {
                // The watcher can fire for other mode changes, so the mode is checked again, and
                // anything short of allowed is ignored.
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, getPackageName());
                if (AppOpsManager.MODE_ALLOWED != mode) return;
                // Unregisters itself before relaunching, so the restart happens once per grant.
                appOps.stopWatchingMode(this);
                // redirect user to activity after pressing "allow button" in settings.
                Intent intent = new Intent(MenuActivity.this, MenuActivity.class);
                // NEW_TASK is required to start from the application context; CLEAR_TASK drops the
                // old task so the new MenuActivity starts fresh and runs the granted branch of
                // onCreate.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });
        return false;
    }

    @Override
    protected void onDestroy() {
        // a screen that is gone no longer relaunches itself on the grant; a new one watches anew
        if (overlayWatcher != null)
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(overlayWatcher);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only the first result is read, since code 101 asks for the camera alone. A
                // denial only shows an informational dialog; nothing is retried.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage("Please allow camera permission to enable Intruder Selfie")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();


                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // stores the package names of the apps as JSON
    class GetAppList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. It appends every package name from the stored AppInfo list
            // to the shared appNames field.
            List<AppInfo> appList = AppSharedPreferen.getAppList(MenuActivity.this);
            for (AppInfo info : appList) {
                appNames.add(info.getPackageName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Gson gson = new Gson();
            // This runs on the main thread after doInBackground, so appNames is complete. commit
            // writes synchronously and overwrites the previous KEY_APP_LIST value.
            String json = gson.toJson(appNames);

            SharedPreferences pref = getSharedPreferences(AppSharedPreferen.APP_LIST_PREFS, Context.MODE_PRIVATE);
            pref.edit().putString(AppSharedPreferen.KEY_APP_LIST, json).commit();
        }
    }

    /**
     * Fetches the server's update date once per onCreate. responseBody carries the result from
     * doInBackground to onPostExecute.
     */
    class GetData extends AsyncTask<String, Void, String> {
        String responseBody = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The URL is built from two constants in ThemesUtility; a blocking GET is run on the
            // worker thread.
            HttpGet httpGet = new HttpGet(ThemesUtility.BASE_URL + ThemesUtility.UPDATE_DATE_PATH);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity entity = httpResponse.getEntity();
                responseBody = EntityUtils.toString(entity);
                Log.e("------------>", responseBody);
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure leaves an empty body, and onPostExecute treats that as "no
                // update".
                responseBody = "";
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Reads the field, not s; both hold the same body. An empty body returns before any
            // parsing.
            if (responseBody.equals("")) {

                return;
            }
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(responseBody);
                String date = jsonObject.getString("UpdateDate");
                // Only the "UpdateDate" string is taken, and it goes into the static
                // ThemesUtility.updateDate. Invalid JSON or a missing key ends in the catch, and
                // the old value stays.
                ThemesUtility.updateDate = date;
                Log.e("-------->UpdatedDate", date + "");
            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
    }
}
