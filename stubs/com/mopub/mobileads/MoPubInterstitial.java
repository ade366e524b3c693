// Stand-in for MoPub (MoPub SDK): an interstitial that loads a plain test ad; shown, it stays for
// TestAds.SHOW_MS and is then dismissed. Not the real SDK.
package com.mopub.mobileads;

import android.content.Context;

import com.mopub.common.TestAds;

public class MoPubInterstitial {
    private final Context context;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void load() {
        // Only a network check answers the load, and the ad unit id plays no part in it.
        final boolean network = TestAds.hasNetwork(context);
        TestAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (network) {
                    ready = true;
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_CONNECTION);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public boolean show() {
        if (!isReady()) return false;
        ready = false;
        TestAds.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onInterstitialShown(MoPubInterstitial.this);
            }
        });
        // The ad is dismissed on its own after TestAds.SHOW_MS, where the SDK waits for the user
        // to close it; no click is ever reported.
        TestAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        }, TestAds.SHOW_MS);
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
