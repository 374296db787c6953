/*
 * Shows a three-column grid of PIN lock themes with native ad rows mixed in, loading the theme
 * list either from a JSON feed or from a copy of that JSON saved in a local SQLite table.
 * onCreateView picks the source by comparing a version key kept in SharedPreferences with
 * ThemesUtility.updateDate: a match or no network reads the table through loadCachedThemes, while
 * a mismatch starts GetData to download the feed off the main thread. Both paths parse the
 * "Themes"."pin" array with Gson into the static pinResponses list, pad it with addAdSlots and
 * hand it to ThemesAdapter. The download path then records the version key and appends the raw
 * JSON to the table for later launches. Tapping a theme opens PinThemesPreviewActivity with that
 * theme's name.
 */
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

/**
 * Views, the database handle and the preferences are all set up in onCreateView, so every other
 * method here assumes it has already run.
 */
public class PinThemesFragment extends Fragment {

    View rootView;
    RecyclerView themesList;
    GridLayoutManager gridLayoutManager;
    LinearLayout progressLayout, offlineLayout;
    ThemesAdapter adapter;
    /**
     * Static, so it is shared by every instance of this fragment; each successful load replaces it
     * with a freshly parsed list that already holds the ad placeholders.
     */
    public static List<PinResponse> pinResponses;
    SharedPreferences preferences;
    /**
     * Only assigned when a download succeeds, just before the new version key is written.
     */
    SharedPreferences.Editor editor;
    /**
     * Opened in onCreateView and used by loadCachedThemes for reading and by GetData for creating
     * the table and inserting.
     */
    private SQLiteDatabase database;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_themes_pattern, container, false);
        // initViews must run before the span lookup is set, since it creates gridLayoutManager and
        // finds themesList.
        initViews();
        // The lookup reads the adapter field, which is assigned just before each setAdapter call,
        // so it is set by the time rows are laid out.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @SuppressLint("LongLogTag")
            @Override
            public int getSpanSize(int i) {
                // Theme rows take one of the three columns. Ad rows take the span from the layout
                // manager's getSpanCount(). Any other view type gets 0.
                switch (adapter.getItemViewType(i)) {
                    case 0:
                        return 1;
                    case 1:
                        return gridLayoutManager.getSpanCount();
                }
                return 0;
            }
        });
        themesList.setLayoutManager(gridLayoutManager);

        // The same database file is read by loadCachedThemes and written by GetData.
        database = getActivity().openOrCreateDatabase("GroworbitAppLock.db", Context.MODE_PRIVATE, null);

        preferences = getActivity().getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);

        if (Utility.isNetworkAvailable(getActivity())) {
            offlineLayout.setVisibility(View.GONE);
            Log.e("------------->", preferences.getString(AppSharedPreferen.THEMES_UPDATE_DATE, "null") + "-------------------------" + ThemesUtility.updateDate);
            // When the stored version key equals ThemesUtility.updateDate, the cached JSON in the database
            // is reused and the network is skipped. Any other value triggers a fresh download.
            if (!ThemesUtility.updateDate.equals("")) {
                if (preferences.getString(AppSharedPreferen.THEMES_UPDATE_DATE, "null").equals(ThemesUtility.updateDate)) {
                    loadCachedThemes();
                    Log.e("-------->>>>", "---->>>>>>FromDataBase");
                } else {
                    Log.e("-------->>>>", "---->>>>>>InterNetConnection");
                    new GetData().execute(new String[0]);
                }
            } else {
                // With no version key from ThemesUtility there is nothing to compare against, so
                // no download starts and a cached copy is shown only if one was saved before.
                progressLayout.setVisibility(View.GONE);
                if (!preferences.getString(AppSharedPreferen.THEMES_UPDATE_DATE, "").equals("")) {
                    loadCachedThemes();
                    Toast.makeText(getActivity(), "No internet Connection found. Please try again...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "No data found. Please try again...", Toast.LENGTH_SHORT).show();
                }
            }

        } else {

            // Offline, the banner shows and the cached copy is used only when a non-empty stored
            // key says a download has succeeded before.
            offlineLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            if (!preferences.getString(AppSharedPreferen.THEMES_UPDATE_DATE, "").equals(""))

                loadCachedThemes();

            else
                Toast.makeText(getActivity(), "No data found. Please try again...", Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    void initViews() {
        progressLayout = rootView.findViewById(R.id.layout_progress);
        themesList = rootView.findViewById(R.id.list_themes);
        // Three columns; this count is what getSpanCount returns, so an ad row spans the full
        // width.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        offlineLayout = rootView.findViewById(R.id.layout_offline_msg);
    }

    /**
     * Padding is added for downloaded and cached themes alike, online or offline, since the
     * adapter keeps the ad slots either way.
     */
    void addAdSlots() {
        // Each index that is a multiple of adInterval gets a copy of the theme now there inserted
        // in front of it, pushing that theme one place on. size() is re-read each pass, so later
        // multiples land in the grown list. Example with adInterval 4 and themes A to F: i=0
        // inserts a copy of A, giving a A B C D E F; i=4 finds D and inserts its copy, giving a A
        // B C d D E F; i=8 equals the size and the loop ends. Positions 0 and 4 are the ones
        // getItemViewType marks as ads.
        for (int i = 0; i < pinResponses.size(); i++) {


            if (i % PatternThemesFragment.adInterval == 0) {

                // The copy carries every field of the theme it sits before, though its row is
                // drawn as an ad and those fields are not shown.
                PinResponse themesResponse = new PinResponse();
                themesResponse.setName(pinResponses.get(i).getName());
                themesResponse.setPreviewImage(pinResponses.get(i).getPreviewImage());
                themesResponse.setPinBackground(pinResponses.get(i).getPinBackground());
                themesResponse.setDeactiveDelete(pinResponses.get(i).getDeactiveDelete());
                themesResponse.setActiveDelete(pinResponses.get(i).getActiveDelete());
                themesResponse.setDeactive1(pinResponses.get(i).getDeactive1());
                themesResponse.setDeactive2(pinResponses.get(i).getDeactive2());
                themesResponse.setDeactive3(pinResponses.get(i).getDeactive3());
                themesResponse.setDeactive4(pinResponses.get(i).getDeactive4());
                themesResponse.setDeactive5(pinResponses.get(i).getDeactive5());
                themesResponse.setDeactive6(pinResponses.get(i).getDeactive6());
                themesResponse.setDeactive7(pinResponses.get(i).getDeactive7());
                themesResponse.setDeactive8(pinResponses.get(i).getDeactive8());
                themesResponse.setDeactive9(pinResponses.get(i).getDeactive9());
                themesResponse.setDeactive0(pinResponses.get(i).getDeactive0());
                themesResponse.setActive1(pinResponses.get(i).getActive1());
                themesResponse.setActive2(pinResponses.get(i).getActive2());
                themesResponse.setActive3(pinResponses.get(i).getActive3());
                themesResponse.setActive4(pinResponses.get(i).getActive4());
                themesResponse.setActive5(pinResponses.get(i).getActive5());
                themesResponse.setActive6(pinResponses.get(i).getActive6());
                themesResponse.setActive7(pinResponses.get(i).getActive7());
                themesResponse.setActive8(pinResponses.get(i).getActive8());
                themesResponse.setActive9(pinResponses.get(i).getActive9());
                themesResponse.setActive0(pinResponses.get(i).getActive0());
                // Inserting at i, rather than after it, keeps each placeholder at an index where i
                // % adInterval == 0.
                pinResponses.add(i, themesResponse);

            }
        }
    }

    void loadCachedThemes() {
        progressLayout.setVisibility(View.GONE);
        // Every successful download adds a row, and the loop below keeps the Field2 of the last
        // row the cursor returns.
        Cursor cursor = database.rawQuery("SELECT * FROM THEMES", null);

        int Column1 = cursor.getColumnIndex("Field1");

        int Column2 = cursor.getColumnIndex("Field2");

        cursor.moveToFirst();

        // If the table has no rows, data stays empty, new JSONObject then throws JSONException,
        // and the catch leaves the list with no adapter.
        String data = "";

        // An empty table has no row to read, so the do-while runs only when there is one.
        if (cursor.getCount() > 0) {

            do {

                String Name = cursor.getString(Column1);

                data = cursor.getString(Column2);

            } while (cursor.moveToNext());

        }
        cursor.close();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray pin = jsonObject.getJSONObject("Themes").getJSONArray("pin");

            Gson gson = new Gson();

            Type listType = new TypeToken<List<PinResponse>>() {
            }.getType();

            // Gson needs the TypeToken because a List<PinResponse> loses its element type at
            // runtime.
            pinResponses = gson.fromJson(pin.toString(), listType);

            // Padding happens before the adapter is built, so item positions match the ad layout
            // from the first bind.
            addAdSlots();
            adapter = new ThemesAdapter(pinResponses);
            themesList.setAdapter(adapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs fetchData on a worker thread, and onPostExecute passes its result to
     * handleResult on the main thread, where the views, preferences and database are touched.
     */
    class GetData extends AsyncTask {

        /**
         * A field rather than a local, so handleResult can read it; it starts empty and is reset
         * to empty on any IOException.
         */
        String responseBody = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchData(String... strings) {

            try {

                HttpClient httpClient = new DefaultHttpClient();

                // The feed URL is ThemesUtility.BASE_URL followed by ThemesUtility.THEMES_PATH. Preview images use
                // the same ThemesUtility.BASE_URL prefix.
                HttpGet httpGet = new HttpGet(ThemesUtility.BASE_URL + ThemesUtility.THEMES_PATH);

                // The status code is not read; whatever body comes back is returned, and the JSON
                // parse in handleResult decides whether it is usable.
                HttpResponse response = httpClient.execute(httpGet);

                HttpEntity entity = response.getEntity();

                responseBody = EntityUtils.toString(entity);

            } catch (IOException e) {
                e.printStackTrace();

                responseBody = "";
            }
            return responseBody;
        }

        protected void handleResult(String result) {
            // Calls the base onPostExecute directly, since this method is itself invoked from the
            // overridden onPostExecute.
            super.onPostExecute(result);

            // The spinner is hidden whether or not the download worked.
            progressLayout.setVisibility(View.GONE);

            // This reads the responseBody field set in fetchData, which holds the same value as
            // result. An empty string means the request failed, and the list keeps its spinner
            // hidden with no adapter, and the user is told.
            if (responseBody.equals("")) {
                Toast.makeText(getActivity(), "No data found. Please try again...", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // A body that is not JSON, or lacks Themes.pin, throws here; the catch then skips
                // the adapter, the version key and the cache write, so the next visit downloads
                // again.
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray pin = jsonObject.getJSONObject("Themes").getJSONArray("pin");

                Gson gson = new Gson();

                Type listType = new TypeToken<List<PinResponse>>() {
                }.getType();

                pinResponses = gson.fromJson(pin.toString(), listType);
                addAdSlots();

                adapter = new ThemesAdapter(pinResponses);
                themesList.setAdapter(adapter);

                // Storing the key means a later onCreateView with the same
                // ThemesUtility.updateDate reads the table instead of the network.
                editor = preferences.edit();

                editor.putString(AppSharedPreferen.THEMES_UPDATE_DATE, ThemesUtility.updateDate);

                // commit writes synchronously on the main thread before the table is touched.
                editor.commit();

                database.execSQL("CREATE TABLE IF NOT EXISTS THEMES (Field1 VARCHAR, Field2 VARCHAR);");

                // The JSON goes in as a bound argument, so quotes inside it need no escaping; each
                // download adds a new row rather than replacing the old one.
                database.execSQL("INSERT INTO THEMES (Field1, Field2) VALUES ('JsonDataStored', ?);", new Object[]{jsonObject.toString()});

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] strings) {
            return fetchData((String[]) strings);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    /**
     * Binds theme rows and ad rows over the padded list; each row's type comes from its position
     * alone, not from the item at that position.
     */
    class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<PinResponse> items;
        /**
         * Keyed by theme name; the entry for a name is removed and rebuilt on each bind from the
         * applied-theme preference and the theme folder on disk.
         */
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

            // Ad rows skip this block, so their placeholder PinResponse is never read.
            if (getItemViewType(position) == 0) {

                final ThemesViewHolder viewHolder = (ThemesViewHolder) holder;

                // Preview image path is the shared base URL plus the item's getPreviewImage() value.
                Glide.with(getActivity()).load(ThemesUtility.BASE_URL + items.get(position).getPreviewImage()).into(viewHolder.previewImage);

                viewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preview screen receives the theme's getName() value under the "Name"
                        // extra.
                        getActivity().startActivity(new Intent(getActivity(), PinThemesPreviewActivity.class).putExtra("Name", items.get(position).getName()));
                    }
                });

                // A theme counts as downloaded when a directory with its name exists under the app
                // folder's .Themes directory; a plain file of that name does not count.
                File file = new File(Utility.getAppFolderPath(getActivity()) + "/.Themes/" + items.get(position).getName());
                // Another theme may have been applied, or this one removed, since the last bind.
                activeMap.remove(items.get(position).getName());
                downloadedMap.remove(items.get(position).getName());

                if (file.exists() && file.isDirectory()) {

                    // A row is marked active only when the folder exists and the name equals the
                    // one saved under KEY_APPLIED_THEME.
                    if (preferences.getString(AppSharedPreferen.KEY_APPLIED_THEME, "").equals(items.get(position).getName())) {

                        viewHolder.activeImage.setVisibility(View.VISIBLE);

                        activeMap.put(items.get(position).getName(), true);
                    }

                    downloadedMap.put(items.get(position).getName(), true);
                }

                // The maps hold what the checks above found for this name at this bind.
                if (activeMap.containsKey(items.get(position).getName()) && activeMap.get(items.get(position).getName()))
                    viewHolder.activeImage.setVisibility(View.VISIBLE);
                else
                    viewHolder.activeImage.setVisibility(View.GONE);

                if (downloadedMap.containsKey(items.get(position).getName()) && downloadedMap.get(items.get(position).getName()))
                    viewHolder.downloadedImage.setVisibility(View.VISIBLE);
                else
                    viewHolder.downloadedImage.setVisibility(View.GONE);
            }

            // Theme rows also reach this block; for them the cast throws and the catch swallows
            // it, so only ad rows get their container attached.
            try {
                NativeExpressAdViewHolder adViewHolder = (NativeExpressAdViewHolder) holder;
                ViewGroup adCardView = (ViewGroup) adViewHolder.rowView;
                // A recycled ad row may still hold views from an earlier bind, so the row is
                // emptied and the container detached from any parent before being added back as
                // the row's only child; adding a view that still has a parent would throw
                // IllegalStateException.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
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
            // Must agree with addAdSlots: with adInterval 4, positions 0, 4 and 8 are ads and
            // positions 1 to 3 and 5 to 7 are themes.
            return (position % PatternThemesFragment.adInterval == 0) ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // 1 is the only other value getItemViewType returns, so the else branch builds ad
            // rows.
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

    /**
     * Holds one NativeAd per created holder; the request starts in the constructor, so a recycled
     * holder keeps the ad it first loaded instead of asking again.
     */
    class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout adContainer;
        LinearLayout adLayout;
        NativeAd nativeAd;
        View rowView;

        NativeExpressAdViewHolder(View cardView) {
            super(cardView);

            this.rowView = cardView;
            // rowView must be set first, since loadAd looks up the ad container inside it.
            loadAd();
        }

        private void loadAd() {
            // Instantiate a NativeAd object.
            nativeAd = new NativeAd(getActivity(), getActivity().getString(R.string.facebook_native_pin));
            adContainer =  rowView.findViewById(R.id.native_ad_container);
            // Set a listener to get notified on changes or when the user interact with the ad.
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Only logs, so a failed request leaves the container empty and the ad row
                    // blank.
                    Log.e("onError", "onError");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        Log.e("onAdLoaded", "onAdLoaded");
                        // Unregistering clears any views registered earlier, before
                        // registerViewForInteraction is called again below.
                        if (nativeAd != null) {
                            nativeAd.unregisterView();
                        }
                        // Inflate Native Ad into Container
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // Inflated without attaching and added by hand on the next line, so each
                        // load adds the layout to adContainer once.
                        adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_fragment, adContainer,
                                false);
                        adContainer.addView(adLayout);


                        // Add the Ad view into the ad container.
                        // Create native UI using the ad metadata.
                        ImageView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                        MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
                        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);// Set the Text.
                        nativeAdTitle.setText(nativeAd.getAdTitle());
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        // Download and display the ad icon.
                        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                        nativeAdMedia.setNativeAd(nativeAd);

                        // Add adChoices icon
                        LinearLayout adChoicesContainer = rowView.findViewById(R.id.ad_choices_container);
                        // The ad choices icon goes into a container found in rowView, not in
                        // adLayout.
                        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                        adChoicesContainer.addView(adChoicesView);

                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdCallToAction);

                        // Only the icon and the call-to-action button are registered as clickable;
                        // the title and media view are left out of the list.
                        nativeAd.registerViewForInteraction(adContainer, clickableViews);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("onAdClicked", "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("onLoggingImpression", "onLoggingImpression");
                }
            });

            // Request an ad
            nativeAd.loadAd();

        }
    }
}
