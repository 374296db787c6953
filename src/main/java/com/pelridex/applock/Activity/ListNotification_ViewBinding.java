/*
 * Fills ListNotification's RecyclerView and Toolbar fields from its layout. The list comes from id
 * list_notification into the field ListLockedNoti, so both names must change together.
 */
package com.pelridex.applock.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.R;

public class ListNotification_ViewBinding implements Unbinder {
  private ListNotification target;

  @UiThread
  public ListNotification_ViewBinding(ListNotification target, View source) {
    this.target = target;

    target.ListLockedNoti = Utils.findRequiredViewAsType(source, R.id.list_notification, "field 'ListLockedNoti'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListNotification target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ListLockedNoti = null;
    target.toolbar = null;
  }

}
