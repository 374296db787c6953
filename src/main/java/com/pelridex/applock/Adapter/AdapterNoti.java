/*
 * Shows notification entries in a RecyclerView, each row with the title, text and icon from a
 * NotiModel. The constructor reverses a copy of the given list, so rows appear in the opposite
 * order of the caller's list, which stays as it is. Tapping a row's text area opens
 * the WhatsApp launch activity when that package has one.
 */
package com.pelridex.applock.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelridex.applock.Model.NotiModel;
import com.pelridex.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterNoti extends RecyclerView.Adapter {
    List<NotiModel> notis;
    Activity activity;

    public AdapterNoti(List<NotiModel> notis, Activity activity) {
        this.notis = new ArrayList<>(notis);
        this.activity = activity;
        Collections.reverse(this.notis);
    }

    @Override
    public int getItemCount() {
        return notis.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This cast holds because onCreateViewHolder only creates Holder instances.
        Holder noti_holder = (Holder) holder;
        noti_holder.title.setText(notis.get(position).getTitle());
        noti_holder.txt_msg.setText(notis.get(position).getText());
        noti_holder.icon.setImageBitmap(notis.get(position).getIcon());
        noti_holder.layout_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, and then the tap does nothing. NEW_TASK is added
                    // before starting.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException exp) {

                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int View_Type) {
        View itemView = null;
        RecyclerView.ViewHolder recyclerViewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The row is inflated without a parent, so the layout_ attributes on its root are not
        // applied against the RecyclerView.
        itemView = inflater.inflate(R.layout.row_notification, null);
        recyclerViewHolder = new Holder(itemView);
        return recyclerViewHolder;
    }

    class Holder extends RecyclerView.ViewHolder {

        RelativeLayout layout_text;
        ImageView icon;
        AppCompatTextView title, txt_msg;

        public Holder(View itemView) {
            super(itemView);
            layout_text = (RelativeLayout) itemView.findViewById(R.id.layout_text);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (AppCompatTextView) itemView.findViewById(R.id.title);
            txt_msg = (AppCompatTextView) itemView.findViewById(R.id.txt_msg);

        }
    }
}
