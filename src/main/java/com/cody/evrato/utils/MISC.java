package com.cody.evrato.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Settings of the start-up: ad score, launch count, install time and the ad platforms to start. */
public class MISC {
    /**
     * Set when the ad score offer is accepted. It holds until adScoreExpire, a currentTimeMillis
     * time.
     */
    public static int adScore;
    public static long adScoreExpire;
    public static boolean adScoreEnabled;
    public static boolean adScoreOnFirstLaunch;
    public static JSONObject adScoreConfig = new JSONObject();
    public static String channel = "";
    public static int launchTimes;
    public static long installTime;
    public static long timeOffset;
    /** Platform name to its config ("ids", "newCustomerIds", "activity"/"class", "content", "link"), in config order. */
    public static Map<String, JSONObject> adPlatforms = new LinkedHashMap<>();
    /** Class names of the ads shown on the app's foreground and background changes. */
    public static List<String> lifecycleAds = new ArrayList<>();

    /** The application's meta-data value under the name, or the default when it has none. */
    public static String getMetaData(Context context, String name, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A name mapped to null counts as missing. Other values, numbers included, come back
            // in their string form.
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
