package com.welrolin.screenrecorder.ad;

/**
 * Told by a ListenableAdLoader when one of its ads has loaded and is ready to show.
 */
public abstract class AdListener2<T extends Ad2> {
    /** A loaded ad is ready; by default it is passed on as the loader's changed ad. */
    public void onAdReady(T ad) {
        // A subclass that overrides only onAdChanged still hears every ready ad through this
        // default.
        onAdChanged(ad);
    }

    /** The loader's current ad is now this one. */
    public void onAdChanged(T ad) {
    }
}
