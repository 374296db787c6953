/*
 * Plain holder for one app entry: its position, label, package and class names, icon and an
 * integer state, filled through setters and read back through getters. Only getLaunchIntent does
 * any work, asking the package manager for the package's launch intent.
 */
package com.pelridex.applock.Model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppInfo {
    /**
     * Package-private, so code in the same package may set it directly as well as through
     * setIndex.
     */
    int index;
    private Drawable icon;
    private String label, packageName, className;
    /**
     * Stays 0 until setState is called; nothing here limits the values it accepts.
     */
    private int state = 0;
    /** A fake cover's name and preview drawable, for covers that are not installed apps. */
    private String name;
    private int iconResId;

    public int getIndex() {
        return index;
    }

    public Intent getLaunchIntent(Context c)
    {
        // The package manager returns null when the package has no launchable activity, so callers
        // must check the result before starting it.
        return c.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public void setIndex(int index) {

        this.index = index;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Stores the resource id in a separate field; getIcon still returns only the Drawable set by
     * the other overload.
     */
    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public int getState() {
        return state;
    }

    public Drawable getIcon() {
        return icon;
    }
}
