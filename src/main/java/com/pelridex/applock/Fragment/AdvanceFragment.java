package com.pelridex.applock.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.pelridex.applock.Activity.FakeCoverAppList;
import com.pelridex.applock.Activity.FakeCoverList;
import com.pelridex.applock.Activity.IntruderSelfieActivity;
import com.pelridex.applock.Activity.NotificationSecurity;
import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab with entries for notification security, intruder selfie and fake cover, plus one native ad.
 * The fake cover entry opens different screens depending on the stored fake cover name.
 */
public class AdvanceFragment extends Fragment {


    View rootView;
    RelativeLayout selfieLayout, fakeLayout, notiSecLayout;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adView;

    private SharedPreferences preferences;
    private String fakeCoverName = "";
    /**
     * Set by G() and read by F(), so the preference reload happens only after the fragment has
     * been through G() at least once.
     */
    boolean resumed = false;


    /**
     * Builds the native ad and fills its layout inside the load callback. Nothing is shown if
     * loading fails; the error is only logged.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(p(), a(R.string.facebook_native_advance));
        adContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
        nativeAd.a(new AdListener() {
            @Override
            public void a(Ad ad) {
                // Everything below runs after the view is created. Any missing view or ad field is
                // caught here, so a broken ad never crashes the tab.
                try {
                    Log.e("onAdLoaded", "onAdLoaded");
                    if (nativeAd != null)
                        nativeAd.u();

                    LayoutInflater layoutInflater = LayoutInflater.from(p());
                    // Inflated with attachToRoot false and then added by hand, so the view is
                    // attached exactly once.
                    adView = (LinearLayout) layoutInflater.inflate(R.layout.native_ad_layout_fragment_advance, adContainer, false);
                    adContainer.addView(adView);

                    ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    Button adInstalllBtn = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    adTitle.setText(nativeAd.g());
                    adInstalllBtn.setText(nativeAd.i());
                    NativeAd.a(nativeAd.e(), adIcon);
                    adMedia.setNativeAd(nativeAd);

                    LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(p(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);


                    // Only the icon, media and button register clicks; the title stays inert.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adIcon);
                    clickableViews.add(adMedia);
                    clickableViews.add(adInstalllBtn);

                    nativeAd.a(adContainer, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void a(Ad ad, AdError adError) {
                Log.e("onError", "onError" + adError.b());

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
        // Starts the request. All view work waits for the callback above.
        nativeAd.c();
    }


    @Override
    public void F() {
        super.F();

        if(resumed){
            // Mode 0 is private mode; this is the same file and key as in a().
            preferences = p().getSharedPreferences(AppSharedPreferen.PREFS_NAME, 0);
            fakeCoverName = preferences.getString(AppSharedPreferen.FAKE_COVER_TYPE,"");
        }

    }

    @Override
    public void G() {
        super.G();
        resumed = true;
    }

    @Nullable
    @Override
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_advance, container, false);
        preferences = p().getSharedPreferences(AppSharedPreferen.PREFS_NAME, 0);
        fakeCoverName = preferences.getString(AppSharedPreferen.FAKE_COVER_TYPE,"");
        Log.e("------->>>","-------------->>>>>"+fakeCoverName);
        selfieLayout = (RelativeLayout) rootView.findViewById(R.id.layout_selfie);
        fakeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_fake);
        notiSecLayout = (RelativeLayout) rootView.findViewById(R.id.layout_noti_sec);

        notiSecLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a(new Intent(p(), NotificationSecurity.class));
            }
        });

        selfieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a(new Intent(p(), IntruderSelfieActivity.class));
            }
        });
        fakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name, which is the default when the key is missing, means no cover is
                // chosen yet, so the list of covers opens. Otherwise the app list for the chosen
                // cover opens.
                if(fakeCoverName.equals(""))
                a(new Intent(p(), FakeCoverList.class));
                else
                    a(new Intent(p(), FakeCoverAppList.class));
            }
        });

        // Loaded last, after rootView and its containers exist, because the callback looks them up
        // through rootView.
        loadNativeAd();
        return rootView;
    }
}
