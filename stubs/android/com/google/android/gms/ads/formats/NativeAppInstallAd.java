/*
 * Stand-in for the ad network's app-install ad: no ad network is reached here (see the README).
 * Its icon and its one image are solid colour drawables.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final int iconColor;
    private final int imageColor;

    public NativeAppInstallAd(String headline, String body, String callToAction, int iconColor, int imageColor) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.iconColor = iconColor;
        this.imageColor = imageColor;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return solid(iconColor);
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(solid(imageColor));
    }

    /**
     * Each call returns a new solid ColorDrawable, unlike the ad SDK, where the icon and images
     * are the loaded ad's own assets.
     */
    private static NativeAd.Image solid(final int color) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
