// Stand-in for the Facebook Audience Network 4.x SDK: a native ad that never fills, so each
// screen runs its no-ad path.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Loading always reports no fill, unlike the Facebook SDK, which requests a real ad; each getter
 * returns null.
 */
public class NativeAd implements Ad {
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        NoFill.report(this, adListener);
    }

    public void unregisterView() {
    }

    public void destroy() {
        adListener = null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public static class Image {
    }
}
