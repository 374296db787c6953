package com.pelridex.applock.Activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.R;

public class DeleteCatchDataActivity_ViewBinding implements Unbinder {
    private DeleteCatchDataActivity target;

    @UiThread
    public DeleteCatchDataActivity_ViewBinding(DeleteCatchDataActivity target, View source) {
        this.target = target;
        target.lbl_cache_size = Utils.a(source, R.id.lbl_cache_size, "field 'lbl_cache_size'", TextView.class);
        target.lbl_app_size = Utils.a(source, R.id.lbl_app_size, "field 'lbl_app_size'", TextView.class);
        target.lbl_data_size = Utils.a(source, R.id.lbl_data_size, "field 'lbl_data_size'", TextView.class);
        target.btn_delete = Utils.a(source, R.id.btn_delete, "field 'btn_delete'", AppCompatButton.class);
        target.btn_cancel = Utils.a(source, R.id.btn_cancel, "field 'btn_cancel'", AppCompatButton.class);
        target.toolbar = Utils.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);


    }
}
