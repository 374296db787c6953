/*
 * Runs the app's lock screen in one of two modes, chosen in onCreate from stored preferences. When
 * a password is recorded as set, it unlocks through the fingerprint layout, a PIN or a pattern and
 * then opens MenuActivity. Otherwise it walks the user through entering and confirming a new
 * pattern or 4-digit PIN, saves it and moves on to ProtectAppAskActivity. PIN digits come from an
 * in-layout KeyboardView whose listener is this activity, so onKey drives both PIN unlock and PIN
 * set-up, while patterns arrive through Lock9View gesture callbacks. Shared phase flags and the
 * action button's label carry set-up state between the button handlers, onKey and the pattern
 * callback, and lockState decides which branch each of them takes.
 */
package com.pelridex.applock.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.Lock9View;
import com.pelridex.applock.R;

import java.io.File;

/**
 * Acts as its own keyboard listener, so taps on the custom KeyboardView are reported here rather
 * than going through the system input method.
 */
public class PasswordSetActivity extends AppCompatActivity implements KeyboardView.OnKeyboardActionListener {

    /**
     * Pattern set-up phase flags. The first draw happens with firstPatternPhase true; a valid
     * first draw flips both flags so that the next draw is treated as the confirmation, and RESET
     * flips them back.
     */
    boolean firstPatternPhase = true;
    boolean awaitingPatternConfirm = false;
    /**
     * The same pair of flags for the PIN. The Next button flips them, and onKey checks them to
     * choose between toggling Next and comparing the entry against firstPin.
     */
    boolean firstPinPhase = true;
    boolean awaitingPinConfirm = false;

    /**
     * Hold the first entry during set-up until the confirming entry is compared with it; only a
     * matching confirmation is written to preferences.
     */
    String firstPattern = "";
    String firstPin = "";
    String lastInput = "";

    TextView messageText;
    AppCompatButton actionButton, nextButton;
    RelativeLayout pinContainer, patternContainer, viewButtonContainer;
    AppCompatTextView pinMessageText;

    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Value of the password-set key, forced to "false" when no security question is stored. Only
     * the exact string "yes" selects unlock mode, both in onCreate and in onKey.
     */
    private String lockState;

    KeyboardView keyboardView;
    Keyboard keyboard;
    EditText pinInput;
    AppCompatButton changeViewButton;
    AppCompatTextView forgotPasswordText;
    Lock9View lock9View;
    RelativeLayout patternLayout;
    RelativeLayout pinLayout;
    RelativeLayout fingerprintLayout;
    /**
     * Request code 1, matched in onActivityResult.
     */
    private int forgotPasswordRequestCode = 1;

    /**
     * Secrets loaded in unlock mode. They are compared as plain strings with the joined pattern
     * digits or the typed PIN.
     */
    private String storedPattern = "";
    private String storedPin = "";
    private boolean fingerprintEnabled = false;
    private boolean patternEnabled = false;
    private boolean pinEnabled = false;
    /**
     * Four indicator images, one per PIN digit; index j is drawn active while the field holds more
     * than j characters.
     */
    ImageView[] pinDots = new ImageView[4];
    /**
     * Set to "PIN" or "PATTERN" according to the unlock view shown in onCreate, and left empty
     * when the fingerprint layout is shown. It is passed to ForgotPasswordActivity as the From
     * extra.
     */
    String lockMode = "";
    private boolean lockOnExitEnabled = false;
    private boolean lockOnScreenOffEnabled = false;
    String relockMode, fallbackLockMode = "", patternBackgroundPath = "", pinBackgroundPath = "";

