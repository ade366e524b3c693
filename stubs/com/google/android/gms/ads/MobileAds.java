// Stand-in for AdMob (Google Mobile Ads SDK): hands out the rewarded video ad. Not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new instance on each call; the SDK returns a singleton.
        return new RewardedVideoAd(context);
    }
}
