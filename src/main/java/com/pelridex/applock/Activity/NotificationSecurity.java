/*
 * Screen for the notification lock. A switch stored as KEY_NOTIFICATION_LOCK in SETTINGS_PREFS
 * turns it on or off, and also starts or stops the NotificationListener service. The static
 * notificationLockEnabled flag mirrors the switch. When notification-listener access is missing, a
 * dialog sends the user to system settings and the switch stays off. GetAppsData splits
 * Utility.allApps on a worker thread into locked and other apps, using the stored
 * notification-locked package list. It then shows each group in its own RecyclerView, and both
 * adapters share the lockStates map.
 */
package com.pelridex.applock.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelridex.applock.Adapter.AdapterNotificationLock;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.Model.CustomScrollView;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.NotificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View fields come from the binding done in onCreate and must be set before any of them is used.
 */
public class NotificationSecurity extends AppCompatActivity {
    @BindView(R.id.list_locked)
    RecyclerView ListLockedApps;
    @BindView(R.id.list_suggested)
    RecyclerView ListInstallApps;
    @BindView(R.id.layout_lock_apps)
    RelativeLayout layout_lock_apps;
    @BindView(R.id.layout_suggested_apps)
    RelativeLayout layout_suggested_apps;
    @BindView(R.id.layout_disable)
    RelativeLayout layout_disable;
    @BindView(R.id.layout_progress)
    RelativeLayout layout_progress;
    @BindView(R.id.scrollview)
    CustomScrollView myScrollView;
    @BindView(R.id.switch_disable)
    SwitchCompat switch_Enable;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    AdapterNotificationLock lockedAdapter;
    AdapterNotificationLock installedAdapter;
    public RecyclerView.LayoutManager lockedLayoutManager,installLayoutManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Read once from preferences in onCreate; later switch changes update the preference and
     * notificationLockEnabled, not this field.
     */
    private boolean enabled = false;
    /**
     * Static, so it keeps the last switch state for the whole process.
     */
    public static boolean notificationLockEnabled=false;

    List<AppInfo> lockedApps = new ArrayList<AppInfo>();
    List<AppInfo> installedApps = new ArrayList<AppInfo>();
    /**
     * Package name to true for apps found in the locked list; it is shared with both adapters.
     */
    private Map<String, Boolean> lockStates = new HashMap<String, Boolean>();
    private AppSharedPreferen appPrefs;



    /**
     * The secure setting holds the enabled listener components as one string of flattened names;
     * access counts as granted when this app's NotificationListener name occurs in it. A null
     * setting means not granted.
     */
    boolean isNotificationListenerEnabled() {
        ComponentName cn = new ComponentName(this, NotificationListener.class);
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }


