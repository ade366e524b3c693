package com.welrolin.screenrecorder.ad;

/**
 * Ad unit ids shared by the ad loaders.
 */
public class AdConstants {
    /** AdMob unit of the rewarded video. */
    public static final String defaultPlacementId = "ca-app-pub-0000000000000000/0000000001";
}
