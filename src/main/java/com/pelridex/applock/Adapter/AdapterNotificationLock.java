/*
 * Lists apps in a RecyclerView with a lock icon whose tint shows whether that app's notifications
 * are locked. Lock state lives in iconMap, keyed by package name and shared with the caller.
 * Binding reads the map, and a click toggles it and also saves the change through
 * AppSharedPreferen. Toggling works only while NotificationSecurity.notificationLockEnabled is
 * true.
 */
package com.pelridex.applock.Adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelridex.applock.Activity.NotificationSecurity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.Model.AppInfo;
import com.pelridex.applock.R;

import java.util.List;
import java.util.Map;

public class AdapterNotificationLock extends RecyclerView.Adapter {
    List<AppInfo> apps;
    Activity activity;
    Map<String, Boolean> iconMap;
    AppSharedPreferen appPreference;

    public AdapterNotificationLock(List<AppInfo> apps, Activity activity, Map<String, Boolean> iconMap ) {
        this.apps = apps;
        this.activity = activity;
        this.iconMap = iconMap;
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

        // When the map is empty, no tint is set here at all. Otherwise a package missing from the
        // map is shown unlocked and recorded as false, so binding fills the map as rows scroll
        // into view.
        if (iconMap.size() != 0) {
            if (iconMap.containsKey(apps.get(position).getPackageName()) && iconMap.get(apps.get(position).getPackageName()) == true) {
                appViewHolder.lockIconView.setColorFilter(activity.getResources().getColor(R.color.control_tint_color), PorterDuff.Mode.SRC_IN);
                iconMap.put(apps.get(position).getPackageName(), true);
            } else {
                appViewHolder.lockIconView.setColorFilter(activity.getResources().getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                iconMap.put(apps.get(position).getPackageName(), false);
            }
        }

        appViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the static flag is false, taps are ignored and neither the map nor the
                // stored list changes.
                if (NotificationSecurity.notificationLockEnabled) {
                    // A locked app is unlocked: its map entry becomes false, it is removed from
                    // the stored notification locks, and the icon takes switch_track. Otherwise it
                    // is locked, tinted control_tint_color and added to the stored list.
                    if (iconMap.containsKey(apps.get(position).getPackageName()) && iconMap.get(apps.get(position).getPackageName())) {
                        iconMap.put(apps.get(position).getPackageName(), false);
                        appPreference.removeNotificationLockedApp(activity, apps.get(position).getPackageName());
                        appViewHolder.lockIconView.setColorFilter(activity.getResources().getColor(R.color.switch_track), PorterDuff.Mode.SRC_IN);
                    } else {
                        iconMap.put(apps.get(position).getPackageName(), true);
                        appViewHolder.lockIconView.setColorFilter(activity.getResources().getColor(R.color.control_tint_color), PorterDuff.Mode.SRC_IN);
                        appPreference.addNotificationLockedApp(activity, apps.get(position).getPackageName());
                    }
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
        itemView = inflater.inflate(R.layout.row_notification_lock, null);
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
            lockIconView = (ImageView) itemView.findViewById(R.id.img_noti_lock);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.layout);
        }
    }

}
