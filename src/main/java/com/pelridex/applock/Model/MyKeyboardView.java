/*
 * Paints the keys of a KeyboardView with theme images after the default drawing. Each digit key
 * and the delete key is covered by a bitmap decoded from a file path stored in shared preferences,
 * or by a bundled drawable when no path is stored or the file does not exist. Paths are read once
 * in the constructor, so a theme change only shows in a view created afterwards. Pressed keys use
 * the pressed set of paths and drawables, other keys the normal set, and keys whose first code is
 * not 0 to 9 or delete are not painted over.
 */
package com.pelridex.applock.Model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.R;

import java.io.File;
import java.util.List;

/**
 * Expects a keyboard whose digit and delete keys carry KeyEvent key codes such as KEYCODE_0, not
 * character codes, because onDraw matches on those constants.
 */
public class MyKeyboardView extends KeyboardView {
    /**
     * Kept so onDraw can load bundled drawables.
     */
    Context context;

    String pinBackgroundImage = "";
    /**
     * Paths of the unpressed key images, filled from the DEACTIVE preference keys; an empty string
     * means none is stored. The 0 key's images are the ten-named fields.
     */
    String oneImage = "";
    String twoImage = "";
    String threeImage = "";
    String fourImage = "";
    String fiveImage = "";
    String sixImage = "";
    String sevenImage = "";
    String eightImage = "";
    String nineImage = "";
    String tenImage = "";

    /**
     * Paths for the pressed state, filled from the ACTIVE preference keys.
     */
    String oneImagePressed = "";
    String twoImagePressed = "";
    String threeImagePressed = "";
    String fourImagePressed = "";
    String fiveImagePressed = "";
    String sixImagePressed = "";
    String sevenImagePressed = "";
    String eightImagePressed = "";
    /**
     * Pressed image path for the 9 key.
     */
    String ninePressed = "";
    String tenImagePressed = "";
    /**
     * Delete key image paths for the unpressed and pressed states.
     */
    String deleteImage = "";
    String deleteImagePressed = "";

    SharedPreferences prefs;

