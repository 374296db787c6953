/*
 * Lists installed apps with a locked or unlocked icon and lets a tap toggle each lock. The
 * constructor marks already-locked packages in the shared iconMap using the list stored by
 * AppSharedPreferen. Binding draws the icon from the map, and a click flips the map entry, updates
 * the stored list and stops and starts AppCheckServices.
 */
package com.pelridex.applock.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

import java.util.List;
import java.util.Map;

public class AppAdapter extends RecyclerView.Adapter {
    List<AppInfo> apps;
    Activity activity;
    Map<String, Boolean> iconMap;
    AppSharedPreferen appPreference;

    public AppAdapter(List<AppInfo> apps, Activity activity, Map<String, Boolean> iconMap) {
        this.apps = apps;
        this.activity = activity;
        this.iconMap = iconMap;
        appPreference = new AppSharedPreferen();
        // Each app is compared with each stored entry, so the work grows with the number of apps
        // times the number of locked entries. matches() tests the whole package name against the
        // stored string as a regular expression. Apps with no match are left out of the map rather
        // than set to false.
        if (appPreference.getLockedApps(activity) != null) {
            for (int j = 0; j < apps.size(); j++) {
                for (int i = 0; i < appPreference.getLockedApps(activity).size(); i++) {
                    if (apps.get(j).getPackageName().matches(appPreference.getLockedApps(activity).get(i))) {
                        iconMap.put(apps.get(j).getPackageName(), true);
                    }
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppViewHolder appViewHolder = (AppViewHolder) holder;
        appViewHolder.iconView.setImageDrawable(apps.get(position).getIcon());
        appViewHolder.nameView.setText(apps.get(position).getLabel());

        // When the map is empty, the icon is left as inflated or recycled. Otherwise a package
        // missing from the map shows ic_unlocked and is recorded as false.
        if (iconMap.size() != 0) {
            if (iconMap.containsKey(apps.get(position).getPackageName()) && iconMap.get(apps.get(position).getPackageName()) == true) {
                appViewHolder.lockIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_locked));
                iconMap.put(apps.get(position).getPackageName(), true);
            } else {
                appViewHolder.lockIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unlocked));
                iconMap.put(apps.get(position).getPackageName(), false);
            }
        }

        appViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is stopped and started on every tap, before the lock state below
                // changes.
                activity.stopService(new Intent(activity, AppCheckServices.class));
                activity.startService(new Intent(activity, AppCheckServices.class));
                // A present true entry means the app is locked, so this branch unlocks it. A
                // missing or false entry leads to the else branch, which locks it.
                if (iconMap.containsKey(apps.get(position).getPackageName()) && iconMap.get(apps.get(position).getPackageName())) {
                    iconMap.put(apps.get(position).getPackageName(), false);
                    appPreference.removeLockedApp(activity, apps.get(position).getPackageName());
                    appViewHolder.lockIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unlocked));
                } else {
                    // Locking plays a single 300 ms spin of the icon about its centre, from 0 to
                    // 360 degrees, while unlocking swaps the icon without animation.
                    Animation rotate = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setRepeatCount(0);
                    rotate.setDuration(300);
                    appViewHolder.lockIconView.startAnimation(rotate);
                    iconMap.put(apps.get(position).getPackageName(), true);
                    appViewHolder.lockIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_locked));

                    // The package is persisted after the map and icon update, so the UI changes
                    // even before storage is written.
                    appPreference.addToLockedApps(activity, apps.get(position).getPackageName());

                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int View_Type) {
        View itemView;
        RecyclerView.ViewHolder recyclerViewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The row is inflated without a parent, so the layout_ attributes on its root are not
        // applied against the RecyclerView.
        itemView = inflater.inflate(R.layout.row_aap_list_view, null);
        recyclerViewHolder = new AppViewHolder(itemView);
        return recyclerViewHolder;
    }


    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView, lockIconView;
        public TextView nameView;
        public RelativeLayout rowLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            lockIconView = (ImageView) itemView.findViewById(R.id.app_lock);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.layout);
        }
    }
}
