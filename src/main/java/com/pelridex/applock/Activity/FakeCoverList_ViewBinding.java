/*
 * Fills FakeCoverList's @BindView fields from its layout: view_pager, btn_apply and toolbar are
 * each taken from source by layout id as the listed class, and the quoted string names the field.
 */
package com.pelridex.applock.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.R;

public class FakeCoverList_ViewBinding implements Unbinder {
  private FakeCoverList target;

  @UiThread
  public FakeCoverList_ViewBinding(FakeCoverList target, View source) {
    this.target = target;

    // Ids and field names here must match the annotations in FakeCoverList.
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
    target.btn_apply = Utils.findRequiredViewAsType(source, R.id.btn_apply, "field 'btn_apply'", AppCompatButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeCoverList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_pager = null;
    target.btn_apply = null;
    target.toolbar = null;
  }
}
