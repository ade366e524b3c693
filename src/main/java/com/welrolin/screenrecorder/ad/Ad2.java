package com.welrolin.screenrecorder.ad;

/**
 * An ad that a ListenableAdLoader loads and hands to the screens that listen to it.
 */
public abstract class Ad2 {
    public abstract boolean isLoaded();

    /**
     * A loader drops an expired ad and loads a new one in its place.
     */
    public abstract boolean isExpired();

    /** Releases the ad; it is not shown again. */
    public abstract void close();
}
