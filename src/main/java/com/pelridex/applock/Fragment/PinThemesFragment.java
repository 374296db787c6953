package com.pelridex.applock.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelridex.applock.Activity.PinThemesPreviewActivity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.ThemesUtility;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.PinResponse;
import com.pelridex.applock.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinThemesFragment extends Fragment {

    View rootView;
    RecyclerView themesList;
    GridLayoutManager gridLayoutManager;
    LinearLayout progressLayout, offlineLayout;
    ThemesAdapter adapter;
    /**
     * Static, so the list stays shared across fragment instances and is replaced on every load or
     * download.
     */
    public static List<PinResponse> pinResponses;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private SQLiteDatabase database;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_themes_pattern, container, false);
        initViews();
        gridLayoutManager.a(new GridLayoutManager.SpanSizeLookup() {
            @SuppressLint("LongLogTag")
            @Override
            public int getSpanSize(int i) {
                // Theme rows take one of the three columns. Ad rows take the span from the layout
                // manager's b(). Any other view type gets 0.
                switch (adapter.getItemViewType(i)) {
                    case 0:
                        return 1;
                    case 1:
                        return gridLayoutManager.b();
                }
                return 0;
            }
        });
        themesList.setLayoutManager(gridLayoutManager);

        // Opens or creates the private database that holds the cached theme JSON in the THEMES
        // table.
        database = p().openOrCreateDatabase("GroworbitAppLock.db", Context.MODE_PRIVATE, null);

        preferences = p().getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);

        if (Utility.isNetworkAvailable(p())) {
            offlineLayout.setVisibility(View.GONE);
            Log.e("------------->", preferences.getString(AppSharedPreferen.G, "null") + "-------------------------" + ThemesUtility.updateDate);
            // When the stored version key equals ThemesUtility.updateDate, the cached JSON in the database
            // is reused and the network is skipped. Any other value triggers a fresh download.
            if (!ThemesUtility.updateDate.equals("")) {
                if (preferences.getString(AppSharedPreferen.G, "null").equals(ThemesUtility.updateDate)) {
                    loadCachedThemes();
                    Log.e("-------->>>>", "---->>>>>>FromDataBase");
                } else {
                    Log.e("-------->>>>", "---->>>>>>InterNetConnection");
                    new GetData().execute(new String[0]);
                }
            } else {
                if (!preferences.getString(AppSharedPreferen.G, "").equals("")) {
                    loadCachedThemes();
                    Toast.makeText(p(), "No internet Connection found. Please try again...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(p(), "No data found. Please try again...", Toast.LENGTH_SHORT).show();
                }
            }

        } else {

            // When offline, the offline banner stays visible and cached themes are shown if a
            // version key exists.
            offlineLayout.setVisibility(View.VISIBLE);
            if (!preferences.getString(AppSharedPreferen.G, "").equals(""))

                loadCachedThemes();

            else
                Toast.makeText(p(), "No data found. Please try again...", Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    void initViews() {
        progressLayout = rootView.findViewById(R.id.layout_progress);
        themesList = rootView.findViewById(R.id.list_themes);
        // Three columns. Ad rows widen through the span lookup set in onCreateView.
        gridLayoutManager = new GridLayoutManager(p(), 3);
        offlineLayout = rootView.findViewById(R.id.layout_offline_msg);
    }

    void loadCachedThemes() {
        // The spinner is hidden before parsing, so a parse failure leaves neither spinner nor
        // list.
        progressLayout.setVisibility(View.GONE);
        Cursor cursor = database.rawQuery("SELECT * FROM THEMES", null);

        int Column1 = cursor.getColumnIndex("Field1");

        int Column2 = cursor.getColumnIndex("Field2");

        cursor.moveToFirst();

        String data = "";

        if (cursor != null) {

            // Every row is visited but only the last row's Field2 is kept. Each download appends a
            // row, so the newest JSON wins. If data stays "", the JSONObject constructor throws
            // and the catch below ends the load with no adapter.
            do {

                String Name = cursor.getString(Column1);

                data = cursor.getString(Column2);

            } while (cursor.moveToNext());

        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray pin = jsonObject.getJSONObject("Themes").getJSONArray("pin");

            Gson g = new Gson();

            Type fooType = new TypeToken<List<PinResponse>>() {
            }.b();

            pinResponses = g.a(pin.toString(), fooType);

            // Padding is added only when online, matching the ad rows that need a connection to
            // load.
            if (Utility.isNetworkAvailable(p())) {
                for (int i = 0; i < pinResponses.size(); i++) {


                    // A copy of item i is inserted at index i, pushing the original to i+1. The
                    // copy fills the slot the adapter renders as an ad, so no theme is hidden. The
                    // list grows inside the loop and size() is read again on each pass. With
                    // adInterval 4, [A,B,C] becomes [A',A,B,C] and the loop stops at i=4.
                    if (i % PatternThemesFragment.adInterval == 0) {

                        PinResponse themesResponse = new PinResponse();
                        themesResponse.a(pinResponses.get(i).a());
                        themesResponse.c(pinResponses.get(i).c());
                        themesResponse.b(pinResponses.get(i).b());
                        themesResponse.d(pinResponses.get(i).d());
                        themesResponse.e(pinResponses.get(i).e());
                        themesResponse.f(pinResponses.get(i).f());
                        themesResponse.g(pinResponses.get(i).g());
                        themesResponse.h(pinResponses.get(i).h());
                        themesResponse.i(pinResponses.get(i).i());
                        themesResponse.j(pinResponses.get(i).j());
                        themesResponse.k(pinResponses.get(i).k());
                        themesResponse.l(pinResponses.get(i).l());
                        themesResponse.m(pinResponses.get(i).m());
                        themesResponse.n(pinResponses.get(i).n());
                        themesResponse.o(pinResponses.get(i).o());
                        themesResponse.p(pinResponses.get(i).p());
                        themesResponse.q(pinResponses.get(i).q());
                        themesResponse.r(pinResponses.get(i).r());
                        themesResponse.s(pinResponses.get(i).s());
                        themesResponse.t(pinResponses.get(i).t());
                        themesResponse.u(pinResponses.get(i).u());
                        themesResponse.v(pinResponses.get(i).v());
                        themesResponse.w(pinResponses.get(i).w());
                        themesResponse.x(pinResponses.get(i).x());
                        themesResponse.y(pinResponses.get(i).y());
                        pinResponses.add(i, themesResponse);

                    }
                }
            }
            // The adapter is built on the same list instance, so its positions include the
            // inserted ad slots.
            adapter = new ThemesAdapter(pinResponses);
            themesList.setAdapter(adapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class GetData extends AsyncTask {

        String responseBody = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchData(String... strings) {

            try {

                HttpClient httpClient = new DefaultHttpClient();

                // The feed URL is ThemesUtility.BASE_URL followed by ThemesUtility.b. Preview images use
                // the same ThemesUtility.BASE_URL prefix.
                HttpGet httpGet = new HttpGet(ThemesUtility.BASE_URL + ThemesUtility.b);

                HttpResponse response = httpClient.execute(httpGet);

                HttpEntity entity = response.getEntity();

                responseBody = EntityUtils.toString(entity);

            } catch (IOException e) {
                e.printStackTrace();

                // An IOException leaves an empty body, which handleResult treats as "nothing to
                // show".
                responseBody = "";
            }
            return responseBody;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            progressLayout.setVisibility(View.GONE);

            // This reads the responseBody field set in fetchData, which holds the same value as
            // result. An empty string means the request failed, and the list keeps its spinner
            // hidden with no adapter.
            if (responseBody.equals(""))
                return;

            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray pin = jsonObject.getJSONObject("Themes").getJSONArray("pin");

                Gson g = new Gson();

                Type fooType = new TypeToken<List<PinResponse>>() {
                }.b();

                pinResponses = g.a(pin.toString(), fooType);

                // Downloaded data is shown without ad-slot padding, so positions that are
                // multiples of adInterval render as ads over real themes.
                adapter = new ThemesAdapter(pinResponses);
                themesList.setAdapter(adapter);

                editor = preferences.edit();

                // The version key is written before the table exists, so the key alone does not
                // prove a row is stored.
                editor.putString(AppSharedPreferen.G, ThemesUtility.updateDate);

                editor.commit();

                // The table is created lazily on the first successful download. Rows are only ever
                // inserted, never replaced.
                database.execSQL("CREATE TABLE IF NOT EXISTS THEMES (Field1 VARCHAR, Field2 VARCHAR);");

                database.execSQL("INSERT INTO THEMES (Field1, Field2) VALUES ('JsonDataStored', ?);", new Object[]{jsonObject.toString()});

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] strings) {
            // AsyncTask is used raw, so the varargs array is cast back to String[] before
            // fetching.
            return fetchData((String[]) strings);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<PinResponse> items;
        Map<String, Boolean> activeMap = new HashMap<>();
        Map<String, Boolean> downloadedMap = new HashMap<>();

        public ThemesAdapter(List<PinResponse> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (getItemViewType(position) == 0) {

                final ThemesViewHolder viewHolder = (ThemesViewHolder) holder;

                // Preview image path is the shared base URL plus the item's c() value.
                Glide.a(p()).a(ThemesUtility.BASE_URL + items.get(position).c()).a(viewHolder.previewImage);

                viewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preview screen receives the theme's a() value under the "Name"
                        // extra.
                        p().startActivity(new Intent(p(), PinThemesPreviewActivity.class).putExtra("Name", items.get(position).a()));
                    }
                });

                // A theme counts as downloaded when a folder named after it exists under .Themes.
                File file = new File(Utility.getAppFolderPath((Context) p()) + "/.Themes/" + items.get(position).a());

                if (file.exists() && file.isDirectory()) {

                    // The theme whose name matches the saved preference value is marked active.
                    if (preferences.getString(AppSharedPreferen.KEY_APPLIED_THEME, "").equals(items.get(position).a())) {

                        viewHolder.activeImage.setVisibility(View.VISIBLE);

                        activeMap.put(items.get(position).a(), true);
                    }

                    downloadedMap.put(items.get(position).a(), true);
                }

                // These maps outlive a single bind. Once a name is recorded as active or
                // downloaded, later binds keep showing the badge even if the folder check no
                // longer passes.
                if (activeMap.containsKey(items.get(position).a()) && activeMap.get(items.get(position).a()))
                    viewHolder.activeImage.setVisibility(View.VISIBLE);
                else
                    viewHolder.activeImage.setVisibility(View.GONE);

                if (downloadedMap.containsKey(items.get(position).a()) && downloadedMap.get(items.get(position).a()))
                    viewHolder.downloadedImage.setVisibility(View.VISIBLE);
                else
                    viewHolder.downloadedImage.setVisibility(View.GONE);
            }

            // The cast fails for theme holders and the exception is swallowed. Only ad holders
            // reach the attach code.
            try {
                NativeExpressAdViewHolder adViewHolder = (NativeExpressAdViewHolder) holder;
                ViewGroup adCardView = (ViewGroup) adViewHolder.rowView;
                // Clears the row so a recycled holder does not show the container twice.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // An Android view can have only one parent, so adContainer is detached from any
                // earlier row before being added here.
                if (adViewHolder.adContainer.getParent() != null) {
                    ((ViewGroup) adViewHolder.adContainer.getParent()).removeView(adViewHolder.adContainer);
                }
                adCardView.addView(adViewHolder.adContainer);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, adInterval, 2*adInterval and so on get view type 1 (ad row); all other
            // positions get type 0 (theme). Position 0 is always an ad slot. With an adInterval of
            // 5, positions 0, 5 and 10 are ads.
            return (position % PatternThemesFragment.adInterval == 0) ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_themes, parent, false);
                return new ThemesViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
                return new NativeExpressAdViewHolder(view);
            }
        }
    }

    class ThemesViewHolder extends RecyclerView.ViewHolder {

        public ImageView previewImage, activeImage, downloadedImage;

        public ThemesViewHolder(View itemView) {
            super(itemView);

            previewImage = itemView.findViewById(R.id.img_pre);
            activeImage = itemView.findViewById(R.id.img_active);
            downloadedImage = itemView.findViewById(R.id.img_downloaded);
        }
    }

    class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout adContainer;
        LinearLayout adLayout;
        NativeAd nativeAd;
        View rowView;

        NativeExpressAdViewHolder(View cardView) {
            super(cardView);

            this.rowView = cardView;
            // An ad request is made each time an ad holder is created, not on each bind.
            loadAd();
        }

        private void loadAd() {
            // Instantiate a NativeAd object.
            nativeAd = new NativeAd(p(), p().getString(R.string.facebook_native_pin));
            adContainer =  rowView.findViewById(R.id.native_ad_container);
            // Set a listener to get notified on changes or when the user interact with the ad.
            nativeAd.a(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load only logs, so the ad row stays empty.
                    Log.e("onError", "onError");
                }

                @Override
                public void a(Ad ad) {
                    try {
                        Log.e("onAdLoaded", "onAdLoaded");
                        if (nativeAd != null) {
                            nativeAd.u();
                        }
                        // Inflate Native Ad into Container
                        LayoutInflater inflater = LayoutInflater.from(p());
                        // The ad layout is inflated with attachToRoot false and added explicitly
                        // on the next line.
                        adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_fragment, adContainer,
                                false);
                        adContainer.addView(adLayout);


                        // Add the Ad view into the ad container.
                        // Create native UI using the ad metadata.
                        ImageView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                        MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
                        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);// Set the Text.
                        nativeAdTitle.setText(nativeAd.g());
                        nativeAdCallToAction.setText(nativeAd.i());
                        // Download and display the ad icon.
                        NativeAd.a(nativeAd.e(), nativeAdIcon);
                        nativeAdMedia.setNativeAd(nativeAd);

                        // Add adChoices icon
                        LinearLayout adChoicesContainer = rowView.findViewById(R.id.ad_choices_container);
                        AdChoicesView adChoicesView = new AdChoicesView(p(), nativeAd, true);
                        adChoicesContainer.addView(adChoicesView);

                        // Only the icon and the call-to-action button are registered as clickable.
                        // The title and media are not.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdCallToAction);

                        nativeAd.a(adContainer, clickableViews);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }

                @Override
                public void b(Ad ad) {
                    Log.e("onAdClicked", "onAdClicked");
                }

                @Override
                public void c(Ad ad) {
                    Log.e("onLoggingImpression", "onLoggingImpression");
                }
            });

            // Request an ad
            nativeAd.c();

        }
    }
}
