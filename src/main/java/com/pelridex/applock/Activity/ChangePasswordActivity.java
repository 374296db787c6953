/*
 * Lets the user set a new four-digit PIN or an unlock pattern, chosen by the "From" intent extra,
 * and asks for each twice before saving. The pattern path runs through the Lock9View callback. The
 * PIN path runs through the on-screen KeyboardView, whose keys become key events for EdtPinSet,
 * plus the Next and RESET buttons. Boolean fields shared by these listeners track which phase is
 * active. A match writes the secret and lock type to the password preferences and restarts
 * AppCheckServices. It then returns RESULT_OK or opens PasswordSetActivity, depending on the
 * "IsLogin" extra.
 */
package com.pelridex.applock.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.Lock9View;
import com.pelridex.applock.R;
import com.pelridex.applock.Service.AppCheckServices;

/**
 * Registers itself as the keyboard listener, so every key on the on-screen keyboard arrives in
 * onKey and onRelease below.
 */
public class ChangePasswordActivity extends AppCompatActivity implements KeyboardView.OnKeyboardActionListener {

    SharedPreferences.Editor prefsEditor;
    @BindView(R.id.btn_next)
    AppCompatButton BtnNext;
    KeyboardView keyboardView;
    String pendingText = "";
    @BindView(R.id.EdtPinSet)
    AppCompatEditText EdtPinSet;
    @BindView(R.id.txt)
    TextView textSteps;
    @BindView(R.id.btn_view)
    AppCompatButton btnView;
    @BindView(R.id.layout_pin)
    RelativeLayout layout_view_pin;
    @BindView(R.id.layout_btn_view)
    RelativeLayout layout_btn_view;
    @BindView(R.id.layout_pattern)
    RelativeLayout layout_view_pattern;
    @BindView(R.id.txt_pin_msg)
    AppCompatTextView txt_pin_msg;
    private int stepCount = 1;
    /**
     * Four dot images that mirror how many characters EdtPinSet holds; they are filled in onCreate
     * in left-to-right order and redrawn in onRelease.
     */
    ImageView[] pinDots = new ImageView[4];
    /**
     * Pattern phase flags: both start in the first-drawing phase and flip together once a pattern
     * of four or more characters is accepted.
     */
    boolean isFirstPatternPhase = true;
    boolean awaitingPatternConfirm = false;
    /**
     * PIN phase flags: onKey reads isEnteringPin to decide between showing Next and checking the
     * confirmation, and the RESET button reads isConfirmingPin to decide whether to reset the PIN
     * or the pattern.
     */
    boolean isEnteringPin = true;
    boolean isConfirmingPin = false;
    /**
     * First entries kept until the second entry is compared against them; they are replaced only
     * by a new first entry.
     */
    String firstPattern = "";
    String firstPin = "";
    private String source = "";
    /**
     * Only the exact string "true" makes the activity return a result instead of opening
     * PasswordSetActivity.
     */
    private String isLoginFlow = "";
    /**
     * File paths of custom backgrounds; an empty string means none was chosen and the layout keeps
     * its own background.
     */
    private String pinBackgroundPath = "";
    private String patternBackgroundPath = "";

    /**
     * Sets the input type to TYPE_NULL while the touch is handled, so the field takes focus and
     * cursor moves without raising the system keyboard, then restores the original type so typed
     * key events still edit it.
     */
    public void disableSoftInputTouch(EditText editText, MotionEvent event) {
        int inType = editText.getInputType();
        editText.setInputType(InputType.TYPE_NULL);
        editText.onTouchEvent(event);
        editText.setInputType(inType);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        try {
            source = getIntent().getStringExtra("From");
            // When the "IsLogin" extra is absent, getStringExtra returns null and equals throws;
            // the catch leaves isLoginFlow empty, which later selects the PasswordSetActivity
            // path.
            if (!getIntent().getStringExtra("IsLogin").equals(""))
                isLoginFlow = getIntent().getStringExtra("IsLogin");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SharedPreferences backgroundPrefs = getSharedPreferences(AppSharedPreferen.BACKGROUND_PREFS, Context.MODE_PRIVATE);
        if (backgroundPrefs != null) {
            pinBackgroundPath = backgroundPrefs.getString(AppSharedPreferen.PIN_BACKGROUND, "");
            patternBackgroundPath = backgroundPrefs.getString(AppSharedPreferen.PATTERN_BACKGROUND, "");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // "PIN".equals tolerates a null source, so a missing or different "From" value shows the
        // pattern layout.
        if ("PIN".equals(source)) {
            layout_view_pin.setVisibility(View.VISIBLE);
            if (!pinBackgroundPath.equals("")) {
                Bitmap bitmapBG = BitmapFactory.decodeFile(pinBackgroundPath);
                BitmapDrawable background = new BitmapDrawable(bitmapBG);
                ((RelativeLayout) findViewById(R.id.layout_main)).setBackground(background);
            }
        } else {
            layout_view_pattern.setVisibility(View.VISIBLE);
            if (!patternBackgroundPath.equals("")) {
                Bitmap bitmapBG = BitmapFactory.decodeFile(patternBackgroundPath);
                BitmapDrawable background = new BitmapDrawable(bitmapBG);
                ((RelativeLayout) findViewById(R.id.layout_main)).setBackground(background);
            }
        }

        EdtPinSet.requestFocus();
        pinDots[0] = findViewById(R.id.img_one);
        pinDots[1] = findViewById(R.id.img_two);
        pinDots[2] = findViewById(R.id.img_three);
        pinDots[3] = findViewById(R.id.img_four);


        // Consuming every touch here keeps the system keyboard away, so digits can only come from
        // the custom KeyboardView.
        EdtPinSet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableSoftInputTouch(EdtPinSet, event);
                return true;
            }
        });

