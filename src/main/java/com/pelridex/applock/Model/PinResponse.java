/*
 * Carries one PIN theme's strings exactly as Gson reads them. Each public field is tied to its
 * JSON key by @SerializedName, so a field can be renamed freely while the key strings must stay as
 * the catalogue spells them. The getters and setters only read and write those same fields, with
 * no checks or conversion. Nothing here joins a path to the base URL.
 */
package com.pelridex.applock.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped PIN theme, one element of Themes.pin in the catalogue JSON. Every value but the name
 * is a path relative to ThemesUtility.BASE_URL: the preview, the keypad background, the delete key
 * and each digit key, in its normal (deactive) and pressed (active) look. Keys missing from the
 * JSON leave their field null.
 */
public class PinResponse {
    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "pin_background")
    public String pinBackground;

    /**
     * The JSON key is "preview" while the field is previewImage, so JSON built or searched by hand
     * must use the key, not the field name.
     */
    @SerializedName(value = "preview")
    public String previewImage;

    /**
     * The delete key has a normal and a pressed image like the digits, but here the state word
     * comes before "delete".
     */
    @SerializedName(value = "deactive_delete")
    public String deactiveDelete;

    @SerializedName(value = "active_delete")
    public String activeDelete;

    /**
     * Digit keys follow one pattern: deactive_N for the normal image and, further down, active_N
     * for the pressed one, with N from 0 to 9, twenty fields in all.
     */
    @SerializedName(value = "deactive_1")
    public String deactive1;

    @SerializedName(value = "deactive_2")
    public String deactive2;

    @SerializedName(value = "deactive_3")
    public String deactive3;

    @SerializedName(value = "deactive_4")
    public String deactive4;

    @SerializedName(value = "deactive_5")
    public String deactive5;

    @SerializedName(value = "deactive_6")
    public String deactive6;

    @SerializedName(value = "deactive_7")
    public String deactive7;

    @SerializedName(value = "deactive_8")
    public String deactive8;

    @SerializedName(value = "deactive_9")
    public String deactive9;

    /**
     * Zero is declared after nine. Gson matches by key, not by position, so the order of these
     * fields has no effect on parsing.
     */
    @SerializedName(value = "deactive_0")
    public String deactive0;

    @SerializedName(value = "active_1")
    public String active1;

    @SerializedName(value = "active_2")
    public String active2;

    @SerializedName(value = "active_3")
    public String active3;

    @SerializedName(value = "active_4")
    public String active4;

    @SerializedName(value = "active_5")
    public String active5;

    @SerializedName(value = "active_6")
    public String active6;

    @SerializedName(value = "active_7")
    public String active7;

    @SerializedName(value = "active_8")
    public String active8;

    @SerializedName(value = "active_9")
    public String active9;

    /**
     * Each active field is independent of its deactive partner, so one of a pair can be present
     * while the other is null.
     */
    @SerializedName(value = "active_0")
    public String active0;

    /**
     * Getters return the stored string as parsed. An empty string in the JSON stays empty here
     * rather than becoming null.
     */
    public String getName() {
        return name;
    }

    /**
     * Gson writes the public fields directly by reflection, not through setters such as this one,
     * so any logic added to a setter would not run during parsing.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPinBackground() {
        return pinBackground;
    }

    public void setPinBackground(String pinBackground) {
        this.pinBackground = pinBackground;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getDeactiveDelete() {
        return deactiveDelete;
    }

    public void setDeactiveDelete(String deactiveDelete) {
        this.deactiveDelete = deactiveDelete;
    }

    public String getActiveDelete() {
        return activeDelete;
    }

    public void setActiveDelete(String activeDelete) {
        this.activeDelete = activeDelete;
    }

    public String getDeactive1() {
        return deactive1;
    }

    public void setDeactive1(String deactive1) {
        this.deactive1 = deactive1;
    }

    public String getDeactive2() {
        return deactive2;
    }

    public void setDeactive2(String deactive2) {
        this.deactive2 = deactive2;
    }

    public String getDeactive3() {
        return deactive3;
    }

    public void setDeactive3(String deactive3) {
        this.deactive3 = deactive3;
    }

    public String getDeactive4() {
        return deactive4;
    }

    public void setDeactive4(String deactive4) {
        this.deactive4 = deactive4;
    }

    public String getDeactive5() {
        return deactive5;
    }

    public void setDeactive5(String deactive5) {
        this.deactive5 = deactive5;
    }

    public String getDeactive6() {
        return deactive6;
    }

    public void setDeactive6(String deactive6) {
        this.deactive6 = deactive6;
    }

    public String getDeactive7() {
        return deactive7;
    }

    public void setDeactive7(String deactive7) {
        this.deactive7 = deactive7;
    }

    public String getDeactive8() {
        return deactive8;
    }

    public void setDeactive8(String deactive8) {
        this.deactive8 = deactive8;
    }

    public String getDeactive9() {
        return deactive9;
    }

    public void setDeactive9(String deactive9) {
        this.deactive9 = deactive9;
    }

    public String getDeactive0() {
        return deactive0;
    }

    public void setDeactive0(String deactive0) {
        this.deactive0 = deactive0;
    }

    public String getActive1() {
        return active1;
    }

    public void setActive1(String active1) {
        this.active1 = active1;
    }

    public String getActive2() {
        return active2;
    }

    public void setActive2(String active2) {
        this.active2 = active2;
    }

    public String getActive3() {
        return active3;
    }

    public void setActive3(String active3) {
        this.active3 = active3;
    }

    public String getActive4() {
        return active4;
    }

    public void setActive4(String active4) {
        this.active4 = active4;
    }

    public String getActive5() {
        return active5;
    }

    public void setActive5(String active5) {
        this.active5 = active5;
    }

    public String getActive6() {
        return active6;
    }

    public void setActive6(String active6) {
        this.active6 = active6;
    }

    public String getActive7() {
        return active7;
    }

    public void setActive7(String active7) {
        this.active7 = active7;
    }

    public String getActive8() {
        return active8;
    }

    public void setActive8(String active8) {
        this.active8 = active8;
    }

    public String getActive9() {
        return active9;
    }

    public void setActive9(String active9) {
        this.active9 = active9;
    }

    public String getActive0() {
        return active0;
    }

    /**
     * A setter accepts null, and Gson by default leaves null fields out when serializing.
     */
    public void setActive0(String active0) {
        this.active0 = active0;
    }
}
