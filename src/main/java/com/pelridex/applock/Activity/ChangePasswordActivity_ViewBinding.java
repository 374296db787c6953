/*
 * Butter Knife binding for ChangePasswordActivity: the constructor looks up the eight views behind
 * its @BindView fields in the given root view and stores them in those fields, and unbind clears
 * the same eight fields once. The binding holds the activity until unbind is called.
 */
package com.pelridex.applock.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private ChangePasswordActivity target;

    @UiThread
    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
        this.target = target;

        // Each lookup is by layout id and is checked against the field's type; the quoted text
        // names the field in the error raised when the view is missing or of another type.
        target.textSteps = Utils.findRequiredViewAsType(source, R.id.txt, "field 'textSteps'", TextView.class);
        target.txt_pin_msg = Utils.findRequiredViewAsType(source, R.id.txt_pin_msg, "field 'txt_pin_msg'", AppCompatTextView.class);
        target.btnView = Utils.findRequiredViewAsType(source, R.id.btn_view, "field 'btnView'", AppCompatButton.class);
        target.BtnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'BtnNext'", AppCompatButton.class);
        target.layout_view_pin = Utils.findRequiredViewAsType(source, R.id.layout_pin, "field 'layout_view_pin'", RelativeLayout.class);
        target.layout_view_pattern = Utils.findRequiredViewAsType(source, R.id.layout_pattern, "field 'layout_view_pattern'", RelativeLayout.class);
        target.layout_btn_view = Utils.findRequiredViewAsType(source, R.id.layout_btn_view, "field 'layout_btn_view'", RelativeLayout.class);
        // The list must match the @BindView fields in ChangePasswordActivity, or a field stays
        // unset.
        target.EdtPinSet = Utils.findRequiredViewAsType(source, R.id.EdtPinSet, "field 'EdtPinSet'", AppCompatEditText.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        ChangePasswordActivity target = this.target;
        // A second unbind fails here instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so the activity is no longer
        // held by this binding.
        this.target = null;

        target.textSteps = null;
        target.txt_pin_msg = null;
        target.btnView = null;
        target.BtnNext = null;
        target.layout_view_pin = null;
        target.layout_view_pattern = null;
        target.layout_btn_view = null;
        target.EdtPinSet = null;
    }
}
