// Stand-in for Audience Network (Facebook Audience Network SDK): a rewarded video that loads a
// plain test video; shown, it plays for TestAds.SHOW_MS, completes and closes. Not the real SDK.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        final boolean network = TestAds.hasNetwork(context);
        TestAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (network) {
                    loaded = true;
                    listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    listener.onError(RewardedVideoAd.this, AdError.NETWORK_ERROR);
                }
            }
        });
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
