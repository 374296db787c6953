/*
 * Binding class that ButterKnife.bind uses for FakeCoverAppList. The constructor sets the
 * activity's thirteen @BindView fields from the given view tree, each by its resource id and
 * expected class. unbind sets them all back to null, and it may be called only once.
 */
package com.pelridex.applock.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.Model.CustomScrollView;
import com.pelridex.applock.R;

public class FakeCoverAppList_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind call is detected.
   */
  private FakeCoverAppList target;

  @UiThread
  public FakeCoverAppList_ViewBinding(FakeCoverAppList target, View source) {
    this.target = target;

    target.ListLockedApps = Utils.findRequiredViewAsType(source, R.id.list_locked_app, "field 'ListLockedApps'", RecyclerView.class);
    target.ListSuggestedApps = Utils.findRequiredViewAsType(source, R.id.list_suggested_apps, "field 'ListSuggestedApps'", RecyclerView.class);
    target.ListInstalled = Utils.findRequiredViewAsType(source, R.id.list_installed, "field 'ListInstalled'", RecyclerView.class);
    target.layout_lock_apps = Utils.findRequiredViewAsType(source, R.id.layout_lock_apps, "field 'layout_lock_apps'", RelativeLayout.class);
    target.layout_suggested_apps = Utils.findRequiredViewAsType(source, R.id.layout_suggested_apps, "field 'layout_suggested_apps'", RelativeLayout.class);
    target.layout_installed_apps = Utils.findRequiredViewAsType(source, R.id.layout_installed_apps, "field 'layout_installed_apps'", RelativeLayout.class);
    target.layout_disable = Utils.findRequiredViewAsType(source, R.id.layout_disable, "field 'layout_disable'", RelativeLayout.class);
    target.layout_progress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layout_progress'", RelativeLayout.class);
    target.myScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'myScrollView'", CustomScrollView.class);
    target.switch_Enable = Utils.findRequiredViewAsType(source, R.id.switch_disable, "field 'switch_Enable'", SwitchCompat.class);
    target.nativeAdContainerLocked = Utils.findRequiredViewAsType(source, R.id.native_ad_container_locked, "field 'nativeAdContainerLocked'", LinearLayout.class);
    target.nativeAdContainerSuggested = Utils.findRequiredViewAsType(source, R.id.native_ad_container_suggested, "field 'nativeAdContainerSuggested'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeCoverAppList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ListLockedApps = null;
    target.ListSuggestedApps = null;
    target.ListInstalled = null;
    target.layout_lock_apps = null;
    target.layout_suggested_apps = null;
    target.layout_installed_apps = null;
    target.layout_disable = null;
    target.layout_progress = null;
    target.myScrollView = null;
    target.switch_Enable = null;
    target.nativeAdContainerLocked = null;
    target.nativeAdContainerSuggested = null;
    target.toolbar = null;
  }
}
