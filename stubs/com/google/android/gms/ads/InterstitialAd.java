// Stand-in for AdMob (Google Mobile Ads SDK): a full-screen interstitial that loads a plain test
// ad through TestAdServer and reports open and close to its AdListener. Not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean network = TestAdServer.hasNetwork(context);
        TestAdServer.post(new Runnable() {
            @Override
            public void run() {
                if (network) {
                    loaded = true;
                    if (listener != null) listener.onAdLoaded();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        TestAdServer.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdOpened();
            }
        });
        TestAdServer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClosed();
            }
        }, TestAdServer.SHOW_MS);
    }
}
