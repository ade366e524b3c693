// Stand-in for Audience Network (Facebook Audience Network SDK): an interstitial that loads a
// plain test ad; shown, it is displayed for TestAds.SHOW_MS and then dismissed. Not the real SDK.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends TestAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        TestAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }
        });
        // Closes itself after SHOW_MS; the SDK's ad waits for the user.
        TestAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        }, TestAds.SHOW_MS);
        return true;
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