    /**
     * Reads every image path once; nothing in this class reloads them later.
     */
    public MyKeyboardView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prefs = context.getSharedPreferences(
                AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        // Without preferences every path stays empty and only bundled drawables are used.
        if (prefs != null) {
            pinBackgroundImage = prefs.getString(AppSharedPreferen.KEY_PIN_BACKGROUND, "");
            oneImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_1, "");
            twoImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_2, "");
            threeImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_3, "");
            fourImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_4, "");
            fiveImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_5, "");
            sixImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_6, "");
            sevenImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_7, "");
            eightImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_8, "");
            nineImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_9, "");
            tenImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_0, "");

            oneImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_1, "");
            twoImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_2, "");
            threeImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_3, "");
            fourImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_4, "");
            fiveImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_5, "");
            sixImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_6, "");
            sevenImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_7, "");
            eightImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_8, "");
            ninePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_9, "");
            tenImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_0, "");
            deleteImage = prefs.getString(AppSharedPreferen.KEY_DEACTIVE_DELETE, "");
            deleteImagePressed = prefs.getString(AppSharedPreferen.KEY_ACTIVE_DELETE, "");
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // The default key drawing comes first so the images below land on top of it.
        super.onDraw(canvas);
        // A keyboard must already be set on the view when drawing happens.
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        // Reused across keys; every painting branch assigns it before it is drawn, and unmatched
        // keys skip to the next iteration.
        Drawable dr = null;
        // Only the first code of each key decides its image.
        for (Keyboard.Key key : keys) {
            // KeyboardView marks a key as pressed while it is held, which switches it to the
            // pressed image set.
            if (key.pressed) {
                // Each branch applies the same rule: an empty path gives the bundled pressed
                // drawable, an existing file is decoded into a new BitmapDrawable, and a path
                // whose file is gone also falls back to the bundled drawable.
                if (key.codes[0] == KeyEvent.KEYCODE_0) {
                    if (tenImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_ten);
                    } else {
                        File f = new File(tenImagePressed);
                        // The file is decoded again on every draw; nothing is cached between
                        // passes.
                        if(f.exists()) {
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(tenImagePressed));
                        } else {
                            dr = context.getResources().getDrawable(R.drawable.ic_press_ten);
                        }
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_1) {
                    // Key 1: oneImagePressed, else ic_press_one.
                    if (oneImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_one);
                    } else {
                        File f = new File(oneImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(oneImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_one);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_2) {
                    // Key 2: twoImagePressed, else ic_press_two.
                    if (twoImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_two);
                    } else {
                        File f = new File(twoImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(twoImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_two);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_3) {
                    // Key 3: threeImagePressed, else ic_press_three.
                    if (threeImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_three);
                    } else {
                        File f = new File(threeImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(threeImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_three);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_4) {
                    // Key 4: fourImagePressed, else ic_press_four.
                    if (fourImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_four);
                    } else {
                        File f = new File(fourImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(fourImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_four);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_5) {
                    // Key 5: fiveImagePressed, else ic_press_five.
                    if (fiveImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_five);
                    } else {
                        File f = new File(fiveImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(fiveImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_five);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_6) {
                    // Key 6: sixImagePressed, else ic_press_six.
                    if (sixImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_six);
                    } else {
                        File f = new File(sixImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(sixImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_six);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_7) {
                    // Key 7: sevenImagePressed, else ic_press_seven.
                    if (sevenImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_seven);
                    } else {
                        File f = new File(sevenImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(sevenImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_seven);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_8) {
                    // Key 8: eightImagePressed, else ic_press_eight.
                    if (eightImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_eight);
                    } else {
                        File f = new File(eightImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(eightImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_eight);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_9) {
                    // Key 9 reads the field named ninePressed, else ic_press_nine.
                    if (ninePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_nine);
                    } else {
                        File f = new File(ninePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(ninePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_nine);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_DEL) {
                    // Delete key: deleteImagePressed, else ic_press_delete.
                    if (deleteImagePressed.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_press_delete);
                    } else {
                        File f = new File(deleteImagePressed);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(deleteImagePressed));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_press_delete);
                    }
                } else {
                    // Other pressed keys keep only the default drawing.
                    continue;
                }
            } else {
                // Unpressed keys follow the same three-way choice using the normal paths and
                // bundled drawables.
                if (key.codes[0] == KeyEvent.KEYCODE_0) {
                    if (tenImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_ten);
                    } else {
                        File f = new File(tenImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(tenImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_ten);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_1) {
                    // Key 1: oneImage, else ic_one.
                    if (oneImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_one);
                    } else {
                        File f = new File(oneImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(oneImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_one);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_2) {
                    // Key 2: twoImage, else ic_two.
                    if (twoImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_two);
                    } else {
                        File f = new File(twoImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(twoImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_two);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_3) {
                    // Key 3: threeImage, else ic_three.
                    if (threeImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_three);
                    } else {
                        File f = new File(threeImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(threeImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_three);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_4) {
                    // Key 4: fourImage, else ic_four.
                    if (fourImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_four);
                    } else {
                        File f = new File(fourImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(fourImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_four);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_5) {
                    // Key 5: fiveImage, else ic_five.
                    if (fiveImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_five);
                    } else {
                        File f = new File(fiveImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(fiveImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_five);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_6) {
                    // Key 6: sixImage, else ic_six.
                    if (sixImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_six);
                    } else {
                        File f = new File(sixImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(sixImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_six);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_7) {
                    // Key 7: sevenImage, else ic_seven.
                    if (sevenImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_seven);
                    } else {
                        File f = new File(sevenImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(sevenImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_seven);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_8) {
                    // Key 8: eightImage, else ic_eight.
                    if (eightImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_eight);
                    } else {
                        File f = new File(eightImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(eightImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_eight);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_9) {
                    // Key 9: nineImage, else ic_nine.
                    if (nineImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_nine);
                    } else {
                        File f = new File(nineImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(nineImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_nine);
                    }
                } else if (key.codes[0] == KeyEvent.KEYCODE_DEL) {
                    // The unpressed delete key falls back to ic_delete_key, unlike the
                    // ic_-plus-number names of the digits.
                    if (deleteImage.equals("")) {
                        dr = context.getResources().getDrawable(R.drawable.ic_delete_key);
                    } else {
                        File f = new File(deleteImage);
                        if(f.exists())
                            dr = new BitmapDrawable(BitmapFactory.decodeFile(deleteImage));
                        else
                            dr = context.getResources().getDrawable(R.drawable.ic_delete_key);
                    }
                } else {
                    // Other keys are left with the default drawing.
                    continue;
                }
            }

            // Stretches the image over the key's rectangle; a key at x 0, y 0 sized 120 by 80 gets
            // bounds (0, 0, 120, 80).
            dr.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
            dr.draw(canvas);
        }
    }
}
