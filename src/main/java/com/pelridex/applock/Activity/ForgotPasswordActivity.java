/*
 * Lets the user recover access by answering the stored security question. The question and answer
 * are read from SECURITY_PREFS and the question is shown. A matching answer opens
 * ChangePasswordActivity, passing the incoming From extra through unchanged.
 */
package com.pelridex.applock.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.R;

public class ForgotPasswordActivity extends AppCompatActivity {
    AppCompatEditText questionField;
    AppCompatEditText answerField;
    AppCompatButton doneButton;
    private TextView mTitleTextView;

    String question = "";
    String answer = "";
    /**
     * Holds the caller's From extra. It becomes null when the intent has none and is forwarded as
     * is.
     */
    String from = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        try {
            this.from = getIntent().getStringExtra("From");
        } catch (Exception e) {
            e.printStackTrace();
        }



        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View viewSearch = layoutInflater.inflate(R.layout.custom_actionbar, null);
        this.mTitleTextView = (TextView) viewSearch.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(viewSearch);
        this.mTitleTextView.setText("Reset passwords");
        this.questionField = (AppCompatEditText) findViewById(R.id.edt_question);
        this.answerField = (AppCompatEditText) findViewById(R.id.edtAnswer);
        this.doneButton = (AppCompatButton) findViewById(R.id.btnDone);
        SharedPreferences prefs = getSharedPreferences(AppSharedPreferen.SECURITY_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            // Both default to an empty string when nothing is saved.
            this.question = prefs.getString(AppSharedPreferen.SECURITY_QUESTION, "");
            this.answer = prefs.getString(AppSharedPreferen.SECURITY_ANSWER, "");
            this.questionField.setText(this.question);
        }
        this.doneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only an exactly empty field is rejected here; spaces pass through to the
                // comparison and fail unless the stored answer is the same.
                if (ForgotPasswordActivity.this.answerField.getText().toString().equals("")) {
                    Toast.makeText(ForgotPasswordActivity.this, "Can not blank", Toast.LENGTH_SHORT).show();
                } else if (ForgotPasswordActivity.this.answer.equalsIgnoreCase(ForgotPasswordActivity.this.answerField.getText().toString())) {
                    Intent intent = new Intent(ForgotPasswordActivity.this, ChangePasswordActivity.class);
                    intent.putExtra("From", ForgotPasswordActivity.this.from);
                    ForgotPasswordActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, "Answer is wrong, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than this id get default handling; this one acts like the back key.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        super.onBackPressed();
        return true;
    }
}
