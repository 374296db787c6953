/*
 * Shows a preview of one pattern lock theme, picked by the "Name" extra from the shared
 * PatternThemesFragment.patterns list, and lets the user download the theme's three images or
 * apply a set already on disk. The bottom text view works as a state switch: its label ("APPLIED",
 * "APPLY" or "DOWNLOAD") decides what a tap does. Downloading runs in DownloadImages on a
 * background thread and writes into the app directory under .Themes/<themeName>, then reveals the
 * apply and cancel buttons in a full-screen dialog (a failed download closes it and leaves no
 * folder). Applying saves each file's path in shared
 * preferences by role and restarts AppCheckServices. The dialog also hosts a native ad, and the
 * back button may route through an interstitial ad.
 */
package com.pelridex.applock.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.pelridex.applock.Fragment.PatternThemesFragment;
import com.pelridex.applock.Model.Pattern;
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

public class PatternThemesPreviewActivity extends AppCompatActivity {

    ImageView previewImage, backImage, setThemeImage, doneImage;
    AppCompatTextView downloadText;
    /**
     * Theme name from the intent; it is both the match key against each pattern's name and the
     * folder name under .Themes, so it must be set before any download or apply.
     */
    String themeName;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private Dialog downloadDialog;
    RainbowTextView loaderText;
    AppCompatButton applyButton, cancelButton;
    /**
     * Holds the chosen pattern's color, copied in when the screen opens and again when a download
     * starts, and saved as THEME_COLOR by applyTheme.
     */
    String themeColor = "";
    private InterstitialAd interstitialAd;

