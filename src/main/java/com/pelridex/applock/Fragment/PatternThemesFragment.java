/*
 * Shows pattern lock themes in a three-column grid. onCreateView picks the source: with a network
 * and a known remote version that differs from the stored THEMES_UPDATE_DATE, GetData downloads
 * the theme JSON; otherwise, if any version was ever stored, loadFromDatabase reads the cached
 * JSON from the THEMES table. Both paths parse the pattern array inside the Themes object with
 * Gson into the static patterns list, run addAdSlots, then install a new ThemesAdapter. The
 * adapter turns every adInterval-th position into a full-width native ad row and the rest into
 * theme cells that mark downloaded and active themes.
 */
package com.pelridex.applock.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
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
import com.pelridex.applock.Activity.PatternThemesPreviewActivity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.ThemesUtility;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.Pattern;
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

public class PatternThemesFragment extends Fragment {


    /**
     * Positions 0, 7, 14 and so on become ad rows; addAdSlots, getItemViewType and through it the
     * span lookup all read this one static value, so the inserted copies and the ad rows line up.
     */
    public static   int adInterval = 7;
    View rootView;
    LinearLayout progressLayout;
    RecyclerView themesList;
    GridLayoutManager gridLayoutManager;
    ThemesAdapter adapter;
    /**
     * Static, so one list is shared by every instance and outlives the fragment; each load assigns
     * a fresh list that, after addAdSlots, also holds the ad-slot copies.
     */
    public static List<Pattern> patterns;

    /**
     * Opened in onCreateView before any path can reach loadFromDatabase, which queries it.
     */
    private SQLiteDatabase database;
    SharedPreferences preferences;

