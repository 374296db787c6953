/*
 * Shows notification entries from the shared Utility.notificationList in a vertical list under a
 * toolbar titled Notification Security.
 */
package com.pelridex.applock.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelridex.applock.Adapter.AdapterNoti;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.R;

public class ListNotification extends AppCompatActivity {

    @BindView(R.id.list_notification)
    RecyclerView ListLockedNoti;

    @BindView(R.id.toolbar)
    Toolbar toolbar;


    public RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_notofication);
        // Binding must follow setContentView so the annotated fields resolve. It must also precede
        // setSupportActionBar, which uses toolbar.
        ButterKnife.bind(this);


        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.txt_title_ac);
        getSupportActionBar().setCustomView(mCustomView);

        mTitleTextView.setText("Notification Security");


        layoutManager = new LinearLayoutManager(this);
        ListLockedNoti.setLayoutManager(layoutManager);

        // The adapter is handed the list that Utility.notificationList refers to at this moment;
        // the screen builds no list of its own.
        ListLockedNoti.setAdapter(new AdapterNoti(Utility.notificationList, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
