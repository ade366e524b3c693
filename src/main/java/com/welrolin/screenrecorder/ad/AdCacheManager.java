package com.welrolin.screenrecorder.ad;

import android.content.Context;

import java.io.File;

/**
 * Where the ad images of the house ads come from (the app's server) and where they are kept on
 * the device.
 */
public class AdCacheManager {
    private static String origin;
    private static File cacheDir;

    /**
     * The images are kept in an "ads" folder under the given path.
     */
    public static void init(Context context, String serverOrigin, String cacheDirPath) {
        origin = serverOrigin;
        cacheDir = new File(cacheDirPath, "ads");
        // Missing parent folders are created along with it.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
