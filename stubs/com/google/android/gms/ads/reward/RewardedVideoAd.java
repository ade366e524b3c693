// Stand-in for AdMob (Google Mobile Ads SDK): a rewarded video that loads a plain test video ad
// through TestAdServer; shown, it opens, plays for SHOW_MS, grants one reward and closes. Not the
// real SDK.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.TestAdServer;

public final class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean network = TestAdServer.hasNetwork(context);
        TestAdServer.post(new Runnable() {
            @Override
            public void run() {
                if (network) {
                    loaded = true;
                    if (listener != null) listener.onRewardedVideoAdLoaded();
                } else if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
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
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        });
        TestAdServer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }
        }, TestAdServer.SHOW_MS);
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }
}
