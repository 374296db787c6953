/*
 * Fills the view fields of IntruderSelfieActivity from its inflated layout. Each assignment takes
 * one view from source by layout id, as the listed widget class, and the quoted string names the
 * target field. The target fields must be reachable from this class and declared with matching
 * types.
 */
package com.pelridex.applock.Activity;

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

    target.layout_settings = Utils.a(source, R.id.layout_settings, "field 'layout_settings'", RelativeLayout.class);
    target.layout_view = Utils.a(source, R.id.layout_view, "field 'layout_view'", RelativeLayout.class);
    // Field and id names differ in several places, such as SwitchDisable from switch_disable,
    // gridview from gridView and txt_msg from txt. Renaming a field or an id means editing both
    // sides.
    target.SwitchDisable = Utils.a(source, R.id.switch_disable, "field 'SwitchDisable'", SwitchCompat.class);
    target.switch_mail = Utils.a(source, R.id.switch_mail, "field 'switch_mail'", SwitchCompat.class);
    target.switchDisguise = Utils.a(source, R.id.switchDisguise, "field 'switchDisguise'", SwitchCompat.class);
    target.gridview = Utils.a(source, R.id.gridView, "field 'gridview'", GridView.class);
    target.txt_msg = Utils.a(source, R.id.txt, "field 'txt_msg'", AppCompatTextView.class);
    target.txt_incorrect = Utils.a(source, R.id.txt_incorrect, "field 'txt_incorrect'", AppCompatTextView.class);
    target.txt_select_mailbox = Utils.a(source, R.id.txt_select_mailbox, "field 'txt_select_mailbox'", AppCompatTextView.class);
    target.txt_email_id = Utils.a(source, R.id.txt_email_id, "field 'txt_email_id'", AppCompatTextView.class);
    target.txt_incorrect_try = Utils.a(source, R.id.txt_incorrect_try, "field 'txt_incorrect_try'", AppCompatTextView.class);
    target.toolbar = Utils.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.layout_incorrect = Utils.a(source, R.id.layout_incorrect, "field 'layout_incorrect'", LinearLayout.class);
  }

}
