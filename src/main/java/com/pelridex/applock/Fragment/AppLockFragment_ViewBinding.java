/*
 * Connects sixteen views of an AppLockFragment to its fields and later releases them. The
 * constructor finds each view by resource id inside the given source view and assigns it, cast to
 * the field's type, to the matching fragment field; unbind sets those same sixteen fields back to
 * null and forgets the fragment. The two must pair one to one: a second unbind throws, because the
 * fragment reference is cleared on the first.
 */
package com.pelridex.applock.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelridex.applock.R;

public class AppLockFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; its null state is how unbind detects that bindings
     * were already cleared.
     */
    private AppLockFragment fragment;

    @UiThread
    public AppLockFragment_ViewBinding(AppLockFragment fragment, View source) {
        this.fragment = fragment;

        fragment.ListLockedApps = Utils.findRequiredViewAsType(source, R.id.list_locked_app, "field 'ListLockedApps'", RecyclerView.class);
        fragment.ListSuggestedApps = Utils.findRequiredViewAsType(source, R.id.list_suggested_apps, "field 'ListSuggestedApps'", RecyclerView.class);
        fragment.ListInstalled = Utils.findRequiredViewAsType(source, R.id.list_installed, "field 'ListInstalled'", RecyclerView.class);
        fragment.ListAdvanceApps = Utils.findRequiredViewAsType(source, R.id.list_advance_app, "field 'ListAdvanceApps'", RecyclerView.class);
        fragment.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
        fragment.layout_locked = Utils.findRequiredViewAsType(source, R.id.layout_locked, "field 'layout_locked'", RelativeLayout.class);
        fragment.layout_advance = Utils.findRequiredViewAsType(source, R.id.layout_advance, "field 'layout_advance'", RelativeLayout.class);
        fragment.layout_suggested = Utils.findRequiredViewAsType(source, R.id.layout_suggested, "field 'layout_suggested'", RelativeLayout.class);
        fragment.layout_installed = Utils.findRequiredViewAsType(source, R.id.layout_installed, "field 'layout_installed'", RelativeLayout.class);
        fragment.layout_adv_protect = Utils.findRequiredViewAsType(source, R.id.layout_adv_protect, "field 'layout_adv_protect'", RelativeLayout.class);
        fragment.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", RelativeLayout.class);
        fragment.layout_usage_permit = Utils.findRequiredViewAsType(source, R.id.layout_usage_permit, "field 'layout_usage_permit'", RelativeLayout.class);
        fragment.layout_overlay_permission = Utils.findRequiredViewAsType(source, R.id.layout_overlay_permission, "field 'layout_overlay_permission'", RelativeLayout.class);
        fragment.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'nativeAdContainer'", LinearLayout.class);
        fragment.nativeAdContainerLocked = Utils.findRequiredViewAsType(source, R.id.native_ad_container_locked, "field 'nativeAdContainerLocked'", LinearLayout.class);
        fragment.nativeAdContainerSuggested = Utils.findRequiredViewAsType(source, R.id.native_ad_container_suggested, "field 'nativeAdContainerSuggested'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is copied and nulled before the views are cleared, so a repeated call meets
        // the null check and throws instead of running twice.
        AppLockFragment fragment = this.fragment;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        // From here on every bound field of the fragment is null until a new binding is made, so
        // fragment code must not reach these views after unbind.
        fragment.ListLockedApps = null;
        fragment.ListSuggestedApps = null;
        fragment.ListInstalled = null;
        fragment.ListAdvanceApps = null;
        fragment.scrollview = null;
        fragment.layout_locked = null;
        fragment.layout_advance = null;
        fragment.layout_suggested = null;
        fragment.layout_installed = null;
        fragment.layout_adv_protect = null;
        fragment.layout_loading = null;
        fragment.layout_usage_permit = null;
        fragment.layout_overlay_permission = null;
        fragment.nativeAdContainer = null;
        fragment.nativeAdContainerLocked = null;
        fragment.nativeAdContainerSuggested = null;
    }
}
