package com.cody.evrato.utils;

/** Screen sizes that the ads are loaded for, set at start-up. */
public class ThreadLoadAds {
    /**
     * The short and long screen sides, in pixels and in dp.
     */
    public static int screenShortPx;
    public static int screenLongPx;
    public static float screenShortDp;
    public static float screenLongDp;
}
