// Stand-in for MoPub (MoPub SDK): rewarded videos by ad unit. A load gets a plain test video when
// there is a network; shown, it starts, plays for TestAds.SHOW_MS, completes with one reward and
// closes. Not the real SDK.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;
import com.mopub.common.TestAds;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = new HashSet<>();

    private MoPubRewardedVideos() {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final boolean network = TestAds.hasNetwork(null);
        TestAds.post(new Runnable() {
            @Override
            public void run() {
                if (network) {
                    loaded.add(adUnitId);
                    if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
                } else if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_CONNECTION);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            return;
        }
        TestAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRewardedVideoStarted(adUnitId);
            }
        });
        TestAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // Every shown video completes after TestAds.SHOW_MS with one fixed reward,
                // "reward" and 1, unlike the SDK, whose reward comes from the ad unit's setup.
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("reward", 1));
                listener.onRewardedVideoClosed(adUnitId);
            }
        }, TestAds.SHOW_MS);
    }
}
