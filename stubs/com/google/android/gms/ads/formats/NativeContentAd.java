// Stand-in for AdMob (Google Mobile Ads SDK): a native content test ad. Not the real SDK.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    NativeContentAd(AdListener adListener) {
        super(adListener);
    }

    public NativeAd.Image getLogo() {
        return new NativeAd.Image(Color.rgb(0xFB, 0x8C, 0x00));
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
