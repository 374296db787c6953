/*
 * Fills ListNotification's RecyclerView and Toolbar fields from its layout. The list comes from id
 * list_notification into the field ListLockedNoti, so both names must change together.
 */
package com.pelridex.applock.Activity;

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

    target.ListLockedNoti = Utils.a(source, R.id.list_notification, "field 'ListLockedNoti'", RecyclerView.class);
    target.toolbar = Utils.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

}
