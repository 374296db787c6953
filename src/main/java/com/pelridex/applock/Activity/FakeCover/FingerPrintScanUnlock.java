/*
 * Shows a fake fingerprint-scan screen with an image moving up and down, and hides a gesture that
 * lets the user pick it as the lock's disguise. Two taps on the root layout stop the animation and
 * arm the screen, and a long press while armed reveals the confirm layout. Cancel disarms and
 * restarts the animation. Apply saves the "FingerPrint" cover to shared preferences, restarts
 * AppCheckServices and closes.
 */
package com.pelridex.applock.Activity.FakeCover;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

public class FingerPrintScanUnlock extends AppCompatActivity {
    RelativeLayout rootLayout;
    LinearLayout lockSetLayout;
    AppCompatButton cancelButton, applyButton;
    private TextView titleText;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Counts taps on the root layout; it is cleared only by cancel or apply.
     */
    int tapCount = 0;
    /**
     * Set by the second tap and cleared by cancel or apply; the long-press listener shows the
     * confirm layout only while it is true.
     */
    boolean unlocked = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_scan_unlock);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        titleText = mCustomView.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(mCustomView);
        titleText.setText("Disguise Fingerprint");


        rootLayout = findViewById(R.id.layout);
        lockSetLayout = findViewById(R.id.layout_lock_set);
        applyButton = findViewById(R.id.btn_apply);
        cancelButton = findViewById(R.id.btn_cancel);



        //-----------------Animation-------------

        ImageView scanImage = findViewById(R.id.img2);


        int theImageHeight = scanImage.getHeight();
        Display display = getWindowManager().getDefaultDisplay();
        int size = 0;
        // Display.getSize exists from HONEYCOMB_MR2 on, and older releases fall back to getHeight;
        // both give the screen height in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size2 = new Point();
            display.getSize(size2);
            size = size2.y;
        } else {
            size = display.getHeight();
        }

        // The image travels an eighth of the screen height each way around its centre. On a
        // 1920-pixel screen that is 240, so translationY runs from centre + 240 to centre − 240.
        int theDistanceToFall = (size / 8);
        // The centre is three quarters of the image height as read here in onCreate.
        float theStartingPosition = 3.0f * theImageHeight / 4.0f;


        ObjectAnimator theYAnimator =
                ObjectAnimator.ofFloat(scanImage,
                        "translationY", theStartingPosition + theDistanceToFall, theStartingPosition - theDistanceToFall);
        // Both animators repeat forever, so the motion keeps going until the second tap cancels
        // the set.
        theYAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator theXAnimator =
                ObjectAnimator.ofFloat(scanImage,
                        "translationX", 0, 0);

        theXAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        final AnimatorSet theSet = new AnimatorSet();
        // The set passes its 3000 ms duration to each child animator, so one pass takes three
        // seconds.
        theSet.setDuration(3000);
        theSet.playTogether(theXAnimator,theYAnimator);

        theSet.start();





        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount ++;
                Log.e("--------->", "onClick: "+tapCount);
                // Only exactly the second tap arms the screen and stops the animation; later taps
                // just raise the count.
                if (tapCount == 2){
                    unlocked = true;
                    Log.e("--------->", "onClick: "+tapCount);

                    theSet.cancel();
                }

            }
        });


        // Returning true consumes the long press, so no click is also delivered. While the screen
        // is not armed, the press is swallowed with no effect.
        rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (unlocked){
                    lockSetLayout.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disarming and zeroing the count, then restarting the set, makes the user repeat
                // both taps and the long press to reach the layout again.
                unlocked = false;
                tapCount = 0;
                lockSetLayout.setVisibility(View.GONE);
                theSet.start();

            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlocked = false;
                tapCount = 0;

                // Selects the "FingerPrint" cover with index 0 and empty data, and turns covers
                // on. commit completes before the service restart that follows.
                sharedPrefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME, MODE_PRIVATE);
                prefsEditor = sharedPrefs.edit();
                prefsEditor.putString(AppSharedPreferen.FAKE_COVER_TYPE, "FingerPrint");
                prefsEditor.putInt(AppSharedPreferen.FAKE_COVER_INDEX, 0);
                prefsEditor.putString(AppSharedPreferen.FAKE_COVER_DATA, "");
                prefsEditor.putBoolean(AppSharedPreferen.FAKE_COVER_ENABLED, true);
                prefsEditor.commit();

                // Stopping and then starting replaces any running instance with one started after
                // the preferences above are written.
                stopService(new Intent(FingerPrintScanUnlock.this, AppCheckServices.class));
                startService(new Intent(FingerPrintScanUnlock.this, AppCheckServices.class));
                lockSetLayout.setVisibility(View.GONE);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
