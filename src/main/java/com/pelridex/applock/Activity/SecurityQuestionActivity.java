/*
 * Lets the user pick a security question from a dialog of fixed choices, type an answer and save
 * both, while a native ad is requested into a container on the same screen. onCreate wires the
 * views, reads the optional "ChangeQuestion" extra and reloads the stored list, then hands control
 * to three listeners. Tapping the question field opens showQuestionDialog, which writes the chosen
 * text back into that field. The done button saves the question and answer plus setup flags. The
 * extra decides the exit: when editing an existing question the screen just closes, otherwise it
 * opens MenuActivity and closes the task's other activities.
 */
package com.pelridex.applock.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.R;

import java.util.ArrayList;
import java.util.List;

public class SecurityQuestionActivity extends AppCompatActivity {

    AppCompatEditText questionInput,answerInput;
    AppCompatButton doneButton;
    AppSharedPreferen appPrefs;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;
    Dialog questionDialog;
    private TextView titleText;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adLayout;
    /**
     * Holds the "ChangeQuestion" extra when present and the empty string otherwise; the done
     * button compares it to choose how the screen exits.
     */
    private String changeQuestion = "";

    /**
     * Creates the ad for this screen's placement string and attaches the listener that fills the
     * layout. The request is sent last, so the listener is already in place when any callback
     * arrives.
     */
    private void loadNativeAd(){
        nativeAd = new NativeAd(SecurityQuestionActivity.this, getString(R.string.facebook_native_security));
        adContainer=(LinearLayout) findViewById(R.id.native_ad_container);
        nativeAd.setAdListener(new AdListener() {
            // This callback inflates native_ad_layout_security into adContainer and copies the
            // ad's title, call-to-action text, icon and media into it. It then adds an AdChoices
            // view and registers the icon, media and button as clickable. Any exception is
            // printed, and the container keeps whatever views were added before it.
            @Override
            public void onAdLoaded(Ad ad) {

                try {
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    LayoutInflater inflater = LayoutInflater.from(SecurityQuestionActivity.this);
                    // Inflate the Ad view.
                    adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_security, adContainer, false);

                    // Add the Ad view into the ad container.
                    adContainer.addView(adLayout);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) adLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adLayout.findViewById(R.id.native_ad_media);
                    Button nativeAdCallToAction = (Button) adLayout.findViewById(R.id.native_ad_call_to_action);
                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Downloading and setting the ad icon.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                    // Download and setting the cover image.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add adChoices icon
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(SecurityQuestionActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);


                    // Register the views that respond to clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The error callback and the other two are empty, so a failed request leaves the
            // container with no ad view.
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Builds a fresh untitled dialog on every call, with one radio button per entry of
     * Utility.securityQuestions. Tapping outside or pressing back cancels it without changing the
     * field.
     */
    void showQuestionDialog(){
        questionDialog = new Dialog(this);
        questionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        questionDialog.setContentView(R.layout.dialog_security_question);

        Window window = questionDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        questionDialog.setCanceledOnTouchOutside(true);
        questionDialog.setCancelable(true);

        RadioGroup questionRg = (RadioGroup) questionDialog.findViewById(R.id.radio_gp);
        RadioButton[] rb  = new RadioButton[Utility.securityQuestions.length];

        RadioGroup.LayoutParams rprms=new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rprms.setMargins(0, 8, 0, 8);

        for (int i = 0; i < Utility.securityQuestions.length; i++) {
            rb[i]  = new RadioButton(this);
            rb[i].setText(Utility.securityQuestions[i]);
            // IDs start at 100, so the button for index 2 gets 102; the change listener looks the
            // button up again by this ID.
            rb[i].setId(i + 100);
            rb[i].setTextSize(18);
            rb[i].setLayoutParams(rprms);
            questionRg.addView(rb[i]);

            // Pre-checks the question already in the field. This runs before the change listener
            // is attached, so it does not fire the listener and dismiss the dialog at once.
            if (questionInput.getText().toString().equals(Utility.securityQuestions[i]))
                rb[i].setChecked(true);
        }

        questionRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Copies the chosen button's text into the question field, which is what the done
                // button later saves; the dialog then closes after a single choice.
                RadioButton radioButton = radioGroup.findViewById(checkedId);
                questionInput.setText(radioButton.getText().toString());
                questionDialog.dismiss();
            }
        });


        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Stretches the dialog to the full screen width while its height follows its content.
        questionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//int width, int height

        questionDialog.show();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadNativeAd();


        // A missing extras bundle or a missing key throws here. The catch then leaves
        // changeQuestion empty, so the first-setup exit path is taken.
        try {
            if (!getIntent().getExtras().getString("ChangeQuestion").equals(""))
                changeQuestion = getIntent().getExtras().getString("ChangeQuestion");
            else
                changeQuestion = "";
        }
        catch (Exception ex) {
            ex.printStackTrace();
            changeQuestion = "";
        }

        // Empties the current shared list before the static reference is replaced by the list
        // loaded from preferences.
        Utility.storedList.clear();
        Utility.storedList = AppSharedPreferen.loadStoredList(SecurityQuestionActivity.this);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) mCustomView.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(mCustomView);
        titleText.setText("Set a Security Question");


        appPrefs = new AppSharedPreferen();


        doneButton = findViewById(R.id.btnDone);
        questionInput = findViewById(R.id.edt_question);
        answerInput = findViewById(R.id.edtAnswer);
        final TextInputLayout textInputLayout = findViewById(R.id.text_input_layout);


        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rewrites the hint on every keystroke to show the answer length over 20, e.g.
                // "Answer 5/20" after five characters.
                textInputLayout.setHint("Answer "+answerInput.getText().toString().length() + "/20");
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        questionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestionDialog();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty answer is rejected with a toast; the question text is saved as it
                // stands.
                if (!answerInput.getText().toString().equals("")){
                    appPrefs.saveSecurityQuestion(SecurityQuestionActivity.this, questionInput.getText().toString(), answerInput.getText().toString());


                    // Besides the saved pair, this marks the question as set, stores "3 Times" as
                    // the attempts limit and marks setup done. commit writes synchronously, so the
                    // values are stored before the screen closes or the menu opens.
                    sharedPrefs = getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
                    prefsEditor = sharedPrefs.edit();
                    prefsEditor.putBoolean(AppSharedPreferen.SECURITY_QUESTION_SET, true);
                    prefsEditor.putString(AppSharedPreferen.ATTEMPTS_LIMIT,"3 Times");
                    prefsEditor.putBoolean(AppSharedPreferen.SECURITY_SETUP_DONE,true);
                    prefsEditor.commit();

                    // With "ChangeQuestion" the screen finishes with RESULT_OK for its caller.
                    // Otherwise MenuActivity is started and finishAffinity closes this activity
                    // and those below it in the task that share its affinity.
                    if (changeQuestion.equals("ChangeQuestion"))
                        { setResult(RESULT_OK); finish(); }
                    else {
                        startActivity(new Intent(SecurityQuestionActivity.this, MenuActivity.class));
                        finishAffinity();
                    }
                }else{
                    Toast.makeText(SecurityQuestionActivity.this, "Answer can not blank.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
