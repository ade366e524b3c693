package com.welrolin.screenrecorder.ad;

import android.content.Context;

/**
 * Timing settings of the app's own ads: how long the splash waits for its ad, and the least gap
 * between two splash ads and between two full-screen ads after playback.
 */
public class AdConfig {

    private static AdConfig instance;

    private Context context;
    /**
     * 5000 ms is 5 seconds.
     */
    private long splashTime = 5000L;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, 30 minutes.
     */
    private long splashAdSpace = 30 * 60 * 1000L;
    /**
     * 3 * 60 * 1000 = 180,000 ms, 3 minutes.
     */
    private long afterPlayFullAdSpace = 3 * 60 * 1000L;

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so this long-lived singleton
        // holds no activity.
        this.context = context.getApplicationContext();
    }

    /** The application context given to init; ads load with it. */
    public Context getContext() {
        return context;
    }

    /** How long the splash screen waits for its ad, in ms. */
    public long getSplashTime() {
        return splashTime;
    }

    /** The least time between two splash ads, in ms. */
    public long getSplashAdSpace() {
        return splashAdSpace;
    }

    /** The least time between two full-screen ads after a video is played, in ms. */
    public long getAfterPlayFullAdSpace() {
        return afterPlayFullAdSpace;
    }
}