        /**
         * Back closes this dialog, but an outside touch does not. Its button opens the system
         * notification-listener settings, where the user grants access.
         */
        void showNotificationAccessDialog()
        {
            final Dialog permissionDialog;
            permissionDialog=new Dialog(NotificationSecurity.this);
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(R.layout.dialog_permission);
            permissionDialog.getWindow().setBackgroundDrawableResource(R.color.dilog_bg_cover);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setCancelable(true);
            AppCompatTextView title=(AppCompatTextView)permissionDialog.findViewById(R.id.txt_title);
            AppCompatTextView detals=(AppCompatTextView)permissionDialog.findViewById(R.id.txt_details);

            title.setText("Notification Access");
            detals.setText("To make Notification lock faction correctly, please allow  Notification access");


            AppCompatButton btn_got_it=(AppCompatButton)permissionDialog.findViewById(R.id.btn_got_it);
            btn_got_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();
                    Intent i=new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(i);
                }
            });


            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display          = wm.getDefaultDisplay();
            DisplayMetrics metrics   = new DisplayMetrics();
            display.getMetrics(metrics);
            // Fills the screen so the dialog's cover background spans the whole window.
            permissionDialog.getWindow().setLayout(DrawerLayout.LayoutParams.MATCH_PARENT,DrawerLayout.LayoutParams.MATCH_PARENT);
            permissionDialog.show();
        }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_protect);
        ButterKnife.bind(this);
        // Without access, the dialog shows 1 second after creation; the rest of the setup goes on
        // anyway.
        if (!isNotificationListenerEnabled()) {
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   showNotificationAccessDialog();

               }
           },1000);

        }


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView titleText = mCustomView.findViewById(R.id.txt_title_ac);

        getSupportActionBar().setCustomView(mCustomView);
        titleText.setText("Notification Security");
        // Opens the list of notifications the listener has hidden.
        findViewById(R.id.layout_hidden_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NotificationSecurity.this, ListNotification.class));
            }
        });


        preferences = getSharedPreferences(AppSharedPreferen.SETTINGS_PREFS, Context.MODE_PRIVATE);
        if (preferences != null) {
            enabled = preferences.getBoolean(AppSharedPreferen.KEY_NOTIFICATION_LOCK, false);
        }
        // The switch is set from preferences before its listener is attached, so this initial
        // state neither writes preferences nor starts or stops the service.
        switch_Enable.setChecked(enabled);
        if (enabled) {
            myScrollView.setEnableScrolling(true);
            notificationLockEnabled = true;
            layout_disable.setVisibility(View.GONE);
            switch_Enable.setText("ENABLE");
        } else {
            myScrollView.setEnableScrolling(false);
            layout_disable.setVisibility(View.VISIBLE);
            notificationLockEnabled = false;
            switch_Enable.setText("DISABLE");
        }
        switch_Enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without listener access, the switch is forced back off and the dialog shows; the
                // preference is not written.
                if (!isNotificationListenerEnabled()) {
                    switch_Enable.setChecked(false);
                    showNotificationAccessDialog();
                    return;
                }
                editor = preferences.edit();
                // The put is staged here and written by commit at the end, after the service and
                // UI changes.
                editor.putBoolean(AppSharedPreferen.KEY_NOTIFICATION_LOCK, isChecked);
            if(isChecked){
                startService(new Intent(NotificationSecurity.this, NotificationListener.class));
                myScrollView.setEnableScrolling(true);
                notificationLockEnabled = isChecked;
                layout_disable.setVisibility(View.GONE);
                switch_Enable.setText("ENABLE");
            }else{
                stopService(new Intent(NotificationSecurity.this, NotificationListener.class));
                myScrollView.setEnableScrolling(false);
                notificationLockEnabled = isChecked;
                layout_disable.setVisibility(View.VISIBLE);
                switch_Enable.setText("DISABLE");
            }



                editor.commit();
            }
        });


        lockedLayoutManager = new LinearLayoutManager(NotificationSecurity.this);
        installLayoutManager = new LinearLayoutManager(NotificationSecurity.this);
        ListLockedApps.setLayoutManager(lockedLayoutManager);
        ListInstallApps.setLayoutManager(installLayoutManager);
        appPrefs = new AppSharedPreferen();
        // Both lists are emptied before the task fills them again.
        lockedApps.clear();
        installedApps.clear();
        GetAppsData getAppsData = new GetAppsData(NotificationSecurity.this);
        getAppsData.execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public class GetAppsData extends AsyncTask<String, String, String> {
        Activity activity;
        public GetAppsData(Activity activity) {
            this.activity = activity;
        }

        @SuppressLint("LongLogTag")
        @Override
        protected String doInBackground(String... params) {
            // When the stored locked list is null, the else branch puts every app into
            // installedApps.
            if (appPrefs.getNotificationLockedApps(activity) != null) {
                for (AppInfo info : Utility.allApps) {
                    for (String pkg : appPrefs.getNotificationLockedApps(activity)) {
                        // matches treats pkg as a regular expression that must match the whole
                        // package name, so a dot in pkg matches any character. Example: allApps
                        // a.b and c.d with locked list [c.d] gives lockedApps [c.d] and lockStates
                        // {c.d=true}. A package listed twice is added to lockedApps twice.
                        if (info.getPackageName().matches(pkg)) {
                            lockStates.put(info.getPackageName(), true);
                            AppInfo app = new AppInfo();

                            app.setLabel(info.getLabel());
                            app.setPackageName(info.getPackageName());
                            app.setIcon(info.getIcon());
                            lockedApps.add(app);
                        }
                    }
                }
                for (AppInfo info : Utility.allApps) {
                    // The second pass keeps only apps not marked true, so each app ends in exactly
                    // one of the two groups. In the example, a.b goes to installedApps.
                    if (lockStates.containsKey(info.getPackageName()) && lockStates.get(info.getPackageName())) {
                    } else {
                        AppInfo app = new AppInfo();
                        app.setLabel(info.getLabel());
                        app.setPackageName(info.getPackageName());
                        app.setIcon(info.getIcon());
                        installedApps.add(app);
                    }
                }
            } else {
                for (AppInfo info : Utility.allApps) {
                    AppInfo app = new AppInfo();
                    app.setLabel(info.getLabel());
                    app.setPackageName(info.getPackageName());
                    app.setIcon(info.getIcon());
                    installedApps.add(app);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The overlay follows the switch as it is now, which hides it again after
            // onPreExecute showed it.
            if(notificationLockEnabled) {
                layout_disable.setVisibility(View.GONE);

            }else{
                layout_disable.setVisibility(View.VISIBLE);

            }
            layout_progress.setVisibility(View.GONE);
            // A section is shown and given an adapter only when its list is non-empty, so an empty
            // group stays hidden.
            if (lockedApps.size() != 0) {
                layout_lock_apps.setVisibility(View.VISIBLE);
                lockedAdapter = new AdapterNotificationLock(lockedApps, activity, lockStates);
                ListLockedApps.setAdapter(lockedAdapter);
            }

            if (installedApps.size() != 0) {
                layout_suggested_apps.setVisibility(View.VISIBLE);
                installedAdapter = new AdapterNotificationLock(installedApps, activity, lockStates);
                ListInstallApps.setAdapter(installedAdapter);
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While loading, the overlay and progress layout cover the lists; onPostExecute hides
            // the progress and sets the overlay.
            layout_disable.setVisibility(View.VISIBLE);

            layout_progress.setVisibility(View.VISIBLE);
        }
    }


}
