/*
 * Advanced protection: lists the installed settings, app store and installer apps
 * (Utility.ADVANCE_APP_PACKAGES) so the user can lock them; locked, they keep the app lock from
 * being turned off or uninstalled. A tap on a row locks or unlocks it through AppAdapter.
 */
package com.pelridex.applock.Activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelridex.applock.Adapter.AppAdapter;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacyProtectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_protection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        TextView title = (TextView) customView.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(customView);
        title.setText("Advanced protection");

        // Only the packages that are installed are listed; installers have no launcher entry, so
        // each one is looked up by its package name.
        PackageManager packageManager = getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (String packageName : Utility.ADVANCE_APP_PACKAGES) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                AppInfo app = new AppInfo();
                app.setLabel(String.valueOf(packageManager.getApplicationLabel(info)));
                app.setPackageName(packageName);
                app.setIcon(packageManager.getApplicationIcon(info));
                apps.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed on this device
            }
        }

        RecyclerView list = (RecyclerView) findViewById(R.id.list_advance_app);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AppAdapter(apps, this, Utility.lockedMap));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