        final Lock9View lock9View = findViewById(R.id.lock_9_view);
        final Keyboard keyboard = new Keyboard(this, R.xml.keyboard);
        keyboardView = findViewById(R.id.keyboardview);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(false);
        // Key previews are off, so pressing a digit does not pop up an enlarged copy of it.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
        lock9View.setGestureCallback(new Lock9View.GestureCallback() {
            @Override public void onPatternChanged(@NonNull int[] pattern) {
            }

            @Override
            public void onPatternComplete(@NonNull int[] pattern) {
                // Joins the cell indices with no separator, for example a pattern {0, 1, 2, 5}
                // becomes "0125".
                StringBuilder password = new StringBuilder();
                for (int i = 0; i < pattern.length; i++) {
                    password.append(pattern[i]);
                }
                String patternPassword = password.toString();

                if (isFirstPatternPhase) {
                    // Counts characters, which equals the number of dots when each index is a
                    // single digit; "012" is rejected and "0125" is accepted.
                    if (patternPassword.length() >= 4) {
                        firstPattern = patternPassword;
                        awaitingPatternConfirm = true;
                        isFirstPatternPhase = false;
                        textSteps.setText("Draw the pattern again to confirm");
                        btnView.setVisibility(View.VISIBLE);
                        btnView.setText("RESET");
                    } else {
                        textSteps.setText("Please connect at least 4 dots");
                        textSteps.setTextColor(Color.RED);
                        awaitingPatternConfirm = false;
                        isFirstPatternPhase = true;
                        // After 1.5 seconds the error text goes back to the normal prompt in
                        // white; the phase flags already stay on the first drawing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                textSteps.setText(getResources().getString(R.string.pattern_msg));
                                textSteps.setTextColor(Color.WHITE);
                            }
                        }, 1500);
                    }
                } else {
                    if (awaitingPatternConfirm) {
                        if (firstPattern.equals(patternPassword)) {
                            // The flag is stored as the string "true", not a boolean, and is
                            // written to preferences below as such.
                            Utility.isPatternSet="true";
                            Toast.makeText(getApplicationContext(), "Pattern Successfully set", Toast.LENGTH_SHORT).show();

                            // save to preference value
                            prefsEditor = ChangePasswordActivity.this.getSharedPreferences(AppSharedPreferen.PASSWORD_PREFS, Context.MODE_PRIVATE).edit();
                            // Writing both lock flags, pattern on and PIN off, leaves exactly one
                            // lock type enabled in the saved preferences.
                            prefsEditor.putString(AppSharedPreferen.PATTERN_PASSWORD,firstPattern);
                            prefsEditor.putString(AppSharedPreferen.PATTERN_SET,Utility.isPatternSet);
                            prefsEditor.putBoolean(AppSharedPreferen.IS_PATTERN_LOCK, true);
                            prefsEditor.putBoolean(AppSharedPreferen.IS_PIN_LOCK, false);
                            prefsEditor.apply();
                            // the lock service reads the password when it starts
                            stopService(new Intent(ChangePasswordActivity.this, AppCheckServices.class));
                            // Stopping before starting makes a service that is already running
                            // start again and pick up the new pattern.
                            startService(new Intent(ChangePasswordActivity.this, AppCheckServices.class));

                            // finished
                            if(isLoginFlow.equals("true")){
                                // Login flow: hand RESULT_OK back to the activity that started
                                // this one for a result.
                                Intent data = new Intent();
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                            else{
                                Intent main_ChangePassword = new Intent(ChangePasswordActivity.this, PasswordSetActivity.class);
                                startActivity(main_ChangePassword);
                                // finishAffinity closes this activity and the ones below it in the
                                // task, so back does not return to the old screens.
                                finishAffinity();
                            }

                        } else {
                            // On a mismatch firstPattern is kept and the user stays in the confirm
                            // phase; only RESET returns to the first drawing.
                            textSteps.setText("Patterns do not match,try again");
                            textSteps.setTextColor(Color.RED);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    textSteps.setText("Draw the pattern again to confirm");
                                    textSteps.setTextColor(Color.WHITE);
                                    isFirstPatternPhase = false;
                                    awaitingPatternConfirm = true;
                                }
                            }, 1500);
                        }
                    }
                }
            }
        });

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself on every click and is shown again only when a new first
                // entry is accepted.
                btnView.setVisibility(View.GONE);
                // isConfirmingPin is true only after Next accepted a first PIN, so in the pattern
                // layout the click always resets the pattern phase.
                if (btnView.getText().toString().equals("RESET")) {
                    if (isConfirmingPin) {
                        isEnteringPin = true;
                        isConfirmingPin = false;
                        EdtPinSet.setText("");
                        for (int i = 0; i < 4; i++) pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
                        txt_pin_msg.setText(getResources().getString(R.string.set_pin_msg));
                    } else {
                        isFirstPatternPhase = true;
                        awaitingPatternConfirm = false;
                        textSteps.setText(getResources().getString(R.string.pattern_msg));
                    }
                }
            }
        });

        BtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly four characters move on to confirmation; for example "123" shows
                // the toast and clears the field after one second.
                if (EdtPinSet.getText().length() == 4) {
                    isEnteringPin = false;
                    isConfirmingPin = true;
                    BtnNext.setVisibility(View.GONE);
                    layout_btn_view.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
                    }
                    // The first PIN is saved before the field is cleared for the confirmation
                    // entry.
                    firstPin = EdtPinSet.getText().toString();
                    EdtPinSet.setText("");
                    EdtPinSet.requestFocus();
                    btnView.setText("RESET");
                    txt_pin_msg.setText(getResources().getString(R.string.confm_pin_msg));
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "Pin must be 4 digit. please try again...", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 4; i++) {
                                pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
                            }
                            EdtPinSet.setText("");
                            EdtPinSet.requestFocus();
                        }
                    }, 1000);
                }
            }
        });


    }
    @Override public void swipeLeft() { }
    @Override public void swipeRight() { }
    @Override public void swipeUp() { }
    @Override public void swipeDown() { }
    @Override public void onPress(int primaryCode) { }
    @Override public void onText(CharSequence text) { }
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Turns the keyboard code into a key-down event and dispatches it to the activity, which
        // hands it to the focused EdtPinSet, so the keyboard XML codes must be Android key codes
        // such as digits or delete.
        long eventTime = System.currentTimeMillis();
        KeyEvent event = new KeyEvent(eventTime, eventTime,KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        dispatchKeyEvent(event);

        // While entering the first PIN, Next appears as soon as one character is typed and gives
        // way to the RESET area when the field is empty again.
        if(isEnteringPin){
            if(EdtPinSet.getText().toString().length() != 0){
                BtnNext.setVisibility(View.VISIBLE);
                layout_btn_view.setVisibility(View.GONE);
            }else{
                BtnNext.setVisibility(View.GONE);
                layout_btn_view.setVisibility(View.VISIBLE);
            }
        }else{
            // The confirmation is checked only when the fourth character arrives; with firstPin
            // "1234", typing "1234" saves it, while "1243" shows "Not Match" and clears the field
            // after one second.
            if(EdtPinSet.getText().toString().length() == 4){
                // match confirm pin
                if (firstPin.equals(EdtPinSet.getText().toString())) {
                    Utility.isPinSet="true";
                    Toast.makeText(this, "PIN Successfully set", Toast.LENGTH_SHORT).show();
                    // Same save order as the pattern path: the secret first, then the flags so
                    // that only the PIN lock is enabled.
                    prefsEditor = ChangePasswordActivity.this.getSharedPreferences(AppSharedPreferen.PASSWORD_PREFS, Context.MODE_PRIVATE).edit();
                    prefsEditor.putString(AppSharedPreferen.PIN_PASSWORD,firstPin);
                    prefsEditor.putString(AppSharedPreferen.PIN_SET,Utility.isPinSet);
                    prefsEditor.putBoolean(AppSharedPreferen.IS_PIN_LOCK, true);
                    prefsEditor.putBoolean(AppSharedPreferen.IS_PATTERN_LOCK, false);
                    prefsEditor.apply();
                    // the lock service reads the password when it starts
                    stopService(new Intent(ChangePasswordActivity.this, AppCheckServices.class));
                    // Restarting the service makes it read the newly saved PIN.
                    startService(new Intent(ChangePasswordActivity.this, AppCheckServices.class));

                    // finished
                    if(isLoginFlow.equals("true")){
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    else{
                        Intent main_ChangePassword = new Intent(ChangePasswordActivity.this, PasswordSetActivity.class);
                        startActivity(main_ChangePassword);
                        finishAffinity();
                    }
                }else{
                    Toast.makeText(ChangePasswordActivity.this, "Not Match", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 4; i++) {
                                pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
                            }
                            EdtPinSet.setText("");
                            EdtPinSet.requestFocus();
                        }
                    }, 1000);

                }

            }
        }

    }
    /**
     * Redraws the dots from the current text length; with two characters, dots one and two are
     * active and three and four inactive, and text longer than four still lights only four.
     */
    @Override
    public void onRelease(int primaryCode) {
        for (int i = 0; i < 4; i++) {
            if (i < EdtPinSet.getText().toString().length()) {
                pinDots[i].setImageResource(R.drawable.ic_pin_active);
            } else {
                pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
