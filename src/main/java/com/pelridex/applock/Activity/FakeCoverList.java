/*
 * Lets the user browse the fake cover screens in a pager and open the one on the current page. A
 * background task fills coverList from the parallel coverIcons and coverTypes arrays, then
 * attaches the adapter. The apply button's label follows the cover name stored under
 * FAKE_COVER_TYPE, both when the page changes and when the screen resumes after a pause. A help
 * dialog appears until the user confirms it, and an interstitial ad is set up whose listener can
 * close the activity.
 */
package com.pelridex.applock.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.pelridex.applock.Activity.FakeCover.DialogCrash;
import com.pelridex.applock.Activity.FakeCover.FingerPrintScanUnlock;
import com.pelridex.applock.Activity.FakeCover.ImageTappingToUnlock;
import com.pelridex.applock.Activity.FakeCover.ShakeToUnlock;
import com.pelridex.applock.Adapter.FakeLockDisguiseAdapter;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;

import java.util.ArrayList;
import java.util.List;

public class FakeCoverList extends AppCompatActivity {

    @BindView(R.id.view_pager)
    ViewPager view_pager;

    @BindView(R.id.btn_apply)
    AppCompatButton btn_apply;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private Dialog helpDialog;

    FakeLockDisguiseAdapter disguiseAdapter;
    private SharedPreferences prefs;
    /**
     * Cover name read from FAKE_COVER_TYPE. It is empty when none is stored, which matches no
     * entry in coverTypes, so every page then shows Apply.
     */
    private String appliedCover = "";

    /**
     * Parallel to coverTypes: entry i of each describes the same cover and the same pager page.
     * The two arrays must keep the same order, and coverTypes must be at least as long, since
     * GetData loops over coverIcons.length.
     */
    int[] coverIcons = {R.drawable.fake_crack, R.drawable.fake_cover, R.drawable.fake_stop, R.drawable.fake_finger};
    /**
     * These names are compared with the stored FAKE_COVER_TYPE value and with coverList entries to
     * pick both the button label and the screen to open.
     */
    public static String[] coverTypes = {"Crack", "PhotoCover", "Stop", "FingerPrint"};
    public List<AppInfo> coverList = new ArrayList<>();
    private InterstitialAd interstitialAd;
    /**
     * Set in onPause and cleared in onResume, so onResume only refreshes the button after a real
     * pause. It skips the first resume that follows onCreate, when GetData may not have filled
     * coverList yet.
     */
    public boolean paused = false;


