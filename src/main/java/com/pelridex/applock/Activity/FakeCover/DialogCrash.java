/*
 * Shows a fake force-stop screen with a hidden control that lets the user choose it as the lock's
 * disguise. Three taps on the fake button reveal the confirm layout, and cancel hides it and
 * resets the count. Apply stores the "Stop" cover in shared preferences, restarts AppCheckServices
 * and closes the screen.
 */
package com.pelridex.applock.Activity.FakeCover;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

public class DialogCrash extends AppCompatActivity {
    AppCompatButton fakeButton, cancelButton, applyButton;
    LinearLayout lockSetLayout;
    private TextView titleText;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Counts taps on the fake button since the screen opened or since the last cancel.
     */
    int tapCount = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_dialog);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        titleText = mCustomView.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(mCustomView);
        titleText.setText("Force stop");


        fakeButton = findViewById(R.id.btn_fake);
        cancelButton = findViewById(R.id.btn_cancel);
        applyButton = findViewById(R.id.btn_apply);
        lockSetLayout = findViewById(R.id.layout_lock_set);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tapCount = 0;
                sharedPrefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME, MODE_PRIVATE);
                prefsEditor = sharedPrefs.edit();
                // Selects the "Stop" cover with index 0 and empty data, and turns covers on.
                // commit finishes writing before the service is restarted below.
                prefsEditor.putString(AppSharedPreferen.FAKE_COVER_TYPE, "Stop");
                prefsEditor.putInt(AppSharedPreferen.FAKE_COVER_INDEX, 0);
                prefsEditor.putString(AppSharedPreferen.FAKE_COVER_DATA, "");
                prefsEditor.putBoolean(AppSharedPreferen.FAKE_COVER_ENABLED, true);
                prefsEditor.commit();

                // Stopping and then starting replaces any running instance with one started after
                // the preferences above are written.
                stopService(new Intent(DialogCrash.this, AppCheckServices.class));
                startService(new Intent(DialogCrash.this, AppCheckServices.class));
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount = 0;
                // Resetting to 0 means three more taps are needed before the layout shows again.
                lockSetLayout.setVisibility(View.GONE);

            }
        });
        fakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount++;

                // Only the third tap shows the layout. A fourth or later tap changes nothing,
                // because the count cannot equal 3 again until cancel resets it.
                if (tapCount == 3){
                    lockSetLayout.setVisibility(View.VISIBLE);
                }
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
