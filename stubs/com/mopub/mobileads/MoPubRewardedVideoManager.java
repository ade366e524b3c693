// Stand-in for MoPub (MoPub SDK): keeps the activity rewarded videos play over. Not the real SDK.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.TestAds;

public final class MoPubRewardedVideoManager {
    private MoPubRewardedVideoManager() {
    }

    public static void updateActivity(Activity activity) {
        TestAds.setContext(activity);
    }
}
