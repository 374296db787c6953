/*
 * Fills the view fields of IntruderSelfieActivity from its inflated layout. Each assignment takes
 * one view from source by layout id, as the listed widget class, and the quoted string names the
 * target field. The target fields must be reachable from this class and declared with matching
 * types.
 */
package com.pelridex.applock.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.R;

public class IntruderSelfieActivity_ViewBinding implements Unbinder {
  private IntruderSelfieActivity target;

  @UiThread
  public IntruderSelfieActivity_ViewBinding(IntruderSelfieActivity target, View source) {
    this.target = target;

    target.layout_settings = Utils.findRequiredViewAsType(source, R.id.layout_settings, "field 'layout_settings'", RelativeLayout.class);
    target.layout_view = Utils.findRequiredViewAsType(source, R.id.layout_view, "field 'layout_view'", RelativeLayout.class);
    // Field and id names differ in several places, such as SwitchDisable from switch_disable,
    // gridview from gridView and txt_msg from txt. Renaming a field or an id means editing both
    // sides.
    target.SwitchDisable = Utils.findRequiredViewAsType(source, R.id.switch_disable, "field 'SwitchDisable'", SwitchCompat.class);
    target.switch_mail = Utils.findRequiredViewAsType(source, R.id.switch_mail, "field 'switch_mail'", SwitchCompat.class);
    target.switchDisguise = Utils.findRequiredViewAsType(source, R.id.switchDisguise, "field 'switchDisguise'", SwitchCompat.class);
    target.gridview = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridview'", GridView.class);
    target.txt_msg = Utils.findRequiredViewAsType(source, R.id.txt, "field 'txt_msg'", AppCompatTextView.class);
    target.txt_incorrect = Utils.findRequiredViewAsType(source, R.id.txt_incorrect, "field 'txt_incorrect'", AppCompatTextView.class);
    target.txt_select_mailbox = Utils.findRequiredViewAsType(source, R.id.txt_select_mailbox, "field 'txt_select_mailbox'", AppCompatTextView.class);
    target.txt_email_id = Utils.findRequiredViewAsType(source, R.id.txt_email_id, "field 'txt_email_id'", AppCompatTextView.class);
    target.txt_incorrect_try = Utils.findRequiredViewAsType(source, R.id.txt_incorrect_try, "field 'txt_incorrect_try'", AppCompatTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.layout_incorrect = Utils.findRequiredViewAsType(source, R.id.layout_incorrect, "field 'layout_incorrect'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntruderSelfieActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_settings = null;
    target.layout_view = null;
    target.SwitchDisable = null;
    target.switch_mail = null;
    target.switchDisguise = null;
    target.gridview = null;
    target.txt_msg = null;
    target.txt_incorrect = null;
    target.txt_select_mailbox = null;
    target.txt_email_id = null;
    target.txt_incorrect_try = null;
    target.toolbar = null;
    target.layout_incorrect = null;
  }
}
