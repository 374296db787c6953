/*
 * Connects a NotificationSecurity instance to the views in a given source View and later releases
 * them. The constructor assigns each of the nine annotated fields from its layout id. unbind() nulls
 * them all and drops the target, and a second call throws.
 */
package com.pelridex.applock.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.Model.CustomScrollView;
import com.pelridex.applock.R;

public class NotificationSecurity_ViewBinding implements Unbinder {
  private NotificationSecurity target;

  @UiThread
  public NotificationSecurity_ViewBinding(NotificationSecurity target, View source) {
    this.target = target;

    target.ListLockedApps = Utils.findRequiredViewAsType(source, R.id.list_locked, "field 'ListLockedApps'", RecyclerView.class);
    target.ListInstallApps = Utils.findRequiredViewAsType(source, R.id.list_suggested, "field 'ListInstallApps'", RecyclerView.class);
    target.layout_lock_apps = Utils.findRequiredViewAsType(source, R.id.layout_lock_apps, "field 'layout_lock_apps'", RelativeLayout.class);
    target.layout_suggested_apps = Utils.findRequiredViewAsType(source, R.id.layout_suggested_apps, "field 'layout_suggested_apps'", RelativeLayout.class);
    target.layout_disable = Utils.findRequiredViewAsType(source, R.id.layout_disable, "field 'layout_disable'", RelativeLayout.class);
    target.layout_progress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layout_progress'", RelativeLayout.class);
    target.myScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'myScrollView'", CustomScrollView.class);
    target.switch_Enable = Utils.findRequiredViewAsType(source, R.id.switch_disable, "field 'switch_Enable'", SwitchCompat.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationSecurity target = this.target;
    // Clearing twice is an error: the first call sets target to null, and any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ListLockedApps = null;
    target.ListInstallApps = null;
    target.layout_lock_apps = null;
    target.layout_suggested_apps = null;
    target.layout_disable = null;
    target.layout_progress = null;
    target.myScrollView = null;
    target.switch_Enable = null;
    target.toolbar = null;
  }
}
