/*
 * Builds the advanced-features tab. onCreateView inflates the layout, reads the stored fake-cover
 * type from shared preferences, wires three rows to open the notification-security,
 * intruder-selfie and fake-cover screens, and starts a native ad request whose listener fills the
 * ad container once it loads. fakeCoverName is the state shared by the lifecycle callbacks and the
 * fake row's click handler: onResume rereads it after any pause, so the row follows a type changed
 * while the fragment was away. onDestroyView destroys the current ad together with the view.
 */
package com.pelridex.applock.Fragment;

import android.content.Context;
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

public class AdvanceFragment extends Fragment {


    View rootView;
    RelativeLayout selfieLayout, fakeLayout, notiSecLayout;
    /**
     * Replaced on every loadNativeAd call; onDestroyView destroys whichever one is current.
     */
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adView;

    private SharedPreferences preferences;
    /**
     * Empty means no fake cover type is stored; the fake row's click handler reads it at click
     * time, so the value from the latest onCreateView or onResume is the one used.
     */
    private String fakeCoverName = "";
    /**
     * Set by onPause() and read by onResume(), so the preference reload happens only after the fragment has
     * been through onPause() at least once.
     */
    boolean pausedOnce = false;


    /**
     * Needs rootView inflated, as it looks the ad container up there, so it runs at the end of
     * onCreateView; the ad views are built only in onAdLoaded, after loadAd on the last line
     * succeeds.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getActivity(), getString(R.string.facebook_native_advance));
        adContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    Log.e("onAdLoaded", "onAdLoaded");
                    // Drops any views earlier tied to this ad before the new ones are registered
                    // at the end of this callback.
                    if (nativeAd != null)
                        nativeAd.unregisterView();

                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                    // Inflated with attachToRoot false so the container's layout params apply,
                    // then added once by hand.
                    adView = (LinearLayout) layoutInflater.inflate(R.layout.native_ad_layout_fragment_advance, adContainer, false);
                    adContainer.addView(adView);

                    ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    Button adInstalllBtn = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    adTitle.setText(nativeAd.getAdTitle());
                    adInstalllBtn.setText(nativeAd.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                    adMedia.setNativeAd(nativeAd);

                    // The AdChoices slot is looked up in rootView, not inside the inflated ad
                    // view.
                    LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);


                    // Icon, media and call-to-action respond to taps; the title is not registered.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adIcon);
                    clickableViews.add(adMedia);
                    clickableViews.add(adInstalllBtn);

                    nativeAd.registerViewForInteraction(adContainer, clickableViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load only logs; the container keeps whatever it had, which is nothing
                // on a fresh view.
                Log.e("onError", "onError" + adError.getErrorMessage());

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


    @Override
    public void onResume() {
        super.onResume();

        // The first onResume follows onCreateView, which has just read the value, so the reread
        // waits until a pause has happened and the value may have changed elsewhere.
        if(pausedOnce){
            // The same file and key as in onCreateView().
            preferences = getActivity().getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
            fakeCoverName = preferences.getString(AppSharedPreferen.FAKE_COVER_TYPE,"");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        pausedOnce = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_advance, container, false);
        // A missing key gives an empty string, which the fake row treats as no cover chosen yet.
        preferences = getActivity().getSharedPreferences(AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        fakeCoverName = preferences.getString(AppSharedPreferen.FAKE_COVER_TYPE,"");
        Log.e("------->>>","-------------->>>>>"+fakeCoverName);
        selfieLayout = (RelativeLayout) rootView.findViewById(R.id.layout_selfie);
        fakeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_fake);
        notiSecLayout = (RelativeLayout) rootView.findViewById(R.id.layout_noti_sec);

        notiSecLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NotificationSecurity.class));
            }
        });

        selfieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), IntruderSelfieActivity.class));
            }
        });
        fakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fakeCoverName.equals(""))
                startActivity(new Intent(getActivity(), FakeCoverList.class));
                else
                    startActivity(new Intent(getActivity(), FakeCoverAppList.class));
            }
        });

        // The ad request starts after the rows are wired; the view is returned at once and the ad
        // fills in when its callback runs.
        loadNativeAd();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // each new view loads its own ad, so the old one goes with its view
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroyView();
    }
}
