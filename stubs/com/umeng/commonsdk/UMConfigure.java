// Stand-in for the Umeng analytics SDK's UMConfigure (com.umeng.commonsdk), which no registry serves:
// it only keeps the configuration the app hands it; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static boolean initialized;

    /**
     * Unlike Umeng's, pushSecret is dropped.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        initialized = true;
    }
}
