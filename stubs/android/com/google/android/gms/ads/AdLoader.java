/*
 * Stand-in for the ad network's native ad loader: no ad network is reached here (see the README).
 * Like a test ad unit it fills every request, on the main thread after loadAd returns, with one
 * app-install ad made of solid placeholder drawables.
 */
package com.google.android.gms.ads;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdLoader {
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;

    private AdLoader(NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener) {
        this.appInstallListener = appInstallListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> appInstallListener.onAppInstallAdLoaded(
                new NativeAppInstallAd("Test ad: Photo Studio", "A sample app-install ad.", "Install",
                        Color.rgb(0x29, 0x79, 0xFF), Color.rgb(0xFF, 0xC1, 0x07))));
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;

        public Builder(android.content.Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(appInstallListener);
        }
    }
}
