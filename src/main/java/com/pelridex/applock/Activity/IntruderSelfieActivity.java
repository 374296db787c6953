/*
 * Shows the intruder photos saved in the app folder as a grid, newest first, and offers a settings
 * panel in the same layout that the options menu opens. onCreate loads the photo paths only when
 * both storage permissions are held, reverses them into reversedImagePaths, and ImageAdapter reads
 * that list for the grid. Tapping a thumbnail opens showImageDialog, whose delete button restarts
 * the activity so the list is rebuilt from disk. The settings switches and dialogs write to the
 * shared preferences, and most of them stop and start AppCheckServices after a write. Back and Up
 * close the settings panel first and only finish the screen, with RESULT_OK, once the grid is
 * showing.
 */
package com.pelridex.applock.Activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One layout holds two modes: layout_view with the grid and layout_settings with the switches.
 * Only one is visible at a time, and the menu, Back and Up handlers swap them and the toolbar
 * title.
 */
public class IntruderSelfieActivity extends AppCompatActivity {
    /**
     * Filled in sorted name order in onCreate. Here it is only used to test for emptiness and to
     * build reversedImagePaths.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * The list that ImageAdapter reads for its count, thumbnails and clicks. onCreate replaces it
     * with a new list instead of filling it in place.
     */
    ArrayList<String> reversedImagePaths = new ArrayList<>();
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    Menu optionsMenu;
    @BindView(R.id.gridView)
    GridView gridview;
    @BindView(R.id.txt)
    AppCompatTextView txt_msg;
    /**
     * The main switch. Its state decides whether the mail switch, the disguise switch, the
     * attempts row and the mailbox text are clickable.
     */
    @BindView(R.id.switch_disable)
    SwitchCompat SwitchDisable;

    @BindView(R.id.txt_incorrect)
    AppCompatTextView txt_incorrect;

    @BindView(R.id.switch_mail)
    SwitchCompat switch_mail;

    @BindView(R.id.txt_select_mailbox)
    AppCompatTextView txt_select_mailbox;

    /**
     * Shows the saved mailbox. showMailboxDialog compares this text with each entry to pre-select
     * a radio button.
     */
    @BindView(R.id.txt_email_id)
    AppCompatTextView txt_email_id;

    /**
     * Shows the saved attempt option. showIncorrectAttemptDialog compares this text with each
     * option to pre-check it.
     */
    @BindView(R.id.txt_incorrect_try)
    AppCompatTextView txt_incorrect_try;
    private ImageAdapter imageAdapter;

    @BindView(R.id.layout_settings)
    RelativeLayout layout_settings;

    @BindView(R.id.layout_view)
    RelativeLayout layout_view;
    /**
     * Shared by all three dialog builders, and each call replaces it. The close, OK and cancel
     * listeners therefore dismiss whichever dialog was built last.
     */
    private Dialog dialog;
    /**
     * Both are loaded from preferences in onCreate. mailSwitchOn is then kept current by the mail
     * switch listener and read by the main switch listener and the mailbox click. mainSwitchOn is
     * read only during onCreate.
     */
    private boolean mainSwitchOn = false, mailSwitchOn = false;
    SharedPreferences prefs;
    TextView titleView;
    /**
     * Holds the device account names that match the email pattern, followed by the "Add Account"
     * entry, which showMailboxDialog treats as an action rather than an address.
     */
    ArrayList<String> mailboxes = new ArrayList<>();
    /**
     * Fetched again from prefs before every write, and each write is committed synchronously.
     */
    SharedPreferences.Editor prefsEditor;
    @BindView(R.id.layout_incorrect)
    LinearLayout layout_incorrect;
    @BindView(R.id.switchDisguise)
    SwitchCompat switchDisguise;
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;
    private LinearLayout nativeAdLayout;
    private LinearLayout nativeAdContainer;

