// Stand-in for Audience Network (Facebook Audience Network SDK): a rewarded video that loads a
// plain test video; shown, it plays for TestAds.SHOW_MS, completes and closes. Not the real SDK.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends TestAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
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
                if (listener != null) listener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
        // Completes and closes itself after SHOW_MS, unlike the SDK's user-closed video.
        TestAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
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