    void loadInterstitialAd() {
        try {
            // If this constructor throws, the catch keeps the activity running and interstitialAd
            // stays null, which onDestroy and the home button check for.
            interstitialAd = new InterstitialAd(FakeCoverList.this, getResources().getString(R.string.facebook_interestitial_advance));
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
                    // This callback closes the screen; the home-button path relies on it when it
                    // calls show() instead of going back.
                    finish();
                }
            });
            interstitialAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    void showHelpDialog() {
        helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.dialog_fake_cover_help);
        helpDialog.getWindow().setBackgroundDrawableResource(R.color.dilog_bg_cover);
        // Cancelling by an outside touch or the back key dismisses the dialog without storing the
        // flag, so it shows again on the next onCreate; only Got it stores it.
        helpDialog.setCanceledOnTouchOutside(true);
        helpDialog.setCancelable(true);

        AppCompatButton btnGotit = helpDialog.findViewById(R.id.btn_got_it);
        btnGotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSharedPreferen sharedPreferen = new AppSharedPreferen();
                sharedPreferen.putBoolean(FakeCoverList.this, AppSharedPreferen.FAKE_COVER_HELP_SHOWN, true);
                helpDialog.dismiss();
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) FakeCoverList.this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // The size is set after setContentView and before show so the dialog fills the whole
        // screen.
        helpDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        helpDialog.show();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_lock);

        ButterKnife.bind(this);

        prefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME,
                Context.MODE_PRIVATE);

        appliedCover = prefs.getString(AppSharedPreferen.FAKE_COVER_TYPE, "");

        // The pager opens on page 0, whose name is coverTypes[0], so only that name needs checking
        // here; other pages are handled by the page listener.
        if (appliedCover.equals("Crack")) {
            btn_apply.setText("Applied");
            btn_apply.setBackgroundResource(R.drawable.btn_cover_bg_active);

        }
        // Shown on every onCreate until the Got it button stores FAKE_COVER_HELP_SHOWN as true.
        if (!new AppSharedPreferen().getBoolean(this, AppSharedPreferen.FAKE_COVER_HELP_SHOWN))

            showHelpDialog();

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(mCustomView);
        mTitleTextView.setText("Fake Cover");
        // coverList is filled off the UI thread and the adapter is attached only in onPostExecute,
        // so the pager is briefly empty after onCreate.
        new GetData().execute();
        loadInterstitialAd();


        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Looks up the current page's entry in coverList, so it needs GetData to have
                // finished. Each name opens its own screen: for example, page 2 gives Stop and
                // opens DialogCrash. The choice is not saved here; onResume rereads it later.
                if (coverList.get(view_pager.getCurrentItem()).getName()
                        .equals(coverTypes[0])) {


                    FakeCoverList.this.startActivity(new Intent(FakeCoverList.this, ShakeToUnlock.class));
                } else if (coverList.get(view_pager.getCurrentItem()).getName()
                        .equals(coverTypes[1])) {


                    FakeCoverList.this.startActivity(new Intent(FakeCoverList.this, ImageTappingToUnlock.class));
                } else if (coverList.get(view_pager.getCurrentItem()).getName()
                        .equals(coverTypes[2])) {


                    FakeCoverList.this.startActivity(new Intent(FakeCoverList.this, DialogCrash.class));
                } else if (coverList.get(view_pager.getCurrentItem()).getName()
                        .equals(coverTypes[3])) {


                    FakeCoverList.this.startActivity(new Intent(FakeCoverList.this, FingerPrintScanUnlock.class));
                }

            }
        });


        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // Index i works on coverTypes because coverList is built in the same order.
                // Example: with Stop stored, selecting page 2 shows Applied and page 1 shows
                // Apply.
                if (coverTypes[i].equals(appliedCover)) {
                    btn_apply.setText("Applied");
                    btn_apply.setBackgroundResource(R.drawable.btn_cover_bg_active);

                } else {
                    btn_apply.setText("Apply");
                    btn_apply.setBackgroundResource(R.drawable.btn_cover_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }



    class GetData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {


            // Runs on a worker thread; each pass pairs coverIcons[i] with coverTypes[i], giving
            // four entries in page order. Running the task again would append duplicates.
            for (int i = 0; i < coverIcons.length; i++) {
                AppInfo coverImg = new AppInfo();
                coverImg.setIcon(coverIcons[i]);
                coverImg.setName(coverTypes[i]);
                coverList.add(coverImg);
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground has returned, so the adapter receives the
            // complete list.
            disguiseAdapter = new FakeLockDisguiseAdapter(FakeCoverList.this, coverList);
            view_pager.setAdapter(disguiseAdapter);

        }
    }

    @Override
    protected void onDestroy() {

        // Null when the ad constructor threw in loadInterstitialAd.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // With an ad loaded the activity calls show() and stays open; leaving then depends on the
            // listener's onInterstitialDismissed calling finish().
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                interstitialAd.show();
            } else {

                super.onBackPressed();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onPause() {
        super.onPause();
        paused = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a cover screen: the applied cover may have changed
        if (paused) {

            prefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME,
                    Context.MODE_PRIVATE);
            appliedCover = prefs.getString(AppSharedPreferen.FAKE_COVER_TYPE, "");
            // Uses the current page's entry, as the page listener does, so the label matches
            // whatever FAKE_COVER_TYPE holds now.
            if (coverList.get(view_pager.getCurrentItem()).getName()
                    .equals(appliedCover)) {
                btn_apply.setText("Applied");
                btn_apply.setBackgroundResource(R.drawable.btn_cover_bg_active);
            } else {
                btn_apply.setText("Apply");
                btn_apply.setBackgroundResource(R.drawable.btn_cover_bg);
            }
            paused = false;
        }
    }
}
