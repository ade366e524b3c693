// Stand-in for AdMob (Google Mobile Ads SDK): the reward a watched video grants. Not the real SDK.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
