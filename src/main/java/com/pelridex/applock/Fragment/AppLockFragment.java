/*
 * Builds the app-lock screen, which shows the device's apps in four RecyclerView sections (locked,
 * advance, installed and suggested), each paired with a native ad container filled by its own
 * loader. onCreateView binds the views, requests all five ads and sets one layout manager per
 * list. It then checks usage access and the overlay permission to pick which prompt or protection
 * panel shows, and starts the app-check service once both are held. The app lists live in static
 * fields of Utility. If an earlier load left appListCopy filled, they are reused; otherwise two
 * AsyncTasks rebuild them in order. GetLockedApp fills lockedApps and lockedMap, and
 * GetAppInstalled then splits the remaining apps by reading lockedMap, so it must run second.
 */
package com.pelridex.applock.Fragment;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.pelridex.applock.Activity.MenuActivity;
import com.pelridex.applock.Activity.PrivacyProtectionActivity;
import com.pelridex.applock.Adapter.AppAdapter;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AlarmReceiver;
import com.pelridex.applock.Service.AppCheckServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLockFragment extends Fragment {

    /**
     * Created afresh by GetLockedApp on each background run; nothing else in this class assigns
     * it.
     */
    AppSharedPreferen appSharedPreference;
    /**
     * Inflated root of the fragment layout; the ad callbacks look up their AdChoices containers
     * through it, so it must be assigned before any ad is requested.
     */
    View rootView;
    @BindView(R.id.list_locked_app)
    RecyclerView ListLockedApps;
    @BindView(R.id.list_suggested_apps)
    RecyclerView ListSuggestedApps;
    ///////////Advance////////
    @BindView(R.id.list_advance_app)
    RecyclerView ListAdvanceApps;
    @BindView(R.id.layout_advance)
    RelativeLayout layout_advance;
    ///////////Installed///////
    @BindView(R.id.list_installed)
    RecyclerView ListInstalled;
    @BindView(R.id.layout_installed)
    RelativeLayout layout_installed;
    @BindView(R.id.layout_suggested)
    RelativeLayout layout_suggested;
    @BindView(R.id.layout_locked)
    RelativeLayout layout_locked;
    @BindView(R.id.layout_loading)
    RelativeLayout layout_loading;
    @BindView(R.id.layout_overlay_permission)
    RelativeLayout layout_overlay_permission;
    @BindView(R.id.layout_adv_protect)
    RelativeLayout layout_adv_protect;
    @BindView(R.id.layout_usage_permit)
    RelativeLayout layout_usage_permit;

    @BindView(R.id.scrollview)
    ScrollView scrollview;


    /**
     * One layout manager per list, because a RecyclerView layout manager can be attached to only
     * one RecyclerView at a time.
     */
    RecyclerView.LayoutManager lockedLayoutManager;
    RecyclerView.LayoutManager suggestedLayoutManager;
    RecyclerView.LayoutManager installedLayoutManager;
    RecyclerView.LayoutManager advanceLayoutManager;

    /**
     * Every adapter is given the shared Utility.lockedMap along with its own list, so all sections
     * read one locked/unlocked state.
     */
    AppAdapter lockedAdapter;
    AppAdapter installedAdapter;
    AppAdapter suggestedAdapter;
    AppAdapter advanceAdapter;

    /* native ad */
    NativeAd homeNativeAd;
    /*  locked  native ad */
    NativeAd lockedNativeAd;

    /*  suggested  native ad */
    NativeAd suggestedNativeAd;

    /*  advance  native ad */
    NativeAd advanceNativeAd;
    /*  installed  native ad */
    NativeAd installedNativeAd;

    /* home native ad */
    @BindView(R.id.native_ad_container)
    LinearLayout nativeAdContainer;
    /**
     * Row inflated for the most recent home ad; each successful load replaces the reference and
     * appends a new child to nativeAdContainer.
     */
    LinearLayout homeAdView;
    /* locked  native ad */
    LinearLayout lockedAdView;

    @BindView(R.id.native_ad_container_locked)
    LinearLayout nativeAdContainerLocked;
    /* suggested native ad */
    LinearLayout suggestedAdView;

    @BindView(R.id.native_ad_container_suggested)
    LinearLayout nativeAdContainerSuggested;

    /* advance native ad */
    LinearLayout advanceAdView;
    /**
     * Looked up by id in loadAdvanceAd instead of being bound, so it stays null until that method
     * runs.
     */
    LinearLayout advanceAdContainer;
    /* installed native ad */
    LinearLayout installedAdView;
    /**
     * Like advanceAdContainer, found in rootView when loadInstalledAd runs.
     */
    LinearLayout installedAdContainer;
    /* the permission watchers waiting for a grant, one of each; onDestroy removes them */
    AppOpsManager.OnOpChangedListener usageWatcher, overlayWatcher;

    ///////////////Native Ad Code//////////////////
    private void loadHomeAd() {
        // Each of the five loaders builds its NativeAd from the same placement string resource,
        // and attaches the listener before calling loadAd so the load result reaches it.
        homeNativeAd = new NativeAd(getActivity(), getString(R.string.facebook_native_home));
        homeNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The callbacks arrive on the main thread after onCreateView has returned, by
                // which time the bound containers exist.
                Log.e("onAdLoaded", "onAdLoaded");
                // Unregister last ad
                if (homeNativeAd != null) {

                    // Clears any views this ad object registered before, so the registration below
                    // starts clean.
                    homeNativeAd.unregisterView();

                }

                // Inflate Native Ad into Container
                try {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Inflated with attachToRoot false so the container's layout params apply,
                    // then added explicitly on the next line.
                    homeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);

                    nativeAdContainer.addView(homeAdView);

                    // The ad layout must contain these ids; if one is missing, the cast or setText
                    // throws and the catch below leaves the ad partly filled.
                    ImageView adIcon = (ImageView) homeAdView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) homeAdView.findViewById(R.id.native_ad_title);
                    TextView adSocialContext = (TextView) homeAdView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) homeAdView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) homeAdView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    adTitle.setText(homeNativeAd.getAdTitle());
                    adSocialContext.setText(homeNativeAd.getAdSocialContext());
                    adBody.setText(homeNativeAd.getAdBody());
                    adCallToAction.setText(homeNativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(homeNativeAd.getAdIcon(), adIcon);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container);
                    // The AdChoices view is added to a container found through rootView, not
                    // through the inflated ad row.
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), homeNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // The icon and the call-to-action are clickable
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adIcon);
                    clickableViews.add(adCallToAction);

                    // Register the clickable views
                    homeNativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                } catch (Exception e) {
                    // Any failure here, such as a missing view id or a detached fragment returning
                    // a null activity, is only printed and the section keeps whatever views were
                    // already added.
                    e.printStackTrace();

                }

            }


            // A failed load only logs, so the container stays empty and no other section is
            // affected.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("onError", "onError" + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e("onAdClicked", "onAdClicked");


            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("onLoggingImpression", "onLoggingImpression");


            }
        });

        // Request an ad
        homeNativeAd.loadAd();

    }

    /**
     * Same flow as loadHomeAd, aimed at the locked section's container, ad layout and AdChoices
     * container.
     */
    private void loadLockedAd() {
        lockedNativeAd = new NativeAd(getActivity(), getString(R.string.facebook_native_home));
        lockedNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("onAdLoaded", "onAdLoaded");
                // Unregister last ad
                if (lockedNativeAd != null) {

                    lockedNativeAd.unregisterView();

                }

                // Inflate Native Ad into Container
                try {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Uses native_ad_layout_locked, so this row can differ in look from the home
                    // ad while keeping the same view ids.
                    lockedAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_locked, nativeAdContainerLocked, false);

                    nativeAdContainerLocked.addView(lockedAdView);

                    ImageView adIcon = (ImageView) lockedAdView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) lockedAdView.findViewById(R.id.native_ad_title);
                    TextView adSocialContext = (TextView) lockedAdView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) lockedAdView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) lockedAdView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    adTitle.setText(lockedNativeAd.getAdTitle());
                    adSocialContext.setText(lockedNativeAd.getAdSocialContext());
                    adBody.setText(lockedNativeAd.getAdBody());
                    adCallToAction.setText(lockedNativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(lockedNativeAd.getAdIcon(), adIcon);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container_locked);
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), lockedNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // The icon and the call-to-action are clickable
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adIcon);
                    clickableViews.add(adCallToAction);

                    // Register the clickable views
                    lockedNativeAd.registerViewForInteraction(nativeAdContainerLocked, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }


            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("onError", "onError" + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e("onAdClicked", "onAdClicked");


            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("onLoggingImpression", "onLoggingImpression");


            }
        });

        // Request an ad
        lockedNativeAd.loadAd();

    }

    /**
     * Same flow as loadHomeAd, for the suggested section.
     */
    private void loadSuggestedAd() {
        suggestedNativeAd = new NativeAd(getActivity(), getString(R.string.facebook_native_home));
        suggestedNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("onAdLoaded", "onAdLoaded");
                // Unregister last ad
                if (suggestedNativeAd != null) {

                    suggestedNativeAd.unregisterView();

                }

                // Inflate Native Ad into Container
                try {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    suggestedAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_suggested, nativeAdContainerSuggested, false);

                    nativeAdContainerSuggested.addView(suggestedAdView);

                    ImageView adIcon = (ImageView) suggestedAdView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) suggestedAdView.findViewById(R.id.native_ad_title);
                    TextView adSocialContext = (TextView) suggestedAdView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) suggestedAdView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) suggestedAdView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    adTitle.setText(suggestedNativeAd.getAdTitle());
                    adSocialContext.setText(suggestedNativeAd.getAdSocialContext());
                    adBody.setText(suggestedNativeAd.getAdBody());
                    adCallToAction.setText(suggestedNativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(suggestedNativeAd.getAdIcon(), adIcon);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container_suggested);
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), suggestedNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // The icon and the call-to-action are clickable
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adIcon);
                    clickableViews.add(adCallToAction);

                    // Register the clickable views
                    suggestedNativeAd.registerViewForInteraction(nativeAdContainerSuggested, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }


            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("onError", "onError" + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e("onAdClicked", "onAdClicked");


            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("onLoggingImpression", "onLoggingImpression");


            }
        });

        // Request an ad
        suggestedNativeAd.loadAd();

    }

    /**
     * Same flow as loadHomeAd, except that the container is found by id in rootView when this
     * method runs rather than through ButterKnife.
     */
    private void loadAdvanceAd() {
        advanceNativeAd = new NativeAd(getActivity(), getString(R.string.facebook_native_home));
        // Must be looked up before the callback runs, because onAdLoaded adds the ad row to this
        // field.
        advanceAdContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container_advance);
        advanceNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("onAdLoaded", "onAdLoaded");
                // Unregister last ad
                if (advanceNativeAd != null) {

                    advanceNativeAd.unregisterView();

                }

                // Inflate Native Ad into Container
                try {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    advanceAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_advance, advanceAdContainer, false);

                    advanceAdContainer.addView(advanceAdView);

                    ImageView adIcon = (ImageView) advanceAdView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) advanceAdView.findViewById(R.id.native_ad_title);
                    TextView adSocialContext = (TextView) advanceAdView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) advanceAdView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) advanceAdView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    adTitle.setText(advanceNativeAd.getAdTitle());
                    adSocialContext.setText(advanceNativeAd.getAdSocialContext());
                    adBody.setText(advanceNativeAd.getAdBody());
                    adCallToAction.setText(advanceNativeAd.getAdCallToAction());

                    // Download and display the ad advance icon.
                    NativeAd.downloadAndDisplayImage(advanceNativeAd.getAdIcon(), adIcon);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container_Advance);
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), advanceNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // The icon and the call-to-action are clickable
                    List<View> advanceClickableViews = new ArrayList<>();
                    advanceClickableViews.add(adIcon);
                    advanceClickableViews.add(adCallToAction);

                    // Register the clickable views
                    advanceNativeAd.registerViewForInteraction(advanceAdContainer, advanceClickableViews);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }


            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("onError", "onError" + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e("onAdClicked", "onAdClicked");


            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("onLoggingImpression", "onLoggingImpression");


            }
        });

        // Request an ad
        advanceNativeAd.loadAd();

    }

    /**
     * Same flow as loadAdvanceAd, for the installed section; its container is also found in
     * rootView at request time.
     */
    private void loadInstalledAd() {
        installedNativeAd = new NativeAd(getActivity(), getString(R.string.facebook_native_home));
        installedAdContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container_installed);
        installedNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("onAdLoaded", "onAdLoaded");
                // Unregister last ad
                if (installedNativeAd != null) {

                    installedNativeAd.unregisterView();

                }

                // Inflate Native Ad into Container
                try {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    installedAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_installed, installedAdContainer, false);

                    installedAdContainer.addView(installedAdView);

                    ImageView adIcon = (ImageView) installedAdView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) installedAdView.findViewById(R.id.native_ad_title);
                    TextView adSocialContext = (TextView) installedAdView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) installedAdView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) installedAdView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    adTitle.setText(installedNativeAd.getAdTitle());
                    adSocialContext.setText(installedNativeAd.getAdSocialContext());
                    adBody.setText(installedNativeAd.getAdBody());
                    adCallToAction.setText(installedNativeAd.getAdCallToAction());

                    // Download and display the ad installed icon.
                    NativeAd.downloadAndDisplayImage(installedNativeAd.getAdIcon(), adIcon);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container_Installed);
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), installedNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // The icon and the call-to-action are clickable
                    List<View> installedClickableViews = new ArrayList<>();
                    installedClickableViews.add(adIcon);
                    installedClickableViews.add(adCallToAction);

                    // Register the clickable views
                    installedNativeAd.registerViewForInteraction(installedAdContainer, installedClickableViews);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }


            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("onError", "onError" + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e("onAdClicked", "onAdClicked");


            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("onLoggingImpression", "onLoggingImpression");


            }
        });

        // Request an ad
        installedNativeAd.loadAd();

    }

    //////////End Ad code///////////


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_apps_lock, container, false);
        // Binding must come before the ad loaders, since their callbacks add views to bound
        // containers.
        ButterKnife.bind(this, rootView);
        // The five requests go out one after another; each completes on its own schedule and fills
        // only its own container.
        loadHomeAd();
        loadLockedAd();
        loadSuggestedAd();
        loadAdvanceAd();
        loadInstalledAd();
        // The adapters are set later, either in the reuse branch below or when the AsyncTasks
        // finish; until then the lists render nothing.
        advanceLayoutManager = new LinearLayoutManager(getActivity());
        lockedLayoutManager = new LinearLayoutManager(getActivity());
        suggestedLayoutManager = new LinearLayoutManager(getActivity());
        installedLayoutManager = new LinearLayoutManager(getActivity());
        ListLockedApps.setLayoutManager(lockedLayoutManager);
        ListSuggestedApps.setLayoutManager(suggestedLayoutManager);
        ListInstalled.setLayoutManager(installedLayoutManager);
        ListAdvanceApps.setLayoutManager(advanceLayoutManager);

        // The protection panel opens PrivacyProtectionActivity; it is only visible when both
        // permission checks below pass.
        layout_adv_protect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrivacyProtectionActivity.class));
            }
        });

        // Posted to the main thread with a 300 ms delay, so the scroll reset runs after this
        // method has returned and the views have had time to lay out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollview.scrollTo(0, 0);
            }
        }, 300);

        ///////show layout adv protect
        if (!hasUsageStatsPermission()) {
            // Without usage access only the usage prompt shows. The overlay prompt is not set in
            // this case and keeps the visibility the layout gives it.
            layout_usage_permit.setVisibility(View.VISIBLE);
            layout_adv_protect.setVisibility(View.GONE);
        } else {
            layout_usage_permit.setVisibility(View.GONE);
            layout_adv_protect.setVisibility(View.VISIBLE);
        }

        // The second call returns the same answer as the first. When it is false this block is
        // skipped, so the overlay check, and its watcher, only run once usage access is held.
        if (hasUsageStatsPermission()) {
            if (!hasOverlayPermission()) {

                // Usage access granted but overlay missing: the overlay prompt replaces the
                // protection panel.
                layout_overlay_permission.setVisibility(View.VISIBLE);
                layout_adv_protect.setVisibility(View.GONE);

            } else {
                // Both permissions held: the monitoring service is started on every view creation,
                // and the protection panel is shown.
                startAppCheckService();
                layout_overlay_permission.setVisibility(View.GONE);
                layout_adv_protect.setVisibility(View.VISIBLE);
            }

        }

        layout_overlay_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system overlay settings page for this package; the watcher registered
                // in hasOverlayPermission notices the grant and restarts the menu.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
            }
        });

        layout_usage_permit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system usage-access screen; the grant is picked up by the usage
                // watcher registered in hasUsageStatsPermission.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivityForResult(intent, 1);
            }
        });

        // Reuse the lists this fragment already loaded (appListCopy), otherwise load them in the background
        if (Utility.appListCopy.size() != 0) {
            // When appListCopy is filled but allApps is empty, nothing in this branch runs, so the
            // loading layout stays visible and no adapter is set.
            if (Utility.allApps.size() != 0) {
                Log.e("00000000000", "xxxxxxxxxxxxxxxxxxxxx");
                layout_loading.setVisibility(View.GONE);
                ////////////locked////////////////////
                if (Utility.lockedApps.size() != 0) {
                    layout_locked.setVisibility(View.VISIBLE);
                    // The adapters wrap the shared static lists directly, so a later rebuild of
                    // those lists changes what these adapters hold.
                    lockedAdapter = new AppAdapter(Utility.lockedApps, getActivity(), Utility.lockedMap);
                    ListLockedApps.setAdapter(lockedAdapter);
                } else layout_locked.setVisibility(View.GONE);

                ////////////advance////////////////////
                if (Utility.advanceApps.size() != 0) {
                    layout_advance.setVisibility(View.VISIBLE);
                    advanceAdapter = new AppAdapter(Utility.advanceApps, getActivity(), Utility.lockedMap);
                    ListAdvanceApps.setAdapter(advanceAdapter);

                } else layout_advance.setVisibility(View.GONE);

                ////////////installed////////////////////
                if (Utility.installedApps.size() != 0) {
                    layout_installed.setVisibility(View.VISIBLE);
                    installedAdapter = new AppAdapter(Utility.installedApps, getActivity(), Utility.lockedMap);
                    ListInstalled.setAdapter(installedAdapter);

                } else layout_installed.setVisibility(View.GONE);
                ////////////Suggested////////////////////
                if (Utility.suggestedApps.size() != 0) {
                    layout_suggested.setVisibility(View.VISIBLE);
                    suggestedAdapter = new AppAdapter(Utility.suggestedApps, getActivity(), Utility.lockedMap);
                    ListSuggestedApps.setAdapter(suggestedAdapter);

                } else layout_suggested.setVisibility(View.GONE);
            }
        } else {
            // The saved app list from shared preferences is the source for every section in this
            // reload.
            Utility.allApps = AppSharedPreferen.getAppList(getActivity());

            // lockedApps is emptied because GetLockedApp only appends to it.
            Utility.lockedApps.clear();
            // lockedMap too: an app unlocked elsewhere (the lock screen's menu) keeps a stale
            // "locked" entry otherwise, and GetAppInstalled leaves it out of every list.
            Utility.lockedMap.clear();
            Utility.appList.clear();
            // After these two assignments allApps, appList and appListCopy all refer to one list
            // object, so a filled saved list makes the next view creation take the reuse branch
            // above.
            Utility.appList = Utility.allApps;
            Utility.appListCopy = Utility.allApps;
            // AsyncTask.execute runs tasks one at a time in submission order on the default
            // executor, so GetLockedApp has filled lockedMap before GetAppInstalled reads it.
            // Swapping these two lines would put locked apps into the other groups.
            new GetLockedApp().execute();
            new GetAppInstalled().execute();

        }


        return rootView;
    }

    /**
     * Returns true below Lollipop, where this check is skipped, or when the usage-stats app-op is
     * MODE_ALLOWED. Any other mode counts as not granted and, as a side effect, registers a
     * watcher before returning false.
     */
    public boolean hasUsageStatsPermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        // Reads the app-op mode rather than a manifest permission, because usage access is granted
        // through app-ops from the settings screen.
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getActivity().getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }

        // Restart the menu once usage access has been granted
        if (usageWatcher != null) appOps.stopWatchingMode(usageWatcher); // onCreateView asks twice
        // The watcher is stored in usageWatcher so it can be replaced on the next call and removed
        // in onDestroy.
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                getActivity().getApplicationContext().getPackageName(), usageWatcher = new AppOpsManager.OnOpChangedListener() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        // The callback fires on any change to this op, including a revoke, so the
                        // mode is read again and only MODE_ALLOWED goes on.
                        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                android.os.Process.myUid(), getActivity().getPackageName());
                        if (mode != AppOpsManager.MODE_ALLOWED) {
                            return;
                        }
                        // Stops watching first, so a single grant restarts the menu only once.
                        appOps.stopWatchingMode(this);
                        // NEW_TASK is required when starting from the application context, and
                        // CLEAR_TASK drops the current task so MenuActivity starts fresh and
                        // rebuilds this fragment with the permission in place.
                        Intent intent = new Intent(getActivity(), MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().getApplicationContext().startActivity(intent);
                    }
                });

        return false;
    }

    @Override
    public void onDestroy() {
        // a fragment that is gone has no activity to restart the menu from
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        // Either watcher may still be registered if its permission was never granted, since a
        // watcher only stops itself after a grant.
        if (usageWatcher != null) appOps.stopWatchingMode(usageWatcher);
        if (overlayWatcher != null) appOps.stopWatchingMode(overlayWatcher);
        // super.onDestroy is called last because the lines above still need getActivity.
        super.onDestroy();
    }

    /**
     * Starts AppCheckServices right away, then schedules AlarmReceiver to fire every half hour
     * from now on the elapsed-realtime clock, waking the device.
     */
    public void startAppCheckService() {

        getActivity().startService(new Intent(getActivity(), AppCheckServices.class));


        try {

            AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            // Request code 999 with the same AlarmReceiver intent resolves to the same
            // PendingIntent on every call, so cancel removes the earlier schedule and setRepeating
            // replaces it instead of stacking alarms.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 999, new Intent(getActivity(), AlarmReceiver.class), 0);

            // cancel current scheduler
            if (alarm != null) {
                alarm.cancel(alarmIntent);
            }

            // schedule service
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);

        } catch (Exception e) {
            // A scheduling failure is only printed; the service started above keeps running.
            e.printStackTrace();
        }

    }


    /**
     * Returns true below Marshmallow, where this check is skipped; otherwise it reads the
     * SYSTEM_ALERT_WINDOW app-op and treats anything but MODE_ALLOWED as missing. A missing
     * permission registers a watcher, just as in hasUsageStatsPermission.
     */
    public boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                android.os.Process.myUid(), getActivity().getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }

        // Restart the menu once the overlay permission has been granted
        if (overlayWatcher != null) appOps.stopWatchingMode(overlayWatcher);
        // Any earlier overlay watcher is stopped first, so at most one is registered at a time.
        appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                getActivity().getApplicationContext().getPackageName(), overlayWatcher = new AppOpsManager.OnOpChangedListener() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        // Rechecked because the callback also fires when the op changes to
                        // something other than allowed.
                        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                                android.os.Process.myUid(), getActivity().getPackageName());
                        if (mode != AppOpsManager.MODE_ALLOWED) {
                            return;
                        }
                        // Unregisters itself, then restarts the menu in a cleared task just as the
                        // usage watcher does.
                        appOps.stopWatchingMode(this);
                        Intent intent = new Intent(getActivity(), MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().getApplicationContext().startActivity(intent);
                    }
                });

        return false;
    }

    /**
     * Runs in the background. It marks every app in allApps whose package matches a saved locked
     * entry, and copies each match into lockedApps.
     */
    class GetLockedApp extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            // A new preferences helper is made on every run; getLockedApps is read with the
            // fragment's activity as context.
            appSharedPreference = new AppSharedPreferen();

            // A null saved set skips the loop, leaving lockedApps empty and lockedMap without
            // entries.
            if (appSharedPreference.getLockedApps(getActivity()) != null) {
                for (AppInfo info : Utility.allApps) {
                    for (String lockedApp : appSharedPreference.getLockedApps(getActivity())) {
                        // String.matches treats each saved entry as a regular expression that must
                        // cover the whole package name, not as a plain string comparison.
                        if (info.getPackageName().matches(lockedApp)) {
                            // GetAppInstalled reads this true value to keep the app out of the
                            // unlocked groups, and the adapters read it to show the app as locked.
                            Utility.lockedMap.put(info.getPackageName(), true);
                            // A fresh AppInfo carrying only label, package and icon, so lockedApps
                            // does not share objects with allApps.
                            AppInfo app_info = new AppInfo();
                            app_info.setLabel(info.getLabel());
                            app_info.setPackageName(info.getPackageName());
                            app_info.setIcon(info.getIcon());

                            // If two saved entries match the same package, that app is added once
                            // per match, so it appears twice in the list.
                            Utility.lockedApps.add(app_info);

                        }

                    }
                }
                // The locked list is shown in a random order on every reload.
                Collections.shuffle(Utility.lockedApps);

            }


            return null;
        }

        /**
         * Runs on the main thread. It hides the loading layout only when allApps is non-empty;
         * with an empty saved list the loading layout stays visible.
         */
        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            if (Utility.allApps.size() != 0) {

                layout_loading.setVisibility(View.GONE);
                ////////////locked////////////////////
                if (Utility.lockedApps.size() != 0) {
                    // The section shows only when at least one app is locked; otherwise it is
                    // hidden.
                    layout_locked.setVisibility(View.VISIBLE);
                    lockedAdapter = new AppAdapter(Utility.lockedApps, getActivity(), Utility.lockedMap);
                    ListLockedApps.setAdapter(lockedAdapter);
                } else layout_locked.setVisibility(View.GONE);


            }

        }


    }

    /**
     * Runs in the background after GetLockedApp. It puts every app not marked locked into
     * installedApps, then moves matches for the two package lists into the advance and suggested
     * groups.
     */
    class GetAppInstalled extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {


            // The four groups are cleared first because the loops below only append to them.
            Utility.unlockedApps.clear();
            Utility.installedApps.clear();
            Utility.suggestedApps.clear();
            Utility.advanceApps.clear();
            // Reads appList, which onCreateView has just pointed at the same list as allApps.
            for (AppInfo info : Utility.appList) {
                // An app counts as unlocked when lockedMap has no entry for it or maps it to
                // false.
                if (!Utility.lockedMap.containsKey(info.getPackageName()) || !Utility.lockedMap.get(info.getPackageName())) {


                    AppInfo app_info = new AppInfo();
                    app_info.setLabel(info.getLabel());
                    app_info.setPackageName(info.getPackageName());
                    app_info.setIcon(info.getIcon());

                    // The same AppInfo instance goes into both installedApps and unlockedApps, so
                    // installedApps.remove(info) below finds it by identity even if AppInfo does
                    // not override equals.
                    Utility.installedApps.add(app_info);

                    Utility.unlockedApps.add(app_info);

                }

            }

            // Each unlocked app is checked against the advance and suggested package lists. A
            // match is copied into that group and is left out of the plain installed
            // list.
            for (AppInfo info : Utility.unlockedApps
                    ) {
                // Compares exact package names, unlike the regular-expression match in
                // GetLockedApp.
                for (String advance_package : Utility.ADVANCE_APP_PACKAGES) {
                    if (advance_package.equals(info.getPackageName())) {
                        AppInfo app_info = new AppInfo();
                        app_info.setLabel(info.getLabel());
                        app_info.setPackageName(info.getPackageName());
                        app_info.setIcon(info.getIcon());

                        Utility.advanceApps.add(app_info);
                        // Example: with three unlocked apps where one is in ADVANCE_APP_PACKAGES,
                        // advanceApps ends with one copy and installedApps with the other two.
                        Utility.installedApps.remove(info);
                    }


                }

                // A package on both lists lands in both groups; the second remove finds nothing
                // and leaves installedApps unchanged.
                for (String suggestedPackageName : Utility.SUGGESTED_APP_PACKAGES) {
                    if (suggestedPackageName.equals(info.getPackageName())) {
                        AppInfo app_info = new AppInfo();
                        app_info.setLabel(info.getLabel());
                        app_info.setPackageName(info.getPackageName());
                        app_info.setIcon(info.getIcon());

                        Utility.suggestedApps.add(app_info);
                        Utility.installedApps.remove(info);
                    }


                }

            }


            // All three groups are shuffled, so their order differs on every reload.
            Collections.shuffle(Utility.suggestedApps);
            Collections.shuffle(Utility.installedApps);
            Collections.shuffle(Utility.advanceApps);
            return null;
        }

        /**
         * Runs on the main thread. It leaves the loading layout to GetLockedApp's onPostExecute,
         * which runs first under serial execution.
         */
        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // Each group's section is shown only when that group has at least one app and hidden
            // otherwise; an empty allApps leaves every section unchanged.
            if (Utility.allApps.size() != 0) {

                ////////////advance////////////////////
                if (Utility.advanceApps.size() != 0) {
                    layout_advance.setVisibility(View.VISIBLE);
                    // A new adapter is created on each run rather than updating the old one, so
                    // the list always shows the rebuilt static group.
                    advanceAdapter = new AppAdapter(Utility.advanceApps, getActivity(), Utility.lockedMap);
                    ListAdvanceApps.setAdapter(advanceAdapter);

                } else layout_advance.setVisibility(View.GONE);
                ////////////installed////////////////////
                if (Utility.installedApps.size() != 0) {
                    layout_installed.setVisibility(View.VISIBLE);
                    installedAdapter = new AppAdapter(Utility.installedApps, getActivity(), Utility.lockedMap);
                    ListInstalled.setAdapter(installedAdapter);

                } else layout_installed.setVisibility(View.GONE);
                ////////////Suggested////////////////////
                if (Utility.suggestedApps.size() != 0) {
                    layout_suggested.setVisibility(View.VISIBLE);
                    suggestedAdapter = new AppAdapter(Utility.suggestedApps, getActivity(), Utility.lockedMap);
                    ListSuggestedApps.setAdapter(suggestedAdapter);

                } else layout_suggested.setVisibility(View.GONE);


            }

        }


    }

}
