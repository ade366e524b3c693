// Stand-in for MoPub (MoPub SDK): activity lifecycle hooks; the stand-in keeps the application
// context for its rewarded videos. Not the real SDK.
package com.mopub.common;

import android.app.Activity;

public final class MoPub {
    private MoPub() {
    }

    public static void onCreate(Activity activity) {
        TestAds.setContext(activity);
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        TestAds.setContext(activity);
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
