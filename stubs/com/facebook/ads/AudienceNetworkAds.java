// Stand-in for Audience Network (Facebook Audience Network SDK): SDK start-up. Not the real SDK.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // Only sets a flag; the SDK's start-up work is skipped.
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