    LinearLayout offlineLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_themes_pattern, container, false);
        initViews();

        // Ad rows (type 1) take all three spans and theme cells (type 0) one. With adInterval 7,
        // position 0 fills a row alone, positions 1 to 6 fill the next two rows, and position 7 is
        // the next ad row. The lookup reads adapter only during layout, which happens once a load
        // has set one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @SuppressLint("LongLogTag")
            @Override
            public int getSpanSize(int positon) {
                switch (adapter.getItemViewType(positon)) {
                    case 0:
                        return 1;
                    case 1:
                        return gridLayoutManager.getSpanCount();
                    default:
                        return 0;
                }
            }
        });

        themesList.setLayoutManager(gridLayoutManager);

        database = getActivity().openOrCreateDatabase("GroworbitAppLock.db", Context.MODE_PRIVATE, null);
        preferences = getActivity().getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        // Online: the cache is used only when its stored version matches ThemesUtility.updateDate. Any
        // other value triggers a fresh download.
        if (Utility.isNetworkAvailable(getActivity())) {
            offlineLayout.setVisibility(View.GONE);

            // An empty ThemesUtility.updateDate means no remote version is known. The cache is then used if
            // any version was ever stored.
            if (!ThemesUtility.updateDate.equals("")) {

                // A missing key yields an empty string, which every branch reads as nothing
                // cached.
                String version = preferences.getString(AppSharedPreferen.THEMES_UPDATE_DATE, "");

                if (version.equals(ThemesUtility.updateDate)) {
                    loadFromDatabase();
                    Log.e("-------->>>>", "---->>>>>>FromDataBase");
                } else {
                    Log.e("-------->>>>", "---->>>>>>InterNetConnection");
                    // The progress view stays as it is until GetData's onPostExecute hides it.
                    new GetData().execute();
                }
            } else {
                String version = preferences.getString(AppSharedPreferen.THEMES_UPDATE_DATE, "");
                progressLayout.setVisibility(View.GONE);
                if (!version.equals("")) {
                    loadFromDatabase();
                    Toast.makeText(getActivity(), "No internet Connection found. Please try again...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "No data found. Please try again...", Toast.LENGTH_SHORT).show();
                }

            }

        } else {
            // Offline, the cache is the only source; without a stored version nothing is shown but
            // a message.
            offlineLayout.setVisibility(View.VISIBLE);
            String version = preferences.getString(AppSharedPreferen.THEMES_UPDATE_DATE, "");
            progressLayout.setVisibility(View.GONE);
            if (!version.equals("")) {
                loadFromDatabase();
            } else {
                Toast.makeText(getActivity(), "No data found. Please try again...", Toast.LENGTH_SHORT).show();
            }


        }
        return rootView;
    }

    /**
     * Must run before the span lookup is attached and before any load, since all of them use these
     * fields; the 3 here is the span count that ad rows fill.
     */
    void initViews() {
        progressLayout = (LinearLayout) rootView.findViewById(R.id.layout_progress);
        themesList = (RecyclerView) rootView.findViewById(R.id.list_themes);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        offlineLayout = (LinearLayout) rootView.findViewById(R.id.layout_offline_msg);
    }

    /**
     * Fetches the theme JSON on a background thread and parses it on the main thread.
     * doInBackground returns the responseBody field, so onPostExecute reads that field rather than
     * its equal parameter s.
     */
    class GetData extends AsyncTask<Object, Object, String> {
        String responseBody = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Any IOException, such as a failed connection, becomes an empty body; the whole
            // response entity is read into one string.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet get = new HttpGet(ThemesUtility.BASE_URL + ThemesUtility.THEMES_PATH);
                HttpResponse response = httpClient.execute(get);
                HttpEntity entity = response.getEntity();
                responseBody = EntityUtils.toString(entity);
                Log.e("------------>", responseBody);


            } catch (IOException c) {
                c.printStackTrace();
                responseBody = "";
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hidden first, so the progress view goes away on both success and failure.
            progressLayout.setVisibility(View.GONE);

            // An empty body leaves the list as it is; the progress view is hidden and the user told.
            if (responseBody.equals("")) {
                Toast.makeText(getActivity(), "No data found. Please try again...", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject;
                try {
                    // The body must be an object whose Themes object holds a pattern array; any
                    // other shape throws JSONException, which is printed and leaves the old list
                    // and adapter in place.
                    jsonObject = new JSONObject(responseBody);
                    JSONObject object = jsonObject.getJSONObject("Themes");
                    JSONArray array = object.getJSONArray("pattern");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Pattern>>() {
                    }.getType();
                    // Gson fills one Pattern per array element by field name; the new list
                    // replaces the static patterns.
                    patterns = gson.fromJson(array.toString(), listType);
                    // Slots are inserted before the adapter is built, since the adapter counts
                    // them as items and types them by position.
                    addAdSlots();
                    adapter = new ThemesAdapter(patterns);
                    themesList.setAdapter(adapter);

                } catch (JSONException j) {
                    j.printStackTrace();
                }

            }

        }

    }

    /**
     * Ad slots are prepared for downloaded and cached themes alike, online or offline, since items
     * at multiples of adInterval render as ad rows either way.
     */
    void addAdSlots() {
        // every adInterval-th position is shown as an ad, so a copy of the item is inserted there
        for (int i = 0; i < patterns.size(); i++) {
            // The list grows during the loop and its size is re-read each pass. Example with 12
            // themes: at i 0 a copy of the first goes in front (13 items), at i 7 a copy of the
            // item now there goes in (14 items), and the loop stops at 14, leaving copies at 0 and
            // 7 with every original shifted to a theme position.
            if (i % adInterval == 0) {
                // A fresh Pattern is filled field by field, so the ad slot never shares the object
                // shown in the theme cell right after it.
                Pattern pattern = new Pattern();
                pattern.setName(patterns.get(i).getName());
                pattern.setPreview(patterns.get(i).getPreview());
                pattern.setBackground(patterns.get(i).getBackground());
                pattern.setSelectImage(patterns.get(i).getSelectImage());
                pattern.setDeselectImage(patterns.get(i).getDeselectImage());
                pattern.setColor(patterns.get(i).getColor());
                patterns.add(i, pattern);
            }
        }
    }

    /**
     * Parses the theme JSON cached in the Field2 column, the same shape GetData expects, and
     * installs a new adapter on success.
     */
    void loadFromDatabase() {
        progressLayout.setVisibility(View.GONE);
        String query = "SELECT * FROM THEMES";
        Cursor cursor = database.rawQuery(query, null);

        int colFile1 = cursor.getColumnIndex("Field1");
        int colFile2 = cursor.getColumnIndex("Field2");
        String jsonString = "";
        cursor.moveToFirst();
        // An empty table has no row to read, so the do-while runs only when there is one.
        if (cursor.getCount() > 0) {
            // Each row overwrites jsonString, so after the loop it holds Field2 of the last row
            // the cursor returned.
            do {
                String field1 = cursor.getString(colFile1);
                jsonString = cursor.getString(colFile2);

            } while (cursor.moveToNext());
        }
        // Closed before parsing, so a JSON failure below cannot leave it open.
        cursor.close();

        try {
            // With an empty table jsonString stays empty, which is not JSON, so the parse throws,
            // is printed, and the list is left as it was.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject object = jsonObject.getJSONObject("Themes");
            JSONArray array = object.getJSONArray("pattern");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Pattern>>() {
            }.getType();
            patterns = gson.fromJson(array.toString(), listType);
            addAdSlots();

            adapter = new ThemesAdapter(patterns);
            themesList.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Works on the list with ad-slot copies: positions that are multiples of adInterval are ad
     * rows, the rest theme cells; the maps hold which themes are active or downloaded.
     */
    class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Pattern> patterns;
        /**
         * Keyed by theme name. Each bind of a theme cell sets its entries afresh.
         */
        Map<String, Boolean> activeMap ;
        /**
         * Same keys as activeMap; true when the theme's folder exists at bind time.
         */
        Map<String, Boolean> downloadedMap ;

        /**
         * Both maps start empty, so a new adapter from a fresh load begins without marks.
         */
        public ThemesAdapter(List<Pattern> patterns) {
            activeMap= new HashMap<>();
            downloadedMap=new HashMap<>();
            this.patterns = patterns;
        }

        @Override
        public int getItemCount() {
            return patterns.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 gets a theme cell; 1 and any other value get an ad holder, which requests its
            // own ad in its constructor, so each ad holder the list creates makes one request and
            // recycled ones reuse it.
            switch (viewType) {
                case 1:
                default:
                    View ad =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.native_express_ad_container, parent, false);

                    return new NativeExpressAdViewHolder(ad);
                case 0:
                    View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_themes, parent, false);
                    return new ThemesViewHolder(list);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The type is worked out again from the position, so it always matches the holder
            // created in onCreateViewHolder.
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                ThemesViewHolder themesHolder = (ThemesViewHolder) holder;
                Glide.with(PatternThemesFragment.this.getActivity())
                        .load(ThemesUtility.BASE_URL + patterns.get(position).getPreview())
                        .into(themesHolder.preview);

                // The listener keeps the position from this bind and passes that theme's name as
                // the Name extra of the preview screen.
                themesHolder.preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PatternThemesFragment.this.getActivity().startActivity(new Intent(PatternThemesFragment.this.getActivity(), PatternThemesPreviewActivity.class)
                                .putExtra("Name", patterns.get(position).getName()));
                    }
                });


                // Downloaded means a folder named after the theme exists under .Themes in the app
                // folder; active additionally needs the THEME_NAME preference to equal that name.
                File themesPath = new File(Utility.getAppFolderPath(PatternThemesFragment.this.getActivity()) + "/.Themes/" + patterns.get(position).getName());
                // Another theme may have been applied, or this one removed, since the last bind.
                activeMap.remove(patterns.get(position).getName());
                downloadedMap.remove(patterns.get(position).getName());
                if (themesPath.exists() && themesPath.isDirectory()) {
                    String pref = preferences.getString(AppSharedPreferen.THEME_NAME, "");
                    if (pref.equals(patterns.get(position).getName())) {
                        themesHolder.activeIcon.setVisibility(View.VISIBLE);
                        activeMap.put(patterns.get(position).getName(),true);
                    }
                    downloadedMap.put(patterns.get(position).getName(),true);
                }

                // getColor() must be a colour string that Color.parseColor accepts, or binding throws.
                themesHolder.container.setBackgroundColor(Color.parseColor(patterns.get(position).getColor()));

                // Both icons are set from the maps on every bind, so a recycled cell that showed
                // the marks of another theme has them hidden here when this theme has no entry;
                // for example a cell reused from the active theme ends with activeIcon GONE.
                if(activeMap!=null) {
                    if (activeMap.containsKey(patterns.get(position).getName())) {
                        if (activeMap.get(patterns.get(position).getName())) {
                            themesHolder.activeIcon.setVisibility(View.VISIBLE);
                        } else {
                            themesHolder.activeIcon.setVisibility(View.GONE);
                        }
                    } else {
                        themesHolder.activeIcon.setVisibility(View.GONE);
                    }
                }
                else{
                    themesHolder.activeIcon.setVisibility(View.GONE);
                }

                // Same rule for the downloaded mark: only an entry of true shows it.
                if(downloadedMap!=null) {
                    if (downloadedMap.containsKey(patterns.get(position).getName())) {
                        if (downloadedMap.get(patterns.get(position).getName())) {
                            themesHolder.downloadedIcon.setVisibility(View.VISIBLE);
                        } else {
                            themesHolder.downloadedIcon.setVisibility(View.GONE);
                        }
                    } else {
                        themesHolder.downloadedIcon.setVisibility(View.GONE);
                    }
                }
                else{
                    themesHolder.downloadedIcon.setVisibility(View.GONE);
                }

            }

            // Reached for theme cells too; there the cast fails and the exception is printed, so
            // only ad holders get past it.
            try {
                NativeExpressAdViewHolder adHolder = (NativeExpressAdViewHolder) holder;
                ViewGroup adCardView = (ViewGroup) adHolder.itemView;
                // The card is emptied and adContainer taken from any parent it still has, since a
                // view can have only one parent and addView would otherwise throw; then the
                // holder's own container is put back.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                if (adHolder.adContainer.getParent() != null) {
                    ((ViewGroup) adHolder.adContainer.getParent()).removeView(adHolder.adContainer);
                }

                adCardView.addView(adHolder.adContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemViewType(int position) {
            // With adInterval 7, positions 0, 7 and 14 return 1 (ad) and 1 to 6 return 0 (theme);
            // this must match where addAdSlots placed its copies.
            if (position % adInterval == 0) {
                return 1;
            }

            return 0;
        }

        /**
         * Owns one NativeAd, requested once when the holder is created; rebinding only re-attaches
         * adContainer, so a recycled holder shows the ad it already has.
         */
        class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout adContainer;
            LinearLayout adLayout;
            NativeAd nativeAd;
            View adItemView;

            NativeExpressAdViewHolder(View view) {
                super(view);
                this.adItemView = view;
                loadAd();
            }

            private void loadAd() {
                // getActivity() must be non-null here, that is the fragment attached, or the
                // getString call throws.
                nativeAd = new NativeAd(PatternThemesFragment.this.getActivity(), PatternThemesFragment.this.getActivity().getString(R.string.facebook_native_pattern));
                adContainer = (LinearLayout) adItemView.findViewById(R.id.native_ad_container);
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            Log.e("onAdLoaded", "onAdLoaded");
                            // Clears views earlier registered with this ad before the new layout
                            // is registered below.
                            if (nativeAd != null)
                                nativeAd.unregisterView();

                            LayoutInflater layoutInflater = LayoutInflater.from(PatternThemesFragment.this.getActivity());
                            adLayout = (LinearLayout) layoutInflater.inflate(R.layout.native_ad_layout_fragment, adContainer, false);
                            adContainer.addView(adLayout);

                            ImageView adIcon = (ImageView) adLayout.findViewById(R.id.native_ad_icon);
                            TextView adTitle = (TextView) adLayout.findViewById(R.id.native_ad_title);
                            MediaView adMedia = (MediaView) adLayout.findViewById(R.id.native_ad_media);
                            Button adInstalllBtn = (Button) adLayout.findViewById(R.id.native_ad_call_to_action);

                            adTitle.setText(nativeAd.getAdTitle());

                            adInstalllBtn.setText(nativeAd.getAdCallToAction());

                            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                            adMedia.setNativeAd(nativeAd);

                            // The AdChoices slot is looked up in the whole item view, not inside
                            // adLayout.
                            LinearLayout adChoicesContainer = (LinearLayout) adItemView.findViewById(R.id.ad_choices_container);
                            AdChoicesView adChoicesView = new AdChoicesView(PatternThemesFragment.this.getActivity(), nativeAd, true);
                            adChoicesContainer.addView(adChoicesView);


                            // Only the icon and call-to-action button take taps here; unlike the
                            // advance tab, the media view is not registered.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(adIcon);
                            clickableViews.add(adInstalllBtn);

                            nativeAd.registerViewForInteraction(adContainer, clickableViews);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed load only logs, leaving adContainer empty in this holder for as
                        // long as it is reused.
                        Log.e("onError", "onError");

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
                nativeAd.loadAd();
            }
        }

        class ThemesViewHolder extends RecyclerView.ViewHolder {
            public ImageView preview, activeIcon, downloadedIcon;
            public RelativeLayout container;

            public ThemesViewHolder(View v) {
                super(v);
                preview = (ImageView) v.findViewById(R.id.img_pre);
                activeIcon = (ImageView) v.findViewById(R.id.img_active);
                downloadedIcon = (ImageView) v.findViewById(R.id.img_downloaded);
                container = (RelativeLayout) v.findViewById(R.id.layout);
            }
        }
    }
}
