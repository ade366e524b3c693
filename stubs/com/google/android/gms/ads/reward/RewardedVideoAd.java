// Stand-in for AdMob (Google Mobile Ads SDK): a rewarded video that loads a plain test video ad
// (TestAd); shown, it opens, plays for TestAdServer.SHOW_MS, grants one reward and closes. Not the
// real SDK.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.TestAd;

public final class RewardedVideoAd extends TestAd {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
        super(context);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad unit id and request are ignored, unlike the SDK, which loads for that unit.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        requestTestAd();
    }

    @Override
    protected void onTestAdLoaded() {
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onTestAdFailed(int errorCode) {
        if (listener != null) listener.onRewardedVideoAdFailedToLoad(errorCode);
    }

    @Override
    protected void onTestAdOpened() {
        if (listener == null) return;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
    }

    @Override
    protected void onTestAdClosed() {
        if (listener == null) return;
        listener.onRewardedVideoCompleted();
        // The reward is fixed here, unlike the SDK's, which comes from the ad unit's settings.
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

    public void destroy(Context context) {
        listener = null;
        forget();
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }
}
