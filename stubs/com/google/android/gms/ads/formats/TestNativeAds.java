// Stand-in for AdMob (Google Mobile Ads SDK): makes the native test ads the AdLoader hands out.
// Not the real SDK.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public final class TestNativeAds {
    private TestNativeAds() {
    }

    public static NativeAppInstallAd appInstallAd(AdListener listener) {
        return new NativeAppInstallAd(listener);
    }

    public static NativeContentAd contentAd(AdListener listener) {
        return new NativeContentAd(listener);
    }
}