    /**
     * Creates the native ad and starts loading it. The listener builds the ad's views inside
     * native_ad_container only once the ad arrives, so the container stays empty if loading fails.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(IntruderSelfieActivity.this, getString(R.string.facebook_native_security));
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    Log.e("onAdLoaded", "onAdLoaded");
                    // Clears any earlier view registration on this ad before the new views are
                    // registered at the end of this callback.
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    LayoutInflater inflater = LayoutInflater.from(IntruderSelfieActivity.this);
                    // The view is inflated with attachToRoot false, so the explicit addView on the
                    // next line is what puts it into the container.
                    nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_fragment_advance, nativeAdContainer, false);
                    nativeAdContainer.addView(nativeAdLayout);
                    ImageView nativeAdIcon = (ImageView) nativeAdLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) nativeAdLayout.findViewById(R.id.native_ad_media);
                    Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                    nativeAdMedia.setNativeAd(nativeAd);
                    AdChoicesView adChoicesView = new AdChoicesView(IntruderSelfieActivity.this, nativeAd, true);
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                    adChoicesContainer.addView(adChoicesView);
                    // Only the icon, the media and the call-to-action button are registered as
                    // clickable. The title is shown but is not part of the list.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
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
     * Opens a full-screen dialog that shows one stored photo through Glide. The close button only
     * dismisses the dialog. The delete button removes the file and then restarts the activity so
     * the grid reflects the disk.
     */
    void showImageDialog(final String imagePath) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_view_images);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        ImageView mImageView = (ImageView) dialog.findViewById(R.id.img);
        Glide.with(IntruderSelfieActivity.this)
                .load(imagePath)
                .into(mImageView);

        ImageView btn_close = (ImageView) dialog.findViewById(R.id.btn_close);
        ImageView btn_delete = (ImageView) dialog.findViewById(R.id.img_delete);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Deletion is tried in up to three steps: a plain delete, then a delete on the
                    // canonical path, then Context.deleteFile on the bare file name. Each later
                    // step runs only if the file still exists. The success toast appears only when
                    // the first attempt already removed the file.
                    File fdelete = new File(imagePath);
                    fdelete.delete();
                    if (fdelete.exists()) {
                        fdelete.getCanonicalFile().delete();
                        if (fdelete.exists()) {
                            getApplicationContext().deleteFile(fdelete.getName());
                        }
                    } else {
                        Toast.makeText(IntruderSelfieActivity.this, "Image sucessfully deleted.", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Whatever the outcome, the dialog closes and the activity restarts with its own
                // intent. onCreate then lists the folder again; for example, a grid of 5 shows 4
                // after a successful delete.
                dialog.dismiss();
                finish();
                startActivity(getIntent());
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        // The photo dialog fills the screen in both directions. The other two dialogs wrap their
        // height instead.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }


    /**
     * Lists every entry in mailboxes as a radio button. The choice is held in mails[0] and is only
     * acted on when OK is pressed; Cancel or touching outside keeps the saved mailbox.
     */
    void showMailboxDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_mailbox);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // A one-element array lets the anonymous listeners below change the chosen value, because
        // captured locals must be effectively final.
        final String mails[] = new String[1];
        mails[0] = "";
        AppCompatButton btn_ok = (AppCompatButton) dialog.findViewById(R.id.btn_ok);
        AppCompatButton btn_cancel = (AppCompatButton) dialog.findViewById(R.id.btn_cancel);
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_gp);
        RadioButton[] rb = new RadioButton[mailboxes.size()];
        // Every row shares this one params object: full width and 100 pixels tall.
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);

        for (int i = 0; i < mailboxes.size(); i++) {
            rb[i] = new RadioButton(IntruderSelfieActivity.this);
            rb[i].setText(mailboxes.get(i));
            // Ids start at 100, so entry 0 gets 100 and entry 2 gets 102. The change listener
            // finds the button through group.findViewById, not from the index.
            rb[i].setId(i + 100);
            rb[i].setTextSize(18);
            rb[i].setLayoutParams(rprms);
            rg.addView(rb[i]);
            // Pre-checks the saved mailbox and seeds mails[0] with it, so pressing OK without a
            // change keeps the same address.
            if (txt_email_id.getText().toString().equals(mailboxes.get(i))) {
                rb[i].setChecked(true);
                mails[0] = mailboxes.get(i);
            }

        }
        // Attached after the loop, so the pre-check above does not fire it.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                mails[0] = radioButton.getText().toString();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There are three outcomes. If nothing is chosen, OK does nothing and the dialog
                // stays open. A real address is saved with the mail flag set to true, and the
                // dialog closes. "Add Account" opens the system screen and leaves the dialog open.
                if (!mails[0].equals("") && !mails[0].equals("Add Account")) {
                    txt_email_id.setText(mails[0]);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString(AppSharedPreferen.INTRUDER_MAIL_ID, mails[0]);
                    // This dialog only opens while mailSwitchOn is true, so writing the flag as
                    // true matches the switch already shown.
                    prefsEditor.putBoolean(AppSharedPreferen.INTRUDER_MAIL_ENABLED, true);
                    prefsEditor.commit();
                    dialog.dismiss();
                } else if (mails[0].equals("Add Account")) {
                    // open the system screen for adding a Google account
                    Intent i = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
                    // An account added on that screen joins mailboxes only when onCreate runs
                    // again, because the list is built only there.
                    startActivity(i);
                }
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * Lists Utility.INCORRECT_ATTEMPT_OPTIONS as radio buttons. Picking one applies it at once,
     * with no OK button: the label is saved, the service is restarted and the dialog closes.
     */
    void showIncorrectAttemptDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_incorrect_attempt);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_gp);


        RadioButton[] rb = new RadioButton[Utility.INCORRECT_ATTEMPT_OPTIONS.length];
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);

        for (int i = 0; i < Utility.INCORRECT_ATTEMPT_OPTIONS.length; i++) {
            rb[i] = new RadioButton(IntruderSelfieActivity.this);
            rb[i].setText(Utility.INCORRECT_ATTEMPT_OPTIONS[i]);
            rb[i].setTextSize(18f);
            rb[i].setId(i + 100);
            rb[i].setLayoutParams(rprms);
            rg.addView(rb[i]);
            // If the saved text matches none of the options, no button starts checked.
            if (txt_incorrect_try.getText().toString().equals(Utility.INCORRECT_ATTEMPT_OPTIONS[i])) {
                rb[i].setChecked(true);
            }
        }
        // Attached after the pre-check loop, so restoring the saved choice does not save it again,
        // restart the service or close the dialog.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                txt_incorrect_try.setText(radioButton.getText().toString());
                prefsEditor = prefs.edit();
                // The option's display label itself is what gets stored, and it is also what the
                // pre-check compares against next time.
                prefsEditor.putString(AppSharedPreferen.INCORRECT_ATTEMPTS, radioButton.getText().toString());
                prefsEditor.commit();
                // Stopping and then starting the service launches it afresh after the new value
                // has been committed.
                stopService(new Intent(IntruderSelfieActivity.this, AppCheckServices.class));
                startService(new Intent(IntruderSelfieActivity.this, AppCheckServices.class));
                dialog.dismiss();
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * Preloads the interstitial ad. It is shown only from the Up action in onOptionsItemSelected,
     * and its dismiss callback finishes the screen. Any exception while setting it up is printed.
     */
    void loadInterstitialAd() {
        try {

            interstitialAd = new InterstitialAd(IntruderSelfieActivity.this, getResources().getString(R.string.facebook_interestitial_advance));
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
                    // Gives the same RESULT_OK that the direct finish paths give, so the caller
                    // sees the same result whether or not the ad was shown.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie);
        // Must run before any @BindView field is used. All the later steps touch those fields.
        ButterKnife.bind(this);
        // Starts the account list empty before it is rebuilt below.
        mailboxes.clear();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated without a parent and set as the toolbar's custom view. The handlers later
        // switch titleView between "Intruder Selfies" and "Settings".
        View v = inflator.inflate(R.layout.custom_actionbar, null);
        titleView = (TextView) v.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(v);

        titleView.setText("Intruder Selfies");

        loadNativeAd();

        // facebook interstitial ad initialize
        loadInterstitialAd();

        // The grid is filled only when both storage permissions are held. Otherwise they are
        // requested on API 23 and above; on older versions nothing is requested and the empty
        // message stays.
        if (Utility.hasPermissions(IntruderSelfieActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            String targetPath = Utility.getAppFolderPath(IntruderSelfieActivity.this) + "/.PrivacyProtect";
            File targetDirectory = new File(targetPath);
            File[] files = targetDirectory.listFiles();

            // If the folder can't be listed, files is null and the sort throws. The catch then
            // leaves both lists empty, so the empty-state message stays visible.
            try {
                // get path to arraylist

                reversedImagePaths.clear();
                imagePaths.clear();
                java.util.Arrays.sort(files); // oldest first by name (IMG_<time>), so the reverse below is newest first
                for (File file : files) {
                    imagePaths.add(file.getAbsolutePath());
                }
                // get reversed array list of path
                reversedImagePaths = new ArrayList<>(imagePaths);
                Collections.reverse(reversedImagePaths);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The grid replaces the message text only when at least one file was found.
            if (imagePaths.size() != 0) {
                imageAdapter = new ImageAdapter(this);
                gridview.setAdapter(imageAdapter);
                txt_msg.setVisibility(View.GONE);
                gridview.setVisibility(View.VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 101 must match the check in onRequestPermissionsResult. The grid
                // needs only the storage permissions; the camera is asked for by MenuActivity.
                ActivityCompat.requestPermissions(IntruderSelfieActivity.this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }


        // Only account names that pass the email-address pattern are offered as mailboxes.
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (Patterns.EMAIL_ADDRESS.matcher(accounts[i].name).matches()) {

                mailboxes.add(accounts[i].name);
            }
        }
        // Added last, so it always sits below the real addresses in the dialog.
        mailboxes.add("Add Account");
        prefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            mainSwitchOn = prefs.getBoolean(AppSharedPreferen.INTRUDER_SELFIE_ENABLED, false);
            mailSwitchOn = prefs.getBoolean(AppSharedPreferen.INTRUDER_MAIL_ENABLED, false);

            // A missing key shows blank text, and the matching dialog then pre-selects nothing.
            txt_incorrect_try.setText(prefs.getString(AppSharedPreferen.INCORRECT_ATTEMPTS, ""));
            txt_email_id.setText(prefs.getString(AppSharedPreferen.INTRUDER_MAIL_ID, ""));
        }

        // The switch is set before its listener is attached. This way restoring the saved
        // state does not write preferences or re-run the listener.
        SwitchDisable.setChecked(mainSwitchOn);
        // The enabled state makes the dependent controls clickable and uses accent thumbs. The
        // disabled state blocks them and greys the thumbs.
        if (mainSwitchOn) {
            SwitchDisable.setText("Enabled");
            switch_mail.setClickable(true);
            switchDisguise.setClickable(true);
            layout_incorrect.setClickable(true);
            txt_select_mailbox.setClickable(true);
            switch_mail.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
            switch_mail.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            SwitchDisable.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
            SwitchDisable.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            switchDisguise.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
            switchDisguise.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        } else {
            SwitchDisable.setText("Disabled");
            switch_mail.setClickable(false);
            switchDisguise.setClickable(false);
            layout_incorrect.setClickable(false);
            txt_select_mailbox.setClickable(false);

            switch_mail.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
            switch_mail.getThumbDrawable().setColorFilter(getResources().getColor(R.color.switch_drawer), PorterDuff.Mode.SRC_IN);
            switchDisguise.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
            switchDisguise.getThumbDrawable().setColorFilter(getResources().getColor(R.color.switch_drawer), PorterDuff.Mode.SRC_IN);
            SwitchDisable.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
            SwitchDisable.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorItemMenuDeActive), PorterDuff.Mode.SRC_IN);
        }

        // On every toggle, saves the flag, restarts AppCheckServices, then re-enables or blocks
        // the dependent controls and restyles all three switches.
        SwitchDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            @SuppressLint("NewApi")
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                prefsEditor = prefs.edit();
                prefsEditor.putBoolean(AppSharedPreferen.INTRUDER_SELFIE_ENABLED, isChecked);
                prefsEditor.commit();
                stopService(new Intent(IntruderSelfieActivity.this, AppCheckServices.class));
                startService(new Intent(IntruderSelfieActivity.this, AppCheckServices.class));
                if (isChecked) {
                    SwitchDisable.setText("Enabled");
                    switch_mail.setClickable(true);
                    switchDisguise.setClickable(true);
                    layout_incorrect.setClickable(true);
                    txt_select_mailbox.setClickable(true);
                    SwitchDisable.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                    SwitchDisable.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    // While enabled, the mail thumb colour follows mailSwitchOn, which the mail
                    // listener keeps current.
                    if (mailSwitchOn) {
                        switch_mail.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                        switch_mail.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    } else {
                        switch_mail.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                        switch_mail.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorItemMenuDeActive), PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    SwitchDisable.setText("Disabled");
                    switch_mail.setClickable(false);
                    switchDisguise.setClickable(false);
                    layout_incorrect.setClickable(false);
                    txt_select_mailbox.setClickable(false);

                    switch_mail.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                    switch_mail.getThumbDrawable().setColorFilter(getResources().getColor(R.color.switch_drawer), PorterDuff.Mode.SRC_IN);
                    SwitchDisable.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                    SwitchDisable.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorItemMenuDeActive), PorterDuff.Mode.SRC_IN);
                }
                switchDisguise.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                // Accent when enabled and switch_drawer when disabled, matching the disabled
                // styling in onCreate.
                switchDisguise.getThumbDrawable().setColorFilter(getResources().getColor(isChecked ? R.color.colorAccent : R.color.switch_drawer), PorterDuff.Mode.SRC_IN);

            }
        });

        // Set before its listener is attached, for the same reason as the main switch.
        switch_mail.setChecked(mailSwitchOn);
        switch_mail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            @SuppressLint("NewApi")
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Saves the flag and updates mailSwitchOn, which gates the mailbox dialog and the
                // main switch's colouring. The mailbox text turns black when on and gray when off.
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean(AppSharedPreferen.INTRUDER_MAIL_ENABLED, isChecked);
                prefsEditor.commit();
                if (isChecked) {
                    mailSwitchOn = true;
                    txt_select_mailbox.setTextColor(Color.BLACK);
                    switch_mail.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                    switch_mail.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                } else {
                    mailSwitchOn = false;
                    txt_select_mailbox.setTextColor(Color.GRAY);
                    switch_mail.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                    switch_mail.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorItemMenuDeActive), PorterDuff.Mode.SRC_IN);
                }

            }
        });
        // Only restyles the switch. It writes no preference, and nothing in this class restores
        // its checked state.
        switchDisguise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            @SuppressLint("NewApi")
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {

                    switchDisguise.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                    switchDisguise.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                } else {

                    switchDisguise.getTrackDrawable().setColorFilter(getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                    switchDisguise.getThumbDrawable().setColorFilter(getResources().getColor(R.color.colorItemMenuDeActive), PorterDuff.Mode.SRC_IN);
                }

            }
        });

        // Starts the mailbox text in the colour the mail switch listener would give it.
        txt_select_mailbox.setTextColor(mailSwitchOn ? Color.BLACK : Color.GRAY);
        txt_select_mailbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps open the mailbox dialog only while mail sending is switched on.
                if (mailSwitchOn) {
                    showMailboxDialog();
                }
            }
        });
        layout_incorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIncorrectAttemptDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.selfie, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layout_settings.getVisibility() == View.VISIBLE) {
                layout_settings.setVisibility(View.GONE);
                layout_view.setVisibility(View.VISIBLE);
                findViewById(R.id.menu_settings).setVisibility(View.VISIBLE);
                titleView.setText("Intruder Selfies");
            } else {
                setResult(RESULT_OK, new Intent());
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Up mirrors the Back handling for the settings panel. Outside the panel it either
            // finishes here or hands off to the interstitial, whose listener finishes with
            // the same result.
            if (layout_settings.getVisibility() == View.VISIBLE) {
                layout_settings.setVisibility(View.GONE);
                layout_view.setVisibility(View.VISIBLE);
                titleView.setText("Intruder Selfies");
                findViewById(R.id.menu_settings).setVisibility(View.VISIBLE);
            } else if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {

                setResult(RESULT_OK, new Intent());
                finish();
            }

            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            // Hides the settings menu item while the panel is open. Back and Up make it visible
            // again when they close the panel.
            findViewById(R.id.menu_settings).setVisibility(View.GONE);
            layout_settings.setVisibility(View.VISIBLE);
            layout_view.setVisibility(View.GONE);
            titleView.setText("Settings");
            // Returns the superclass result rather than true once the panel has been opened.
            return super.onOptionsItemSelected(item);
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 101) {
            // Only the first result is inspected, which is the read-storage permission in the
            // request above. Once granted, the screen starts again to load the grid.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The dialog only explains and then dismisses. The request is made again the next
                // time onCreate runs without the permissions.
                new AlertDialog.Builder(IntruderSelfieActivity.this)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage("Please allow storage permission to get intruder selfie")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (Utility.hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                finish();
                startActivity(getIntent());
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads the outer activity's reversedImagePaths directly, so its count and items always follow
     * the current list, newest first.
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return reversedImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned. getView fetches each path by position from
            // reversedImagePaths.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, for example 3 for the fourth thumbnail.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View gridview;

            // Inflates a new cell on every call and ignores convertView, so no reused cell carries
            // an older position's listener.
            gridview = inflater.inflate(R.layout.grid_item2, parent, false);

            ImageView mImageView = (ImageView) gridview.findViewById(R.id.img_id);
            Glide.with(IntruderSelfieActivity.this)
                    .load(reversedImagePaths.get(position))
                    .into(mImageView);

            // The final position is captured, so the tap opens the dialog for the path at that
            // index of reversedImagePaths.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showImageDialog(reversedImagePaths.get(position));

                }
            });


            return gridview;
        }

    }


}
