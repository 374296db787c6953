/*
 * Lists the device's apps in three sections (locked, suggested and other installed) behind a
 * switch that turns a disguise setting on or off, and fills native ad slots when that setting is
 * on. onCreate binds the views, shows a first-run dialog, reads the saved flag from shared
 * preferences, wires the switch, then starts GetAppsData. GetAppsData splits Utility.appList into
 * the three lists on a background thread and builds their adapters on the UI thread. The three
 * adapters share one lockedStates map. The switch listener saves the flag, restarts
 * AppCheckServices and updates the screen.
 */
package com.pelridex.applock.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.pelridex.applock.Adapter.AppAdapterDisguiseCover;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.Model.CustomScrollView;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FakeCoverAppList extends AppCompatActivity {

    /**
     * Static copy of the switch state, set in onCreate and in the switch listener, so other
     * classes can read it without an instance.
     */
    public static boolean isDisguiseEnabled = false;
    /**
     * The three section lists are filled only by GetAppsData.queryApps, which appends, so onCreate
     * clears them before it starts the task.
     */
    public List<AppInfo> lockedApps = new ArrayList();
    public List<AppInfo> installedApps = new ArrayList();
    public List<AppInfo> suggestedApps = new ArrayList();
    public List<AppInfo> allApps = new ArrayList();
    /**
     * Maps a package name to true for each app placed in lockedApps; a missing key counts as not
     * locked. The same map is handed to all three adapters.
     */
    public Map<String, Boolean> lockedStates = new HashMap();
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    @BindView(R.id.layout_lock_apps)
    RelativeLayout layout_lock_apps;
    @BindView(R.id.list_locked_app)
    RecyclerView ListLockedApps;
    @BindView(R.id.list_suggested_apps)
    RecyclerView ListSuggestedApps;
    @BindView(R.id.list_installed)
    RecyclerView ListInstalled;
    @BindView(R.id.layout_suggested_apps)
    RelativeLayout layout_suggested_apps;
    @BindView(R.id.layout_installed_apps)
    RelativeLayout layout_installed_apps;
    @BindView(R.id.layout_disable)
    RelativeLayout layout_disable;
    @BindView(R.id.layout_progress)
    RelativeLayout layout_progress;
    @BindView(R.id.scrollview)
    CustomScrollView myScrollView;
    /**
     * Read once in onCreate from KEY_DISGUISE_ENABLED; displayApps uses it to choose the
     * visibility of layout_disable.
     */
    private boolean disguiseEnabled = false;
    private String storedValue = "";
    public RecyclerView.LayoutManager lockedLayoutManager;
    public RecyclerView.LayoutManager suggestedLayoutManager;
    public RecyclerView.LayoutManager installedLayoutManager;
    public AppAdapterDisguiseCover lockedAdapter;
    public AppAdapterDisguiseCover installedAdapter;
    public AppAdapterDisguiseCover suggestedAdapter;
    @BindView(R.id.switch_disable)
    SwitchCompat switch_Enable;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    public AppSharedPreferen appPrefs;

    /**
     * Each section has its own ad object and inflated ad view, so the three slots load and fill
     * independently.
     */
    private NativeAd lockedNativeAd;
    private NativeAd suggestedNativeAd;
    private NativeAd installedNativeAd;
    private LinearLayout lockedAdView;
    private LinearLayout suggestedAdView;
    private LinearLayout installedAdView;
    @BindView(R.id.native_ad_container_locked)
    LinearLayout nativeAdContainerLocked;
    @BindView(R.id.native_ad_container_suggested)
    LinearLayout nativeAdContainerSuggested;
    private Dialog dialog;
    /**
     * Not bound by ButterKnife, unlike the other two ad containers; loadInstalledNativeAd looks it
     * up with findViewById.
     */
    private LinearLayout installedAdContainer;


    /**
     * Creates an ad for the placement id in the facebook_native_home string and attaches the
     * listener before the last call on lockedNativeAd, so later callbacks reach that listener.
     */
    private void loadLockedNativeAd() {
        // 1. Create a NativeAd instance
        lockedNativeAd = new NativeAd(this, getString(R.string.facebook_native_home));

        // 2. Set an AdListener
        lockedNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("onAdLoaded", "onAdLoaded");
                if (lockedNativeAd != null) {
                    lockedNativeAd.unregisterView();
                }
                try {
                    // Inflate the native ad layout
                    LayoutInflater inflater = LayoutInflater.from(FakeCoverAppList.this);
                    // Inflated with attachToRoot false and then added by hand, so each run of this
                    // callback adds one more child to the container.
                    lockedAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_locked, nativeAdContainerLocked, false);
                    nativeAdContainerLocked.addView(lockedAdView);

                    // Get ad assets
                    ImageView nativeAdIcon = lockedAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = lockedAdView.findViewById(R.id.native_ad_title);
                    TextView nativeAdSocial = lockedAdView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdDesc = lockedAdView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = lockedAdView.findViewById(R.id.native_ad_call_to_action);

                    // Set ad assets
                    nativeAdTitle.setText(lockedNativeAd.getAdTitle());
                    nativeAdSocial.setText(lockedNativeAd.getAdSocialContext());
                    nativeAdDesc.setText(lockedNativeAd.getAdBody());
                    nativeAdCallToAction.setText(lockedNativeAd.getAdCallToAction());

                    // Download and set ad icon
                    NativeAd.downloadAndDisplayImage(lockedNativeAd.getAdIcon(), nativeAdIcon);

                    // Add AdChoicesView
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container_locked);
                    AdChoicesView adChoicesView = new AdChoicesView(FakeCoverAppList.this, lockedNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the ad view for clicks
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdCallToAction);
                    // The whole container is registered, but only the icon and the call-to-action
                    // button are listed as clickable.
                    lockedNativeAd.registerViewForInteraction(nativeAdContainerLocked, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("onError", "onError" + adError.getErrorMessage());

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("onAdClicked", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("onLoggingImpression", "onLoggingImpression");

            }
        });


        lockedNativeAd.loadAd();
    }

    /**
     * Same flow as loadLockedNativeAd, but it uses native_ad_layout_suggested,
     * nativeAdContainerSuggested and ad_choices_container_suggested.
     */
    private void loadSuggestedNativeAd() {
        // 1. Create a NativeAd instance
        suggestedNativeAd = new NativeAd(this, getString(R.string.facebook_native_home));

        // 2. Set an AdListener
        suggestedNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("onAdLoaded", "onAdLoaded");
                if (suggestedNativeAd != null) {
                    suggestedNativeAd.unregisterView();
                }

                try {
                    // Inflate the native ad layout
                    LayoutInflater inflater = LayoutInflater.from(FakeCoverAppList.this);
                    suggestedAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_suggested, nativeAdContainerSuggested, false);
                    nativeAdContainerSuggested.addView(suggestedAdView);

                    // Get ad assets
                    ImageView nativeAdIcon = suggestedAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = suggestedAdView.findViewById(R.id.native_ad_title);
                    TextView nativeAdSocial = suggestedAdView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdDesc = suggestedAdView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = suggestedAdView.findViewById(R.id.native_ad_call_to_action);

                    // Set ad assets
                    nativeAdTitle.setText(suggestedNativeAd.getAdTitle());
                    nativeAdSocial.setText(suggestedNativeAd.getAdSocialContext());
                    nativeAdDesc.setText(suggestedNativeAd.getAdBody());
                    nativeAdCallToAction.setText(suggestedNativeAd.getAdCallToAction());

                    // Download and set ad icon
                    NativeAd.downloadAndDisplayImage(suggestedNativeAd.getAdIcon(), nativeAdIcon);

                    // Add AdChoicesView
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container_suggested);
                    AdChoicesView adChoicesView = new AdChoicesView(FakeCoverAppList.this, suggestedNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the ad view for clicks
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdCallToAction);
                    suggestedNativeAd.registerViewForInteraction(nativeAdContainerSuggested, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("onError", "onError" + adError.getErrorMessage());

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("onAdClicked", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("onLoggingImpression", "onLoggingImpression");

            }
        });


        suggestedNativeAd.loadAd();
    }

    /**
     * Same flow as the other two loaders, but the container is looked up here. That lookup needs
     * setContentView to have run first, which holds because onCreate calls this after it.
     */
    private void loadInstalledNativeAd() {
        // 1. Create a NativeAd instance
        installedNativeAd = new NativeAd(this, getString(R.string.facebook_native_home));
        // The callback below reads this field, so it must be assigned before the ad is requested.
        installedAdContainer = findViewById(R.id.native_ad_container_installed);
        // 2. Set an AdListener
        installedNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("onAdLoaded", "onAdLoaded");
                if (installedNativeAd != null) {
                    installedNativeAd.unregisterView();
                }
                try {
                    // Inflate the native ad layout
                    LayoutInflater inflater = LayoutInflater.from(FakeCoverAppList.this);
                    installedAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_installed, installedAdContainer, false);
                    installedAdContainer.addView(installedAdView);

                    // Get ad assets
                    ImageView nativeAdIcon = installedAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = installedAdView.findViewById(R.id.native_ad_title);
                    TextView nativeAdSocial = installedAdView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdDesc = installedAdView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = installedAdView.findViewById(R.id.native_ad_call_to_action);

                    // Set ad assets
                    nativeAdTitle.setText(installedNativeAd.getAdTitle());
                    nativeAdSocial.setText(installedNativeAd.getAdSocialContext());
                    nativeAdDesc.setText(installedNativeAd.getAdBody());
                    nativeAdCallToAction.setText(installedNativeAd.getAdCallToAction());

                    // Download and set ad icon
                    NativeAd.downloadAndDisplayImage(installedNativeAd.getAdIcon(), nativeAdIcon);

                    // Add AdChoicesView
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container_Installed);
                    AdChoicesView adChoicesView = new AdChoicesView(FakeCoverAppList.this, installedNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the ad view for clicks
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdCallToAction);
                    installedNativeAd.registerViewForInteraction(installedAdContainer, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("onError", "onError" + adError.getErrorMessage());

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("onAdClicked", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("onLoggingImpression", "onLoggingImpression");

            }
        });


        installedNativeAd.loadAd();
    }

    /**
     * Raw AsyncTask: doInBackground runs queryApps off the UI thread and onPostExecute runs
     * displayApps on it. The task writes straight into the activity's lists and lockedStates, so
     * running it twice without clearing them would add every app again.
     */
    public class GetAppsData extends AsyncTask {
        Activity activity;

        public GetAppsData(Activity activity) {
            this.activity = activity;
        }

        @SuppressLint("LongLogTag")
        protected String queryApps(String... strings) {

            // Apps whose package matches a stored entry go to the locked list
            if (appPrefs.getLockedApps(activity) != null) {
                for (int i = 0; i < Utility.appList.size(); i++) {

                    for (int j = 0; j < appPrefs.getLockedApps(activity).size(); j++) {

                        // String.matches treats the stored entry as a regular expression that must
                        // cover the whole package name. An app matched by two entries is added to
                        // lockedApps once for each matching entry.
                        if (Utility.appList.get(i).getPackageName().matches(appPrefs.getLockedApps(activity).get(j))) {

                            lockedStates.put(Utility.appList.get(i).getPackageName(), true);
                            AppInfo app = new AppInfo();
                            app.setLabel(Utility.appList.get(i).getLabel());
                            app.setPackageName(Utility.appList.get(i).getPackageName());
                            app.setClassName(Utility.appList.get(i).getClassName());
                            app.setState(Utility.appList.get(i).getState());
                            app.setIcon(Utility.appList.get(i).getIcon());
                            lockedApps.add(app);
                        }
                    }

                }
            }


            for (int i = 0; i < Utility.appList.size(); i++) {
                // containsKey is checked first, so get is only unboxed when a value exists and
                // cannot give null there.
                if (!lockedStates.containsKey(Utility.appList.get(i).getPackageName())
                        || !lockedStates.get(Utility.appList.get(i).getPackageName())) {
                    boolean suggested = false;
                    // Linear search with exact equality, stopping at the first hit.
                    for (int j = 0; j < Utility.SUGGESTED_APP_PACKAGES.length; j++) {
                        if (Utility.SUGGESTED_APP_PACKAGES[j].equals(Utility.appList.get(i)
                                .getPackageName())) {
                            suggested = true;
                            break;
                        }
                    }
                    // A new AppInfo copies the five fields, so the section lists hold their own
                    // objects rather than the ones in Utility.appList.
                    AppInfo app = new AppInfo();
                    app.setLabel(Utility.appList.get(i).getLabel());
                    app.setPackageName(Utility.appList.get(i).getPackageName());
                    app.setClassName(Utility.appList.get(i).getClassName());
                    app.setState(Utility.appList.get(i).getState());
                    app.setIcon(Utility.appList.get(i).getIcon());
                    if (suggested) {
                        suggestedApps.add(app);
                    } else {
                        installedApps.add(app);
                    }
                }
            }


            // Only installedApps is sorted; locked and suggested keep Utility.appList order.
            if (installedApps.size() > 0) {
                Collections.sort(installedApps, new Comparator() {
                    public int compareLabels(AppInfo app1, AppInfo app2) {
                        // Compares the labels case-insensitively under the default locale:
                        // "banana" and "Apple" become "apple" < "banana", so Apple comes first.
                        return app1.getLabel().toLowerCase(Locale.getDefault()).compareTo(app2.getLabel().toLowerCase(Locale.getDefault()));
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareLabels((AppInfo) lhs, (AppInfo) rhs);
                    }
                });
            }
            // Always null, so onPostExecute and displayApps always receive null.
            return null;
        }

        /**
         * Hides the progress overlay and shows layout_disable unless disguiseEnabled is set. A
         * section is made visible and given an adapter only if its list is non-empty; an empty
         * section keeps its layout's visibility and gets no adapter.
         */
        protected void displayApps(String s) {
            super.onPostExecute(s);

            if (disguiseEnabled) {
                layout_disable.setVisibility(View.GONE);
            } else {
                layout_disable.setVisibility(View.VISIBLE);
            }

            layout_progress.setVisibility(View.GONE);
            if (lockedApps.size() != 0) {
                layout_lock_apps.setVisibility(View.VISIBLE);
                // Every adapter gets the same lockedStates map, so a state change made through one
                // is seen by the others.
                lockedAdapter = new AppAdapterDisguiseCover(lockedApps, activity, lockedStates);
                ListLockedApps.setAdapter(lockedAdapter);
            }

            if (installedApps.size() != 0) {
                layout_installed_apps.setVisibility(View.VISIBLE);


                installedAdapter = new AppAdapterDisguiseCover(installedApps, activity, lockedStates);
                ListInstalled.setAdapter(installedAdapter);
            }

            if (suggestedApps.size() != 0) {
                layout_suggested_apps.setVisibility(View.VISIBLE);

                suggestedAdapter = new AppAdapterDisguiseCover(suggestedApps, activity, lockedStates);
                ListSuggestedApps.setAdapter(suggestedAdapter);
            }
        }

        @Override
        @SuppressLint("LongLogTag")
        protected Object doInBackground(Object[] params) {

            return queryApps((String[]) params);
        }

        @Override
        protected void onPostExecute(Object param) {
            displayApps((String) param);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            layout_disable.setVisibility(View.VISIBLE);
            layout_progress.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows a full-screen dialog that can be cancelled. Only the "got it" button stores
     * KEY_FAKE_COVER_DIALOG_SHOWN, so closing it with back or a touch outside lets it appear again
     * the next time the activity is created.
     */
    void showDisguiseDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fake_cover_list_app);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dilog_bg_cover);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        AppCompatButton btn_got_it = dialog.findViewById(R.id.btn_got_it);
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppSharedPreferen app_pref = new AppSharedPreferen();
                app_pref.putBoolean(FakeCoverAppList.this, AppSharedPreferen.KEY_FAKE_COVER_DIALOG_SHOWN, true);
                dialog.dismiss();
            }
        });


        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        // Set after setContentView and before show, so the dialog fills the screen when it
        // appears.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disguise_cover);
        ButterKnife.bind(FakeCoverAppList.this);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(FakeCoverAppList.this);
        View customNav = inflater.inflate(R.layout.custom_actionbar, null);

        TextView txt_title = customNav.findViewById(R.id.txt_title_ac);


        // Replaces the action bar content with custom_actionbar, whose title text is set just
        // below.
        getSupportActionBar().setCustomView(customNav);

        txt_title.setText("Disguise Cover");


        AppSharedPreferen asp = new AppSharedPreferen();
        // Shown only until the dialog's button has stored the flag as true.
        if (!asp.getBoolean(FakeCoverAppList.this, AppSharedPreferen.KEY_FAKE_COVER_DIALOG_SHOWN)) {
            showDisguiseDialog();
        }
        lockedLayoutManager = new LinearLayoutManager(FakeCoverAppList.this);
        suggestedLayoutManager = new LinearLayoutManager(FakeCoverAppList.this);
        installedLayoutManager = new LinearLayoutManager(FakeCoverAppList.this);

        ListLockedApps.setLayoutManager(lockedLayoutManager);
        ListSuggestedApps.setLayoutManager(suggestedLayoutManager);
        ListInstalled.setLayoutManager(installedLayoutManager);

        appPrefs = new AppSharedPreferen();
        lockedApps.clear();
        installedApps.clear();
        suggestedApps.clear();
        allApps.clear();

        // Copies each entry of Utility.appList into allApps with the same five fields used by
        // queryApps.
        for (int i = 0; i < Utility.appList.size(); i++) {
            AppInfo newInfo = new AppInfo();
            newInfo.setLabel(Utility.appList.get(i).getLabel());
            newInfo.setPackageName(Utility.appList.get(i).getPackageName());
            newInfo.setClassName(Utility.appList.get(i).getClassName());
            newInfo.setState(Utility.appList.get(i).getState());
            newInfo.setIcon(Utility.appList.get(i).getIcon());
            allApps.add(newInfo);
        }

        // The same prefs object is reused by the switch listener
        // to write the flag.
        prefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            storedValue = prefs.getString(AppSharedPreferen.KEY_STORED_VALUE, "");
            disguiseEnabled = prefs.getBoolean(AppSharedPreferen.KEY_DISGUISE_ENABLED, false);

        }
        // Set before the listener is attached, so restoring the saved state does not write prefs
        // or restart the service.
        switch_Enable.setChecked(disguiseEnabled);

        // Ads are loaded only when the flag was on at creation; turning the switch on later does
        // not load them.
        if (disguiseEnabled) {
            myScrollView.setEnableScrolling(true);
            switch_Enable.setText("Enable");
            isDisguiseEnabled = true;
            layout_disable.setVisibility(View.GONE);

            loadLockedNativeAd();
            loadSuggestedNativeAd();
            loadInstalledNativeAd();

        } else {
            switch_Enable.setText("Disable");
            myScrollView.setEnableScrolling(false);
            layout_disable.setVisibility(View.VISIBLE);
            isDisguiseEnabled = false;
        }
        switch_Enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new editor is taken for each toggle, and its change is written by commit at
                // the end of this method.
                editor = prefs.edit();
                editor.putBoolean(AppSharedPreferen.KEY_DISGUISE_ENABLED, isChecked);


                // Restart the checking service so it picks up the new setting
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(FakeCoverAppList.this)) {
                        stopService(new Intent(FakeCoverAppList.this, AppCheckServices.class));
                        startService(new Intent(FakeCoverAppList.this, AppCheckServices.class));
                    }
                } else {
                    stopService(new Intent(FakeCoverAppList.this, AppCheckServices.class));
                    startService(new Intent(FakeCoverAppList.this, AppCheckServices.class));
                }

                if (isChecked) {
                    switch_Enable.setText("Enable");
                    myScrollView.setEnableScrolling(true);
                    isDisguiseEnabled = isChecked;
                    layout_disable.setVisibility(View.GONE);

                } else {
                    switch_Enable.setText("Disable");
                    myScrollView.setEnableScrolling(false);
                    isDisguiseEnabled = isChecked;
                    layout_disable.setVisibility(View.VISIBLE);
                }


                // commit writes synchronously on the UI thread and returns whether the write
                // succeeded; the result is ignored.
                editor.commit();
            }
        });

        // Runs after the lists are cleared and the layout managers are set; its onPreExecute shows
        // the progress overlay.
        new GetAppsData(FakeCoverAppList.this).execute(new String[0]);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.disguise, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here and consumed; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow acts the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.menu_help) {
            // Opens FakeCoverList for help, then falls through to the default handling of the menu
            // item.
            startActivity(new Intent(FakeCoverAppList.this, FakeCoverList.class));

        }

        return super.onOptionsItemSelected(item);
    }
}
