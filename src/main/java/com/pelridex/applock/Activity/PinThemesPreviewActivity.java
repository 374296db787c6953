/*
 * Previews one PIN-pad theme chosen by name, downloads its images into a hidden per-theme folder
 * under app storage, and applies it by writing each image's path into shared preferences. onCreate
 * finds the theme in the static PinThemesFragment.pinResponses list and sets the button label from
 * two checks: whether the theme folder exists, and whether it matches the stored applied theme.
 * The download button's text is the screen's state. "DOWNLOAD" runs network and permission checks
 * and then the background DownloadImages task, and "APPLY" calls applyTheme directly. The dialog
 * built in setupDownloadDialog must exist before any click or permission result uses it, and
 * applyTheme restarts AppCheckServices once the new paths are committed.
 */
package com.pelridex.applock.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.ThemesUtility;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Fragment.PinThemesFragment;
import com.pelridex.applock.Model.PinResponse;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the views, the fields hold state shared across callbacks. themeName ties the preview,
 * the download folder and the applied-theme key together. downloadDialog and its child views are
 * reused by the download task's completion step.
 */
public class PinThemesPreviewActivity extends AppCompatActivity{
    ImageView previewImage,backButton,doneIcon,setThemeButton;
    RainbowTextView loaderText;
    AppCompatButton applyButton,cancelButton;
    AppCompatTextView downloadButton;
    private Dialog downloadDialog;
    /**
     * Set only when the "Name" extra is non-empty. It is used as the folder name under ".Themes",
     * as the key for finding the PinResponse, and as the value stored as the applied theme.
     */
    String themeName;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Created in loadInterstitialAd; the back button shows it and the dismissal callback finishes
     * the activity.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes_preview);

        previewImage = (ImageView)findViewById(R.id.img_preview);
        backButton = (ImageView)findViewById(R.id.img_back);
        downloadButton =(AppCompatTextView) findViewById(R.id.btn_download);
        setThemeButton = (ImageView) findViewById(R.id.img_set_theme);

        // Opened here for the applied-theme check; applyTheme opens it again before editing.
        prefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);

        // Only a non-empty "Name" extra selects a theme. Every entry in the shared list with that
        // name starts a preview load into the same ImageView, so with duplicates a later request
        // replaces the earlier one.
        if (!getIntent().getStringExtra("Name").equals("")) {
            themeName = getIntent().getStringExtra("Name");
            for (PinResponse pinResponse : PinThemesFragment.pinResponses) {
                if (pinResponse.getName().equals(themeName)){
                    // The preview URL is the base URL joined directly to the entry's relative
                    // preview path, with no separator added here.
                    Glide.with(this).load(ThemesUtility.BASE_URL+pinResponse.getPreviewImage()).into(previewImage);
                }
            }
        }

        // For a storage path "/data/x" and theme "Blue" this gives "/data/x/.Themes/Blue". Whether
        // this directory exists is the only test for "already downloaded"; its files are not
        // checked.
        File themesFolder = new File(Utility.getAppFolderPath(this) + "/.Themes/" + themeName);

        if (themesFolder.exists() && themesFolder.isDirectory()) {

            // The default "" means no theme was ever applied, so any real theme name fails this
            // match and shows "APPLY".
            if (prefs.getString(AppSharedPreferen.KEY_APPLIED_THEME, "").equals(themeName)) {

                // No branch of the click listener matches "APPLIED", so tapping the button while
                // this theme is active does nothing.
                downloadButton.setText("APPLIED");
                downloadButton.setBackgroundColor(getResources().getColor(R.color.active_themes));
                setThemeButton.setVisibility(View.VISIBLE);
            }else{
                // The label "APPLY" makes the next tap call applyTheme without downloading again.
                downloadButton.setText("APPLY");
                downloadButton.setBackgroundColor(getResources().getColor(R.color.colorItemMenuActive));
                setThemeButton.setVisibility(View.GONE);
            }

        }else{

            // Not downloaded and offline: the alert's Ok closes the screen, since nothing can be
            // shown or fetched. When online, the button keeps whatever label it already has.
            if (!Utility.isNetworkAvailable(PinThemesPreviewActivity.this)) {

                new AlertDialog.Builder(PinThemesPreviewActivity.this).
                        setTitle(getResources().getString(R.string.app_name)).
                        setMessage("No internet connection found. Please try again...").
                        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }


        }

        // Loaded early so the ad may be ready by the time the user presses back.
        loadInterstitialAd();

        // Must run in onCreate, because both the download path and onRequestPermissionsResult call
        // downloadDialog.isShowing() and show().
        setupDownloadDialog();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded ad, finishing is deferred to onInterstitialDismissed. Otherwise
                // the screen closes at once.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }else{
                    finish();
                }


            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button text selects the action. applyTheme itself changes the text to
                // "APPLIED", so only the colour and the set-theme marker are updated here.
                if (downloadButton.getText().toString().equals("APPLY")){

                    applyTheme();

                    Toast.makeText(PinThemesPreviewActivity.this,"Theme successful set. ",Toast.LENGTH_SHORT).show();

                    downloadButton.setBackgroundColor(getResources().getColor(R.color.active_themes));

                    setThemeButton.setVisibility(View.VISIBLE);

                    return;

                }

                if (downloadButton.getText().toString().equals("DOWNLOAD")) {


                    // Offline at tap time: the alert closes the whole screen rather than just
                    // dismissing.
                    if (!Utility.isNetworkAvailable(PinThemesPreviewActivity.this)) {

                        new AlertDialog.Builder(PinThemesPreviewActivity.this).setTitle(getResources().getString(R.string.app_name)).setMessage("No internet connection found. Please try again...").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();


                        return;
                    }

                    // Both storage permissions must already be held. On API 23 and up they are
                    // requested with code 101, and the download then continues in
                    // onRequestPermissionsResult. Below 23 no request is made here.
                    if (!Utility.hasPermissions(PinThemesPreviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(PinThemesPreviewActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }

                    } else {

                        // The isShowing guard keeps a second DownloadImages task from starting
                        // while one dialog is up. Hiding the button stops repeat taps during the
                        // download.
                        if (!downloadDialog.isShowing()) {
                            downloadButton.setVisibility(View.GONE);
                            downloadDialog.show();
                            downloadThemeImages();
                        }

                    }
                }
            }
        });
    }

    /**
     * Builds a full-screen dialog that cannot be cancelled, where the download shows a loader and
     * then offers apply or cancel. It also loads a native ad into it. The applyButton,
     * cancelButton, doneIcon and loaderText fields are assigned here and toggled later by
     * DownloadImages.onPostExecute, so this must run before any download starts.
     */
    public void setupDownloadDialog() {


        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both outside-touch and back cancellation off, only the apply and cancel buttons can
        // close the dialog.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        downloadDialog.setContentView(R.layout.dialog_download);

        applyButton = (AppCompatButton) downloadDialog.findViewById(R.id.btn_apply);
        cancelButton = (AppCompatButton) downloadDialog.findViewById(R.id.btn_cancel);
        doneIcon = (ImageView) downloadDialog.findViewById(R.id.img_done);
        loaderText = (RainbowTextView) downloadDialog.findViewById(R.id.txt_loader);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // applyTheme writes the preferences, sets the label to "APPLIED" and shows the
                // button again before the dialog closes.
                applyTheme();

                downloadButton.setBackgroundColor(getResources().getColor(R.color.active_themes));

                setThemeButton.setVisibility(View.VISIBLE);

                downloadDialog.dismiss();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel keeps the downloaded files and sets "APPLY", so a later tap applies the
                // theme without fetching again.
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("APPLY");

                downloadDialog.dismiss();

            }
        });


        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The dialog window fills the screen in both directions, matching the transparent
        // background set above.
        downloadDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);



        // The native ad is loaded asynchronously; its listener fills the container inside this
        // dialog when it arrives.
        final NativeAd nativeAd = new NativeAd(this, getString(R.string.facebook_native_security));

        final LinearLayout adContainer = (LinearLayout) downloadDialog.findViewById(R.id.native_ad_container);

        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    Log.e("onAdLoaded", "onAdLoaded");
                    if (nativeAd != null) {
                        // Clears any earlier view registration before the ad is bound to newly
                        // inflated views.
                        nativeAd.unregisterView();
                    }

                    // Inflate Native Ad into Container
                    LayoutInflater inflater = LayoutInflater.from(PinThemesPreviewActivity.this);

                    // Inflated with attachToRoot false so the layout params come from adContainer,
                    // then added explicitly on the next line.
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_fragment, adContainer, false);
                    adContainer.addView(adView);

                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) downloadDialog.findViewById(R.id.ad_choices_container);
                    // The AdChoices icon goes into its own container in the dialog, apart from the
                    // inflated ad layout.
                    AdChoicesView adChoicesView = new AdChoicesView(PinThemesPreviewActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);


                    // Register the icon, media and call-to-action views to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the icon, media and call-to-action views respond to ad clicks; the
                    // title does not.
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);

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


        nativeAd.loadAd();

    }

    /**
     * Starts one DownloadImages task with 23 URLs for the named theme: the background, the delete
     * pair, and an active/deactive pair for each digit 0–9 (1 + 2 + 20). Order does not affect
     * storage because each file is named from its own URL. Only the first entry with the name
     * starts a task: the list also holds a copy of each theme that fills an ad slot, and a second
     * task would rewrite the same files.
     */
    void downloadThemeImages() {
        for (PinResponse pinResponse : PinThemesFragment.pinResponses) {
            if (pinResponse.getName().equals(themeName)) {

                new DownloadImages().execute(
                        ThemesUtility.BASE_URL + pinResponse.getPinBackground(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactiveDelete(),
                        ThemesUtility.BASE_URL + pinResponse.getActiveDelete(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive1(),
                        ThemesUtility.BASE_URL + pinResponse.getActive1(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive2(),
                        ThemesUtility.BASE_URL + pinResponse.getActive2(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive3(),
                        ThemesUtility.BASE_URL + pinResponse.getActive3(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive4(),
                        ThemesUtility.BASE_URL + pinResponse.getActive4(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive5(),
                        ThemesUtility.BASE_URL + pinResponse.getActive5(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive6(),
                        ThemesUtility.BASE_URL + pinResponse.getActive6(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive7(),
                        ThemesUtility.BASE_URL + pinResponse.getActive7(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive8(),
                        ThemesUtility.BASE_URL + pinResponse.getActive8(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive9(),
                        ThemesUtility.BASE_URL + pinResponse.getActive9(),
                        ThemesUtility.BASE_URL + pinResponse.getDeactive0(),
                        ThemesUtility.BASE_URL + pinResponse.getActive0()
                );
                break;


            }
        }
    }

    /**
     * doInBackground downloads the URLs one after another on a worker thread. onPostExecute then
     * runs on the UI thread and switches the dialog from loading to done, or closes it when a file
     * failed.
     */
    class DownloadImages extends AsyncTask<String, Integer, String> {

        /**
         * Ensures ".Themes/<folder>" exists under the storage path, deletes any old copy of the
         * file, and streams an HTTP GET into it in 1 KB chunks. It returns true after the stream
         * is closed, and false on any answer but 200 and when any exception is caught.
         */
        private boolean downloadFile(String folder, String url, String file) {
            try {
                URL u = new URL(url);

                String SDCardRoot = Utility.getAppFolderPath(PinThemesPreviewActivity.this);

                File rootDir = new File(SDCardRoot, ".Themes");
                // mkdir creates a single level, so the two steps build ".Themes" first and then
                // the theme folder inside it.
                if (!rootDir.exists()) {
                    rootDir.mkdir();
                }

                File folderDir = new File(SDCardRoot + "/.Themes", folder);
                if (!folderDir.exists()) {
                    folderDir.mkdir();
                }

                File imageFile = new File(folderDir, file);

                // Removing the old copy first means a re-download replaces the file rather than
                // keeping stale data.
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                URLConnection conn = u.openConnection();

                InputStream is = null;
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                // Only a 200 response assigns the input stream; for any other code is stays null.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = httpConn.getInputStream();
                }
                // Any other answer has no image to save, so no file is written.
                if (is == null) {
                    return false;
                }

                FileOutputStream fos = new FileOutputStream(imageFile);

                // Get the length of the file being downloaded
                int lenghtOfFile = httpConn.getContentLength();

                // Create a buffer to contain the file's data
                byte[] buffer = new byte[1024];
                int total = 0;
                int len;
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    total += len;

                    // Multiplying before dividing keeps integer precision. For example, 512 bytes
                    // of 2048 gives 512*100/2048 = 25.
                    int progress = (int) (total * 100 / lenghtOfFile);
                    publishProgress(progress);
                }
                fos.close();
                is.close();
                httpConn.disconnect();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected String doInBackground(String... params) {

            for (int i = 0; i < params.length; i++) {
                // The saved file name is the URL's last path segment; for "a/b/1_active.png" it is
                // "1_active.png". applyTheme later matches on these names.
                String file = params[i].substring(params[i].lastIndexOf('/') + 1);
                // A failed file ends the task: the folder alone marks a theme as downloaded, so
                // it is removed with what was saved, and the task returns null.
                if (!downloadFile(themeName, params[i], file)) {
                    File folder = new File(Utility.getAppFolderPath(PinThemesPreviewActivity.this) + "/.Themes/" + themeName);
                    File[] files = folder.listFiles();
                    if (files != null) {
                        for (File saved : files) {
                            saved.delete();
                        }
                    }
                    folder.delete();
                    return null;
                }
            }

            return themeName;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A failed download closes the dialog and brings back the DOWNLOAD label, so the user
            // can try again.
            if (result == null) {
                downloadDialog.dismiss();
                downloadButton.setVisibility(View.VISIBLE);
                Toast.makeText(PinThemesPreviewActivity.this, "Download failed. Please try again...", Toast.LENGTH_SHORT).show();
                return;
            }

            // Swaps the loader for the done icon and reveals apply and cancel, which were the only
            // ways out of the dialog.
            loaderText.setVisibility(View.GONE);
            doneIcon.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Lists the theme folder and stores each file's absolute path under the preference key its
     * name selects. It then commits, marks the button "APPLIED" and restarts AppCheckServices.
     */
    void applyTheme() {
        File themesFolder = new File(Utility.getAppFolderPath(this) + "/.Themes/" + themeName);

        Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxxxxxx  " + themesFolder);

        File[] themeFiles = themesFolder.listFiles();

        prefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Store the path of each downloaded theme image under the preference key matching its file name
        for (File file : themeFiles) {

            // Takes the text after the last "/", which is the bare file name.
            String name = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);

            // Order matters because matching is by substring. "deactive_delete" contains
            // "active_delete", so the deactive test must come first. Digit names like "1_deactive"
            // do not contain "1_active", so those pairs cannot collide.
            if (name.contains("ic_pin_background")) {
                prefsEditor.putString(AppSharedPreferen.KEY_PIN_BACKGROUND, file.getAbsolutePath());
            } else if (name.contains("deactive_delete")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_DELETE, file.getAbsolutePath());
            } else if (name.contains("active_delete")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_DELETE, file.getAbsolutePath());
            } else if (name.contains("1_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_1, file.getAbsolutePath());
            } else if (name.contains("2_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_2, file.getAbsolutePath());
            } else if (name.contains("3_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_3, file.getAbsolutePath());
            } else if (name.contains("4_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_4, file.getAbsolutePath());
            } else if (name.contains("5_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_5, file.getAbsolutePath());
            } else if (name.contains("6_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_6, file.getAbsolutePath());
            } else if (name.contains("7_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_7, file.getAbsolutePath());
            } else if (name.contains("8_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_8, file.getAbsolutePath());
            } else if (name.contains("9_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_9, file.getAbsolutePath());
            } else if (name.contains("0_deactive")) {
                prefsEditor.putString(AppSharedPreferen.KEY_DEACTIVE_0, file.getAbsolutePath());
            } else if (name.contains("1_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_1, file.getAbsolutePath());
            } else if (name.contains("2_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_2, file.getAbsolutePath());
            } else if (name.contains("3_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_3, file.getAbsolutePath());
            } else if (name.contains("4_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_4, file.getAbsolutePath());
            } else if (name.contains("5_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_5, file.getAbsolutePath());
            } else if (name.contains("6_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_6, file.getAbsolutePath());
            } else if (name.contains("7_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_7, file.getAbsolutePath());
            } else if (name.contains("8_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_8, file.getAbsolutePath());
            } else if (name.contains("9_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_9, file.getAbsolutePath());
            } else if (name.contains("0_active")) {
                prefsEditor.putString(AppSharedPreferen.KEY_ACTIVE_0, file.getAbsolutePath());
                // The applied-theme name is written only when a file matching "0_active" is found.
                // A folder without that image is never recorded as applied, even though its other
                // paths are stored.
                prefsEditor.putString(AppSharedPreferen.KEY_APPLIED_THEME, themeName);
            }


        }

        // commit writes synchronously, so the new values are saved before the service restart
        // below.
        prefsEditor.commit();

        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText("APPLIED");

        // Stopping and then starting AppCheckServices makes it begin again after the new theme
        // paths are stored.
        stopService(new Intent(this, AppCheckServices.class));
        startService(new Intent(this, AppCheckServices.class));


    }

    /**
     * Only the dismissal callback acts: it finishes the screen, which completes the back-button
     * path that showed the ad. Any exception while creating or loading the ad is printed, and
     * interstitialAd may then be left null.
     */
    void loadInterstitialAd() {

        try {

            interstitialAd = new InterstitialAd(PinThemesPreviewActivity.this, getResources().getString(R.string.facebook_interestitial_advance));

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    finish();
                }
            });

            interstitialAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where creation in loadInterstitialAd threw before the
        // field was set.
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 101 comes from the download button's request. Both the read and the write
            // permission must be granted before the download starts.
            case 101:
                if (grantResults.length > 0 && Utility.hasPermissions(this, permissions)) {

                    // Uses the same guard and steps as the click path, so a granted request
                    // continues straight into the download.
                    if (!downloadDialog.isShowing()) {
                        downloadButton.setVisibility(View.GONE);
                        downloadDialog.show();
                        downloadThemeImages();
                    }

                } else {

                    // On denial the screen stays open and only this message is shown; the user can
                    // tap download again to re-request.
                    new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name)).setMessage("Please allow storage permission to enable downloading themes data").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }

                break;
            // Other request codes go to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
