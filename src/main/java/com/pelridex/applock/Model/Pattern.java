/*
 * Theme description read by Gson: each @SerializedName maps a JSON key to a field, for example
 * "select_image" to selectImage and "deselect_image" to deselectImage, so renaming a field does
 * not change the JSON it reads. Every value is kept as a string, and the public fields can also be
 * reached through the getters and setters.
 */
package com.pelridex.applock.Model;

import com.google.gson.annotations.SerializedName;

public class Pattern {
    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "preview")
    public String preview;

    @SerializedName(value = "background")
    public String background;

    @SerializedName(value = "select_image")
    public String selectImage;

    @SerializedName(value = "deselect_image")
    public String deselectImage;

    /**
     * Kept as text; nothing here checks its format.
     */
    @SerializedName(value = "color")
    public String color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSelectImage() {
        return selectImage;
    }

    public void setSelectImage(String selectImage) {
        this.selectImage = selectImage;
    }

    public String getDeselectImage() {
        return deselectImage;
    }

    public void setDeselectImage(String deselectImage) {
        this.deselectImage = deselectImage;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
