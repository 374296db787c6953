/*
 * Butter Knife binding for DeleteCatchDataActivity: the constructor looks up the toolbar, three
 * size labels and two buttons by id in the given root view and stores them in the activity's
 * @BindView fields, and unbind clears those six fields.
 */
package com.pelridex.applock.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.R;

public class DeleteCatchDataActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null marks bindings that are already cleared.
     */
    private DeleteCatchDataActivity target;

    @UiThread
    public DeleteCatchDataActivity_ViewBinding(DeleteCatchDataActivity target, View source) {
        this.target = target;
        // Each view is found by layout id and checked against the field's type; the quoted text
        // names the field in the error raised when the view is missing.
        target.lbl_cache_size = Utils.findRequiredViewAsType(source, R.id.lbl_cache_size, "field 'lbl_cache_size'", TextView.class);
        target.lbl_app_size = Utils.findRequiredViewAsType(source, R.id.lbl_app_size, "field 'lbl_app_size'", TextView.class);
        target.lbl_data_size = Utils.findRequiredViewAsType(source, R.id.lbl_data_size, "field 'lbl_data_size'", TextView.class);
        target.btn_delete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btn_delete'", AppCompatButton.class);
        target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", AppCompatButton.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);


    }

    @Override
    @CallSuper
    public void unbind() {
        DeleteCatchDataActivity target = this.target;
        // Calling unbind a second time fails here with IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lbl_cache_size = null;
        target.lbl_app_size = null;
        target.lbl_data_size = null;
        target.btn_delete = null;
        target.btn_cancel = null;
        target.toolbar = null;
    }
}
