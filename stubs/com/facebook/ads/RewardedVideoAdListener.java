// Stand-in for Audience Network (Facebook Audience Network SDK): rewarded video events. Not the real SDK.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