    /**
     * Derived from the relock setting: "Once" gives 0, "Twice" gives 1, any other non-empty value
     * gives 2, and an empty value keeps this default of 2.
     */
    private int relockIndex = 2;
    /**
     * Reset to 0 on each successful unlock; nothing in this class increments it.
     */
    private int attemptCount = 0;
    /**
     * Parsed from the launching intent and passed on unchanged to MenuActivity after an unlock.
     */
    private int fragmentPosition = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the password store. A missing key leaves lockState as the empty string, which,
        // like "false", leads to set-up mode.
        prefs = getSharedPreferences(AppSharedPreferen.PREF_PASSWORD, Context.MODE_PRIVATE);
        if (prefs != null) {
            lockState = prefs.getString(AppSharedPreferen.KEY_PASSWORD_SET, "");
        }
        // A separate store holds the security question, and a blank question overrides lockState
        // below.
        SharedPreferences sharedPreferences = getSharedPreferences(AppSharedPreferen.PREF_SECURITY_QUESTION, Context.MODE_PRIVATE);
        if (prefs != null) {
            // Without this value the lock is treated as not set up yet
            if (sharedPreferences.getString(AppSharedPreferen.KEY_SECURITY_QUESTION, "").equals("")) {
                lockState = "false";
            }
        }
        Log.e("xxxxxxxxxxxxxxxx", "xxxxxxxxxxxxxxxxxx" + Utility.getStatus(this));
        // Any value other than "yes", including the empty default, falls through to the set-up
        // branch.
        if (lockState.equals("yes")) {
            setContentView(R.layout.activity_password);
            fingerprintLayout = (RelativeLayout) findViewById(R.id.activity_fingerprint);
            pinLayout = (RelativeLayout) findViewById(R.id.layout_pin);
            patternLayout = (RelativeLayout) findViewById(R.id.layout_pattern);
            lock9View = (Lock9View) findViewById(R.id.lock_9_view);
            keyboardView = (KeyboardView) findViewById(R.id.keyboardview);
            pinInput = (EditText) findViewById(R.id.EdtPinSet);
            changeViewButton = (AppCompatButton) findViewById(R.id.btn_change_view);
            forgotPasswordText = (AppCompatTextView) findViewById(R.id.txt_forgot_pwd);

            // Focus goes to the PIN field so that the key events dispatched from onKey land in it.
            pinInput.requestFocus();
            pinDots[0] = (ImageView) findViewById(R.id.img_one);
            pinDots[1] = (ImageView) findViewById(R.id.img_two);
            pinDots[2] = (ImageView) findViewById(R.id.img_three);
            pinDots[3] = (ImageView) findViewById(R.id.img_four);

            // Besides the secrets and their enabled flags, copies the pattern-set and PIN-set
            // strings into Utility's static fields.
            if (prefs != null) {
                storedPattern = prefs.getString(AppSharedPreferen.KEY_PATTERN, "");
                patternEnabled = prefs.getBoolean(AppSharedPreferen.KEY_PATTERN_ENABLED, false);
                storedPin = prefs.getString(AppSharedPreferen.KEY_PIN, "");
                pinEnabled = prefs.getBoolean(AppSharedPreferen.KEY_PIN_ENABLED, false);
                Utility.isPatternSet = prefs.getString(AppSharedPreferen.KEY_PATTERN_SET, "");
                Utility.isPinSet = prefs.getString(AppSharedPreferen.KEY_PIN_SET, "");
                Log.e("ispinSetChecked", "---------->>>>" + pinEnabled);
            }
            // Reads the app settings: fingerprint choice, lock-on-exit and screen-off flags,
            // relock mode, fallback mode and one background image path per unlock method.
            SharedPreferences appSettingSharedPref = getSharedPreferences(AppSharedPreferen.PREF_SETTINGS, Context.MODE_PRIVATE);
            if (appSettingSharedPref != null) {
                fingerprintEnabled = appSettingSharedPref.getBoolean(AppSharedPreferen.KEY_FINGERPRINT_ENABLED, false);
                lockOnExitEnabled = appSettingSharedPref.getBoolean(AppSharedPreferen.KEY_LOCK_ON_EXIT, false);
                lockOnScreenOffEnabled = appSettingSharedPref.getBoolean(AppSharedPreferen.KEY_LOCK_ON_SCREEN_OFF, false);
                relockMode = appSettingSharedPref.getString(AppSharedPreferen.KEY_RELOCK_MODE, "");
                fallbackLockMode = appSettingSharedPref.getString(AppSharedPreferen.KEY_FALLBACK_LOCK_MODE, "");
                pinBackgroundPath = appSettingSharedPref.getString(AppSharedPreferen.KEY_PIN_BACKGROUND, "");
                patternBackgroundPath = appSettingSharedPref.getString(AppSharedPreferen.KEY_PATTERN_BACKGROUND, "");
                if (!relockMode.equals("")) {
                    if (relockMode.equals("Once")) {
                        relockIndex = 0;
                    } else if (relockMode.equals("Twice")) {
                        relockIndex = 1;
                    } else {
                        relockIndex = 2;
                    }
                }
            }
            // Chooses one unlock view. Fingerprint takes priority, then PIN if its enabled flag is
            // set; otherwise the pattern view is shown, which is also the outcome when neither
            // flag is true.
            if (fingerprintEnabled) {
                fingerprintLayout.setVisibility(View.VISIBLE);
            } else {
                if (pinEnabled) {
                    pinLayout.setVisibility(View.VISIBLE);
                    lockMode = "PIN";
                    changeViewButton.setText(R.string.set_pattern);
                    // An empty path keeps the layout's own background, a path to a missing file
                    // falls back to the plain background color, and an existing file is decoded
                    // and used as the background.
                    if (pinBackgroundPath.equals("")) {
                    } else {
                        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_main);
                        if (new File(pinBackgroundPath).exists()) {
                            Bitmap bmImg = BitmapFactory.decodeFile(pinBackgroundPath);
                            Drawable myDrawable = new BitmapDrawable(bmImg);
                            relativeLayout.setBackground(myDrawable);
                        } else {
                            relativeLayout.setBackgroundResource(R.color.activty_bg);
                        }
                    }
                } else {
                    // Same background rule as the PIN branch, but using the pattern image path.
                    if (patternBackgroundPath.equals("")) {
                    } else {
                        File file = new File(patternBackgroundPath);
                        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_main);
                        if (file.exists()) {
                            Bitmap bmImg = BitmapFactory.decodeFile(patternBackgroundPath);
                            Drawable myDrawable = new BitmapDrawable(bmImg);
                            relativeLayout.setBackground(myDrawable);
                        } else {
                            relativeLayout.setBackgroundResource(R.color.activty_bg);
                        }
                    }
                    lockMode = "PATTERN";
                    patternLayout.setVisibility(View.VISIBLE);
                    changeViewButton.setText(R.string.set_pin);
                }
            }

            // Any failure leaves the position at 0, whether getExtras returns null, the key is
            // absent or the string is not numeric; "3" parses to 3.
            try {
                fragmentPosition = Integer.parseInt(getIntent().getExtras().getString("FragmentPoisition"));
            } catch (Exception e) {
                fragmentPosition = 0;
                e.printStackTrace();
            }
            // The keyboard view is disabled and shows no key preview, and key taps are handled by
            // onKey through the listener registered last.
            keyboard = new Keyboard(this, R.xml.keyboard);
            keyboardView.setKeyboard(keyboard);
            keyboardView.setEnabled(false);
            keyboardView.setPreviewEnabled(false);
            keyboardView.setOnKeyboardActionListener(this);

            // The switch button is made visible only when both a pattern and a PIN are stored;
            // otherwise it keeps the visibility given by the layout.
            if (!storedPattern.equals("") && !storedPin.equals("")) {
                changeViewButton.setVisibility(View.VISIBLE);
            }

            // Consumes every touch on the PIN field after letting the field handle it with its
            // input type cleared, so the in-layout keyboard stays the way to type.
            pinInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchWithoutKeyboard(pinInput,event);
                    return true;
                }
            });

            // Toggles between the pattern and PIN views depending on which is visible, swaps the
            // background to the matching image path and saves which method is enabled, so the next
            // launch in unlock mode opens that view.
            changeViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (patternLayout.getVisibility() == View.VISIBLE) {
                        pinLayout.setVisibility(View.VISIBLE);
                        patternLayout.setVisibility(View.GONE);
                        changeViewButton.setText(R.string.set_pattern);
                        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_main);
                        if (!pinBackgroundPath.equals("")) {
                            Bitmap bmImg = BitmapFactory.decodeFile(pinBackgroundPath);
                            Drawable myDrawable = new BitmapDrawable(bmImg);
                            relativeLayout.setBackground(myDrawable);
                        } else {
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.activty_bg));
                        }
                        prefsEditor = getSharedPreferences(AppSharedPreferen.PREF_PASSWORD, Context.MODE_PRIVATE).edit();
                        prefsEditor.putBoolean(AppSharedPreferen.KEY_PATTERN_ENABLED, false);
                        prefsEditor.putBoolean(AppSharedPreferen.KEY_PIN_ENABLED, true);
                    } else {
                        changeViewButton.setText(R.string.set_pin);
                        pinLayout.setVisibility(View.GONE);
                        patternLayout.setVisibility(View.VISIBLE);
                        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_main);
                        if (!patternBackgroundPath.equals("")) {
                            Bitmap bmImg = BitmapFactory.decodeFile(patternBackgroundPath);
                            Drawable myDrawable = new BitmapDrawable(bmImg);
                            relativeLayout.setBackground(myDrawable);
                        } else {
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.activty_bg));
                        }
                        prefsEditor = getSharedPreferences(AppSharedPreferen.PREF_PASSWORD, Context.MODE_PRIVATE).edit();
                        prefsEditor.putBoolean(AppSharedPreferen.KEY_PATTERN_ENABLED, true);
                        prefsEditor.putBoolean(AppSharedPreferen.KEY_PIN_ENABLED, false);
                    }
                    // A single apply saves whichever pair of flags the branch put into the editor;
                    // apply writes asynchronously.
                    prefsEditor.apply();
                }
            });

            // Passes lockMode as the From extra; it reflects the view chosen in onCreate, since
            // the switch button does not update it.
            forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(PasswordSetActivity.this, ForgotPasswordActivity.class).putExtra("From", lockMode));
                }
            });

            lock9View.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onPatternComplete(@NonNull int[] pattern) {
                    // Draws of fewer than four dots are ignored. Longer draws are joined digit by
                    // digit, so dots 1, 5, 9, 6 become "1596", and then compared with the stored
                    // string. A mismatch does nothing, and the user simply draws again.
                    if (pattern.length >= 4) {
                        StringBuilder password = new StringBuilder();
                        for (int i = 0; i < pattern.length; i++) {
                            password.append(pattern[i]);
                        }
                        if (storedPattern.equals(password.toString())) {
                            attemptCount = 0;
                            // Passes the fragment position on as a string, the same form onCreate
                            // parses it from.
                            startActivity(new Intent(PasswordSetActivity.this, MenuActivity.class).putExtra("FragmentPoisition", "" + fragmentPosition));
                            finish();
                        }
                    }
                }

                @Override
                public void onPatternChanged(@NonNull int[] pattern) {

                }
            });

            // One second after start, replaces the app list in Utility with the list read through
            // AppSharedPreferen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utility.appList.clear();
                    Utility.appList = AppSharedPreferen.getAppList(PasswordSetActivity.this);
                }
            }, 1000);

        } else {
            // Set-up branch: a plain background color and a toolbar with an up arrow, which
            // onOptionsItemSelected handles.
            setContentView(R.layout.activity_password_set);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_main);
            relativeLayout.setBackgroundResource(R.color.activty_bg);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            messageText = (TextView) findViewById(R.id.txt);
            actionButton = (AppCompatButton) findViewById(R.id.btn_view);
            nextButton = (AppCompatButton) findViewById(R.id.btn_next);
            pinContainer = (RelativeLayout) findViewById(R.id.layout_pin);
            patternContainer = (RelativeLayout) findViewById(R.id.layout_pattern);
            viewButtonContainer = (RelativeLayout) findViewById(R.id.layout_btn_view);
            pinInput = (AppCompatEditText) findViewById(R.id.EdtPinSet);
            pinMessageText = (AppCompatTextView) findViewById(R.id.txt_pin_msg);

            pinInput.requestFocus();
            pinDots[0] = (ImageView) findViewById(R.id.img_one);
            pinDots[1] = (ImageView) findViewById(R.id.img_two);
            pinDots[2] = (ImageView) findViewById(R.id.img_three);
            pinDots[3] = (ImageView) findViewById(R.id.img_four);

            pinInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchWithoutKeyboard(pinInput,event);
                    return true;
                }
            });

            // This branch uses local pattern and keyboard objects; only keyboardView is also kept
            // in its field.
            final Lock9View lock9View = (Lock9View) findViewById(R.id.lock_9_view);
            final Keyboard keyboard = new Keyboard(this, R.xml.keyboard);
            keyboardView = (KeyboardView) findViewById(R.id.keyboardview);
            keyboardView.setKeyboard(keyboard);
            keyboardView.setEnabled(false);
            keyboardView.setPreviewEnabled(false);
            keyboardView.setOnKeyboardActionListener(this);
            lock9View.setGestureCallback(new Lock9View.GestureCallback() {

                @Override
                public void onPatternComplete(@NonNull int[] pattern) {
                    StringBuilder password = new StringBuilder();
                    for (int i = 0; i < pattern.length; i++) {
                        password.append(pattern[i]);
                    }
                    String s = password.toString();
                    Log.e("PASSWORD", "pattern length " + s.length());
                    // First draw: the joined string needs at least four characters. A shorter draw
                    // shows a red hint that reverts to the normal prompt after 1.5 seconds, and
                    // the first phase continues.
                    if (firstPatternPhase) {
                        if (s.length() >= 4) {
                            firstPattern = s;
                            awaitingPatternConfirm = true;
                            firstPatternPhase = false;
                            messageText.setText("Draw the pattern again to confirm");
                            actionButton.setText("RESET");
                        } else {
                            messageText.setText("Please connect at least 4 dots");
                            messageText.setTextColor(0xffff0000);
                            awaitingPatternConfirm = false;
                            firstPatternPhase = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    messageText.setText(getResources().getString(R.string.pattern_msg));
                                    messageText.setTextColor(0xffffffff);
                                }
                            }, 1500);
                        }
                    } else if (awaitingPatternConfirm) {
                        if (firstPattern.equals(s)) {
                            Utility.isPatternSet = "true";
                            prefs = getSharedPreferences(AppSharedPreferen.PREF_PASSWORD, Context.MODE_PRIVATE);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString(AppSharedPreferen.KEY_PATTERN, firstPattern);
                            prefsEditor.putString(AppSharedPreferen.KEY_PASSWORD_SET, "yes");
                            prefsEditor.putString(AppSharedPreferen.KEY_PATTERN_SET, Utility.isPatternSet);
                            prefsEditor.putBoolean(AppSharedPreferen.KEY_PATTERN_ENABLED, true);
                            prefsEditor.putBoolean(AppSharedPreferen.KEY_PIN_ENABLED, false);
                            // commit writes synchronously, so the pattern, the password-set marker
                            // "yes" and the enabled flags (pattern on, PIN off) are on disk before
                            // the next screen is started.
                            prefsEditor.commit();
                            messageText.setText("Patterns successfully set");
                            messageText.setTextColor(0xff00ff00);
                            startActivity(new Intent(PasswordSetActivity.this, ProtectAppAskActivity.class));
                        } else {
                            messageText.setText("Patterns do not match,try again");
                            messageText.setTextColor(0xffff0000);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    messageText.setText("Draw the pattern again to confirm");
                                    messageText.setTextColor(0xffffffff);
                                    firstPatternPhase = false;
                                    awaitingPatternConfirm = true;
                                }
                            }, 1500);
                        }
                    }
                }

                @Override
                public void onPatternChanged(@NonNull int[] pattern) {

                }
            });

            // One button whose label is the state. RESET restarts whichever set-up is
            // mid-confirmation, judged by awaitingPinConfirm. Otherwise the label names the method
            // to switch to, and after switching it names the other one. The checks compare exact
            // label text, so changing the literal "RESET" or the two string resources changes the
            // behavior.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionButton.getText().toString().equals("RESET")) {
                        // After a PIN reset the label becomes set_pattern, which matches the PIN
                        // view that stays visible.
                        if (awaitingPinConfirm) {
                            firstPinPhase = true;
                            awaitingPinConfirm = false;
                            actionButton.setText(getResources().getString(R.string.set_pattern));
                            pinMessageText.setText(getResources().getString(R.string.set_pin_msg));
                        } else {
                            firstPatternPhase = true;
                            awaitingPatternConfirm = false;
                            messageText.setText(getResources().getString(R.string.pattern_msg));
                            actionButton.setText(getResources().getString(R.string.set_pin));
                        }
                    } else if (actionButton.getText().toString().equals(getResources().getString(R.string.set_pin))) {
                        actionButton.setText(getResources().getString(R.string.set_pattern));
                        patternContainer.setVisibility(View.GONE);
                        pinContainer.setVisibility(View.VISIBLE);
                    } else if (actionButton.getText().toString().equals(getResources().getString(R.string.set_pattern))) {
                        actionButton.setText(getResources().getString(R.string.set_pin));
                        patternContainer.setVisibility(View.VISIBLE);
                        pinContainer.setVisibility(View.GONE);
                    }
                }
            });

            // Accepts the first PIN only at exactly four characters. The PIN is kept in firstPin,
            // the field and dots are cleared, and the confirm phase begins with Next hidden and
            // the RESET button shown. Any other length shows a toast and clears the entry after
            // one second, staying in the first phase.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pinInput.getText().length() == 4) {
                        firstPinPhase = false;
                        awaitingPinConfirm = true;
                        nextButton.setVisibility(View.GONE);
                        viewButtonContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < 4; i++) {
                            pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
                        }
                        firstPin = pinInput.getText().toString();
                        pinInput.setText("");
                        pinInput.requestFocus();
                        actionButton.setText("RESET");
                        pinMessageText.setText(getResources().getString(R.string.confm_pin_msg));
                    } else {
                        Toast.makeText(PasswordSetActivity.this, "Pin must be 4 digit. please try again...", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 4; i++) {
                                    pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
                                }
                                pinInput.setText("");
                                pinInput.requestFocus();
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    /**
     * Lets the field handle the touch, for cursor placement and focus, while its input type is
     * TYPE_NULL, so the touch does not bring up the system soft keyboard. The original type is
     * then restored so that dispatched key events still edit the text.
     */
    public void touchWithoutKeyboard(EditText editText, MotionEvent motionEvent) {
        int inputType = editText.getInputType();
        editText.setInputType(InputType.TYPE_NULL);
        editText.onTouchEvent(motionEvent);
        editText.setInputType(inputType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns each key tap into a synthetic key-down event, using the tapped code as the key code,
     * and dispatches it through the activity to the focused PIN field; the field's new text then
     * drives the rest. No matching key-up event is sent.
     */
    @Override
    public void onKey(int i, int[] ints) {
        long now = System.currentTimeMillis();
        // FLAG_SOFT_KEYBOARD marks the event as coming from an on-screen keyboard, and
        // FLAG_KEEP_TOUCH_MODE keeps the view in touch mode.
        KeyEvent keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, i, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        dispatchKeyEvent(keyEvent);
        // Unlock: redraws the dots and, at four characters, compares the entry with the stored
        // PIN. A match shows success dots, opens MenuActivity with the fragment position and
        // finishes. A mismatch shows wrong dots and empties the field for another try.
        if (lockState.equals("yes")) {
            for (int j = 0; j < 4; j++) {
                if (j < pinInput.getText().toString().length()) {
                    pinDots[j].setImageResource(R.drawable.ic_pin_active);
                } else {
                    pinDots[j].setImageResource(R.drawable.ic_pin_deactive);
                }
            }
            if (pinInput.getText().toString().length() == 4) {
                if (storedPin.equals(pinInput.getText().toString())) {
                    for (int j = 0; j < 4; j++) {
                        pinDots[j].setImageResource(R.drawable.ic_pin_sucess);
                    }
                    attemptCount = 0;
                    startActivity(new Intent(this, MenuActivity.class).putExtra("FragmentPoisition", "" + fragmentPosition));
                    finish();
                } else {
                    for (int j = 0; j < 4; j++) {
                        pinDots[j].setImageResource(R.drawable.ic_pin_wrong);
                    }
                    pinInput.setText("");
                }
            }
        } else {
            // Set-up, first phase: Next appears as soon as the field holds any character and is
            // hidden again when the field is empty; the length check happens only when Next is
            // pressed.
            if (firstPinPhase) {
                if (pinInput.getText().toString().length() != 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    viewButtonContainer.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    viewButtonContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // Confirm phase: nothing happens until four characters are typed. A match then
                // commits the PIN, the "yes" marker and PIN enabled over pattern, and opens
                // ProtectAppAskActivity. A mismatch clears the field and dots after 100 ms and
                // stays in the confirm phase.
                if (pinInput.getText().toString().length() == 4) {
                    if (firstPin.equals(pinInput.getText().toString())) {
                        Utility.isPinSet = "true";
                        prefsEditor = getSharedPreferences(AppSharedPreferen.PREF_PASSWORD, Context.MODE_PRIVATE).edit();
                        prefsEditor.putString(AppSharedPreferen.KEY_PIN, firstPin);
                        prefsEditor.putString(AppSharedPreferen.KEY_PASSWORD_SET, "yes");
                        prefsEditor.putString(AppSharedPreferen.KEY_PIN_SET, Utility.isPinSet);
                        prefsEditor.putBoolean(AppSharedPreferen.KEY_PIN_ENABLED, true);
                        prefsEditor.putBoolean(AppSharedPreferen.KEY_PATTERN_ENABLED, false);
                        prefsEditor.commit();
                        startActivity(new Intent(this, ProtectAppAskActivity.class));
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 4; i++) {
                                    pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
                                }
                                pinInput.setText("");
                                pinInput.requestFocus();
                            }
                        }, 100);
                    }
                }
            }

        }
    }

    /**
     * The remaining listener callbacks are empty; only onKey and onRelease react to the keyboard.
     */
    @Override
    public void onPress(int i) {
    }

    /**
     * Redraws the dots from the current field length using the same rule as onKey; for example,
     * two characters light dots 0 and 1.
     */
    @Override
    public void onRelease(int i) {

        for (int j = 0; j < 4; j++) {
            if (j < pinInput.getText().toString().length()) {
                pinDots[j].setImageResource(R.drawable.ic_pin_active);
            } else {
                pinDots[j].setImageResource(R.drawable.ic_pin_deactive);
            }
        }
    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void swipeDown() {

    }

    /**
     * Reacts only to request code 1 and ignores the result code and data, opening
     * SecurityQuestionActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == forgotPasswordRequestCode) {
            startActivity(new Intent(this, SecurityQuestionActivity.class));
        }
    }
}
