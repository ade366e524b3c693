// Stand-in for AdMob (Google Mobile Ads SDK): a full-screen interstitial that loads a plain test
// ad (TestAd) and reports load, open and close to its AdListener. Not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd extends TestAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Loads without an ad unit id, where the SDK throws IllegalStateException.
        requestTestAd();
    }

    @Override
    protected void onTestAdLoaded() {
        if (listener != null) listener.onAdLoaded();
    }

    @Override
    protected void onTestAdFailed(int errorCode) {
        if (listener != null) listener.onAdFailedToLoad(errorCode);
    }

    @Override
    protected void onTestAdOpened() {
        if (listener != null) listener.onAdOpened();
    }

    @Override
    protected void onTestAdClosed() {
        if (listener != null) listener.onAdClosed();
    }
}
