// Stand-in for AdMob (Google Mobile Ads SDK): a native app-install test ad. Not the real SDK.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {
    NativeAppInstallAd(AdListener adListener) {
        super(adListener);
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image(Color.rgb(0x43, 0xA0, 0x47));
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