    /**
     * Builds the download dialog once, from onCreate. It must run before any download tap, because
     * the tap handler, onRequestPermissionsResult and DownloadImages.onPostExecute all use the
     * dialog and the views found here.
     */
    public void setupDownloadDialog() {
        downloadDialog = new Dialog(PatternThemesPreviewActivity.this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.getWindow().setBackgroundDrawableResource(R.color.dilog_bg);
        // Both flags are false, so the dialog can only be closed through its apply or cancel
        // button.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        downloadDialog.setContentView(R.layout.dialog_download);
        applyButton = (AppCompatButton) downloadDialog.findViewById(R.id.btn_apply);
        cancelButton = (AppCompatButton) downloadDialog.findViewById(R.id.btn_cancel);
        doneImage = (ImageView) downloadDialog.findViewById(R.id.img_done);
        loaderText = (RainbowTextView) downloadDialog.findViewById(R.id.txt_loader);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the freshly downloaded files, then gives the label the same active look
                // that onCreate uses for an applied theme.
                applyTheme();
                downloadText.setBackgroundColor(getResources().getColor(R.color.active_themes));
                setThemeImage.setVisibility(View.VISIBLE);
                downloadDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label was hidden when the download began. It comes back as APPLY because the
                // files are now on disk, so the next tap applies them without downloading again.
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText("APPLY");
                downloadDialog.dismiss();
            }
        });
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mertrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(mertrics);
        // Both width and height are MATCH_PARENT, so the dialog fills the screen. The
        // metrics read just above do not feed into this size.
        downloadDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The placement id comes from a string resource. The listener below fills
        // native_ad_container inside the download dialog.
        final NativeAd nativeAd = new NativeAd(PatternThemesPreviewActivity.this, getString(R.string.facebook_native_security));
        final LinearLayout adContainer = (LinearLayout) downloadDialog.findViewById(R.id.native_ad_container);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    Log.e("onAdLoaded", "onAdLoaded");
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    // Inflated with attachToRoot false and then added explicitly, so the inflated
                    // layout is the view that gets placed in adContainer.
                    LinearLayout adView = (LinearLayout) LayoutInflater.from(PatternThemesPreviewActivity.this).inflate(R.layout.native_ad_layout_fragment, adContainer, false);
                    adContainer.addView(adView);

                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                    nativeAdMedia.setNativeAd(nativeAd);

                    LinearLayout adChoicesContainer = (LinearLayout) downloadDialog.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(PatternThemesPreviewActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Only the icon, the media view and the call-to-action button are registered
                    // for clicks; the title text is not.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);
                } catch (Exception e) {
                    // Any failure while filling the ad views is logged and swallowed, so the
                    // dialog still works, with a partly filled ad area or none.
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
     * Reads every file in .Themes/<themeName> and sorts it by file name into one of three
     * preference keys. For example, "themes_background.png" goes to THEME_BACKGROUND,
     * "themes_node_active.png" to THEME_NODE_ACTIVE, and any other name to THEME_NODE_NORMAL. The
     * same editor collects all puts; the commit after the loop writes those that follow the
     * third branch's commit.
     */
    void applyTheme() {
        File themeFolder = new File(Utility.getAppFolderPath(this) + "/.Themes/" + themeName);
        File[] themeFiles = themeFolder.listFiles();
        editor = preferences.edit();
        // Store each downloaded theme file under the preference key matching its role
        for (File file : themeFiles) {
            String path = file.getAbsolutePath();
            // Keeps the text after the last slash. The contains checks let the role text appear
            // anywhere in the file name.
            String last = path.substring(path.lastIndexOf("/") + 1);
            if (last.contains("themes_background")) {
                editor.putString(AppSharedPreferen.THEME_BACKGROUND, file.getAbsolutePath());
            } else if (last.contains("themes_node_active")) {
                editor.putString(AppSharedPreferen.THEME_NODE_ACTIVE, file.getAbsolutePath());
            } else {
                editor.putString(AppSharedPreferen.THEME_NODE_NORMAL, file.getAbsolutePath());
                editor.putString(AppSharedPreferen.THEME_COLOR, themeColor);
                // THEME_NAME is what onCreate compares with themeName to decide between APPLIED
                // and APPLY on a later visit.
                editor.putString(AppSharedPreferen.THEME_NAME, themeName);
                editor.commit();
            }
        }
        editor.commit();
        downloadText.setVisibility(View.VISIBLE);
        downloadText.setText("APPLIED");
        // Stops and then starts AppCheckServices, so a new run of the service begins after the
        // theme preferences are written.
        stopService(new Intent(PatternThemesPreviewActivity.this, AppCheckServices.class));
        startService(new Intent(PatternThemesPreviewActivity.this, AppCheckServices.class));
    }

    /**
     * Creates the interstitial with a placement id from resources. Of its callbacks, only the dismissal
     * acts, by calling finish(), so when the back button hands off to the ad, the activity closes
     * from there. Exceptions are logged and swallowed.
     */
    void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(PatternThemesPreviewActivity.this, getResources().getString(R.string.facebook_interestitial_advance));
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes_preview);

        previewImage = (ImageView) findViewById(R.id.img_preview);
        backImage = (ImageView) findViewById(R.id.img_back);
        setThemeImage = (ImageView) findViewById(R.id.img_set_theme);
        downloadText = (AppCompatTextView) findViewById(R.id.btn_download);
        // Same preference file that applyTheme writes, so the saved THEME_NAME can be read back
        // here.
        preferences = getSharedPreferences(AppSharedPreferen.PREF_NAME, Context.MODE_PRIVATE);

        // The preview image is loaded only when the Name extra is non-empty. It comes from
        // BASE_URL plus the preview path of every pattern whose name matches.
        if (!getIntent().getStringExtra("Name").equals("")) {
            themeName = getIntent().getStringExtra("Name");
            for (Pattern pattern : PatternThemesFragment.patterns) {
                if (pattern.getName().equals(themeName)) {
                    themeColor = pattern.getColor();
                    Glide.with(this).load(ThemesUtility.BASE_URL + pattern.getPreview()).into(previewImage);
                }
            }
        }
        // An existing theme folder counts as downloaded. The saved theme name then chooses between
        // APPLIED, with the active color and tick, and APPLY, with the menu color and no tick.
        File file = new File(Utility.getAppFolderPath(this) + "/.Themes/" + themeName);
        if (file.exists() && file.isDirectory()) {
            if (preferences.getString(AppSharedPreferen.THEME_NAME, "").equals(themeName)) {
                downloadText.setText("APPLIED");
                downloadText.setBackgroundColor(getResources().getColor(R.color.active_themes));
                setThemeImage.setVisibility(View.VISIBLE);
            } else {
                downloadText.setText("APPLY");
                downloadText.setBackgroundColor(getResources().getColor(R.color.colorItemMenuActive));
                setThemeImage.setVisibility(View.GONE);
            }
        } else if (!Utility.isNetworkAvailable(PatternThemesPreviewActivity.this)) {
            new AlertDialog.Builder(PatternThemesPreviewActivity.this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("No internet connection found. Please try again...")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .show();
        }

        // Depending on interstitialAd.isAdLoaded(), either hands control to the interstitial, whose
        // listener calls finish(), or finishes at once.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
            }
        });
        // Both setups run before the click handlers can fire, because the back handler reads
        // interstitialAd and the download path shows downloadDialog.
        loadInterstitialAd();
        setupDownloadDialog();

        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatch is on exact label text. APPLIED matches neither branch, so tapping an
                // applied theme does nothing.
                if (downloadText.getText().toString().equals("APPLY")) {
                    applyTheme();
                    Toast.makeText(PatternThemesPreviewActivity.this, "Theme successful set.", Toast.LENGTH_SHORT).show();
                    downloadText.setBackgroundColor(getResources().getColor(R.color.active_themes));
                    setThemeImage.setVisibility(View.VISIBLE);
                } else if (downloadText.getText().toString().equals("DOWNLOAD")) {
                    if (Utility.isNetworkAvailable(PatternThemesPreviewActivity.this)) {
                        // Both storage permissions are needed, because DownloadImages writes under
                        // the app directory.
                        String[] permission = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (Utility.hasPermissions(PatternThemesPreviewActivity.this, permission)) {
                            // The isShowing check stops a second tap from starting another
                            // download while one is in progress.
                            if (!downloadDialog.isShowing()) {
                                downloadText.setVisibility(View.GONE);
                                downloadDialog.show();
                                for (Pattern pattern : PatternThemesFragment.patterns) {
                                    if (pattern.getName().equals(themeName)) {
                                        themeColor = pattern.getColor();
                                        // The URL order background, select image, deselect image
                                        // is fixed; doInBackground reads them as indexes 0, 1 and
                                        // 2. Only the first pattern with a matching name starts a
                                        // task: the list also holds a copy of each theme that
                                        // fills an ad slot, and a second task would rewrite the
                                        // same files.
                                        new DownloadImages().execute(new String[]{ThemesUtility.BASE_URL + pattern.getBackground(), ThemesUtility.BASE_URL + pattern.getSelectImage(), ThemesUtility.BASE_URL + pattern.getDeselectImage()});
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Request code 101 is the one onRequestPermissionsResult handles.
                                // Below M, no request is made and the tap does nothing.
                                ActivityCompat.requestPermissions(PatternThemesPreviewActivity.this, permission, 101);
                            }
                        }
                    } else {
                        new AlertDialog.Builder(PatternThemesPreviewActivity.this)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage("No internet connection found. Please try again...")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where loadInterstitialAd threw before the field was
        // assigned.
        if (interstitialAd != null)
            interstitialAd.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // An empty answer (the request was dismissed) or any refused permission is a denial.
                if (grantResults.length > 0 && Utility.hasPermissions(PatternThemesPreviewActivity.this, permissions)) {
                    downloadText.setVisibility(View.GONE);
                    downloadDialog.show();
                    for (Pattern pattern : PatternThemesFragment.patterns) {
                        if (pattern.getName().equals(themeName)) {
                            themeColor = pattern.getColor();
                            new DownloadImages().execute(new String[]{ThemesUtility.BASE_URL + pattern.getBackground(), ThemesUtility.BASE_URL + pattern.getSelectImage(), ThemesUtility.BASE_URL + pattern.getDeselectImage()});
                            break;
                        }
                    }
                } else {
                    new AlertDialog.Builder(PatternThemesPreviewActivity.this)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("Please allow storage permission to enable downloading themes data")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Raw AsyncTask. Because execute is given a String[] directly, that array becomes the varargs
     * parameter itself, which is why doInBackground can cast objList back to String[].
     */
    class DownloadImages extends AsyncTask {

        /**
         * Downloads one URL into .Themes/<folderName>/<fileName>, creating each folder level
         * with a single mkdir, which needs the app directory to exist already. Returns false on
         * any answer but 200 and on any exception, and doInBackground uses that to stop the chain.
         */
        private boolean downloadFile(String folderName, String imagePath, String fileName) {
            try {
                URL u = new URL(imagePath);
                String mainDir = Utility.getAppFolderPath(PatternThemesPreviewActivity.this);
                File file = new File(mainDir, ".Themes");
                if (!file.exists())
                    file.mkdir();
                File newDir = new File(mainDir + "/.Themes", folderName);
                if (!newDir.exists()) {
                    newDir.mkdir();
                }
                File imageFile = new File(newDir, fileName);

                // Any old copy is removed first, so the stream writes a fresh file.
                if (imageFile.exists())
                    imageFile.delete();

                URLConnection conn = u.openConnection();
                InputStream is = null;
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setRequestMethod("GET");
                httpConn.connect();
                // The input stream is taken only on an HTTP 200 response.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = httpConn.getInputStream();
                }
                // Any other answer has no image to save, so no file is written.
                if (is == null)
                    return false;

                FileOutputStream fos = new FileOutputStream(imageFile);

                int read = 0;
                byte[] bytes = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((read = is.read(bytes)) > 0)
                    fos.write(bytes, 0, read);
                fos.close();
                is.close();
                httpConn.disconnect();
                Log.e("test", "Image Saved in sdcard..");
                return true;
            } catch (IOException io) {
                io.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected String doInBackground(Object[] objList) {
            String[] urls = (String[]) objList;
            // The theme name becomes the target folder, matching the path applyTheme later lists.
            String filePath = PatternThemesPreviewActivity.this.themeName;
            String imagePathBG = urls[0];
            String imagePathActive = urls[1];
            String imagePathNormal = urls[2];

            // The file name is the last URL segment. For example, ".../abc/themes_background.png"
            // is saved as "themes_background.png", and applyTheme later matches that name.
            String fileNameBG = imagePathBG.substring(imagePathBG.lastIndexOf('/') + 1);
            String fileNameActive = imagePathActive.substring(imagePathActive.lastIndexOf('/') + 1);
            String fileNameNormal = imagePathNormal.substring(imagePathNormal.lastIndexOf('/') + 1);

            // Each download runs only if the one before it succeeded. The task returns the folder
            // name when all three are saved, and null when one failed.
            if (downloadFile(filePath, imagePathBG, fileNameBG))
                if (downloadFile(filePath, imagePathActive, fileNameActive))
                    if (downloadFile(filePath, imagePathNormal, fileNameNormal))
                        return filePath;
            // The folder alone marks a theme as downloaded, so a failed download leaves none.
            File folder = new File(Utility.getAppFolderPath(PatternThemesPreviewActivity.this) + "/.Themes/" + filePath);
            File[] files = folder.listFiles();
            if (files != null)
                for (File file : files)
                    file.delete();
            folder.delete();
            return null;
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            // A failed download closes the dialog and brings back the DOWNLOAD label, so the user
            // can try again.
            if (msg == null) {
                downloadDialog.dismiss();
                downloadText.setVisibility(View.VISIBLE);
                Toast.makeText(PatternThemesPreviewActivity.this, "Download failed. Please try again...", Toast.LENGTH_SHORT).show();
                return;
            }
            loaderText.setVisibility(View.GONE);
            doneImage.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
