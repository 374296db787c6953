/*
 * Lists apps for the fake cover, each with a disguised (ic_locked) or plain (ic_unlocked) icon.
 * The state of a row is whether its package is in the fake-cover list that AppCheckServices reads
 * through getFakeApps. While FakeCoverAppList's disguise switch is on, a tap adds or removes the
 * package in that list, flips the icon and stops and starts AppCheckServices so it rereads it.
 */
package com.pelridex.applock.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelridex.applock.Activity.FakeCoverAppList;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

import java.util.List;
import java.util.Map;

public class AppAdapterDisguiseCover extends RecyclerView.Adapter {
    List<AppInfo> apps;
    Activity activity;
    AppSharedPreferen appPreference;

    /**
     * The map FakeCoverAppList passes holds its locked apps, not the disguised ones, so the rows
     * read their state from the stored fake-cover list instead.
     */
    public AppAdapterDisguiseCover(List<AppInfo> apps, Activity activity, Map<String, Boolean> lockedStates) {
        this.apps = apps;
        this.activity = activity;
        appPreference = new AppSharedPreferen();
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
        boolean disguised = appPreference.getFakeApps(activity).contains(apps.get(position).getPackageName());
        appViewHolder.lockIconView.setImageResource(disguised ? R.drawable.ic_locked : R.drawable.ic_unlocked);

        appViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FakeCoverAppList.isDisguiseEnabled) {
                    return;
                }
                String packageName = apps.get(position).getPackageName();
                if (appPreference.getFakeApps(activity).contains(packageName)) {
                    appPreference.removeFakeApp(activity, packageName);
                    appViewHolder.lockIconView.setImageResource(R.drawable.ic_unlocked);
                } else {
                    appPreference.addFakeApp(activity, packageName);
                    appViewHolder.lockIconView.setImageResource(R.drawable.ic_locked);
                }
                // The service reads the list when it starts, so it is restarted after the change.
                activity.stopService(new Intent(activity, AppCheckServices.class));
                activity.startService(new Intent(activity, AppCheckServices.class));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_aap_list_view, parent, false);
        return new AppViewHolder(itemView);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView, lockIconView;
        public TextView nameView;
        public RelativeLayout rowLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            lockIconView = itemView.findViewById(R.id.app_lock);
            nameView = itemView.findViewById(R.id.app_name);
            rowLayout = itemView.findViewById(R.id.layout);
        }
    }
}
