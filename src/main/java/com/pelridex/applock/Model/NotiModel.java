/*
 * Holds a notification's icon bitmap, title and text; the fields are public and set directly, with
 * getters for reading.
 */
package com.pelridex.applock.Model;

import android.graphics.Bitmap;

public class NotiModel {
    public Bitmap icon;
    public String title;
    public String text;

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
