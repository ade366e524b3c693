package com.welrolin.screenrecorder.ad;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one native ad of a placement, loaded ahead of the screen that shows it, and tells the
 * listening screens when it is ready. A screen that shows the ad detaches it, so the next load
 * makes a new one and no ad is handed to two screens.
 */
public abstract class ListenableAdLoader {
    private final List<AdListener2> listeners = new ArrayList<>();
    private NativeAd2 ad;

    protected abstract NativeAd2 createAdInstance(Context context);

    protected abstract String getAdType();

    public void addListener(AdListener2 listener) {
        // Null and duplicate listeners are ignored, so each listener hears a ready ad once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdListener2 listener) {
        listeners.remove(listener);
    }

    /** The ad that is loading or loaded, or null. */
    public Ad2 getAd() {
        return ad;
    }

    public boolean isSdkInitialized() {
        return AudienceNetworkAds.isInitialized(AdConfig.getInstance().getContext());
    }

    /** Starts a new ad when there is none, or the one held failed, expired or was closed. */
    public void preload() {
        // A loading ad, or a loaded one under its age limit, is kept; a failed one was already
        // nulled by onAdFailed.
        if (ad != null && (ad.isLoading() || (ad.isLoaded() && !ad.isExpired()))) {
            return;
        }
        if (ad != null) {
            // Closing the old ad frees its banner; the field is then replaced by a new instance.
            ad.close();
        }
        ad = createAdInstance(AdConfig.getInstance().getContext());
        Log.d("Ads", getAdType() + " load");
        ad.load();
    }

    /** Like preload, and an ad that is already loaded is handed to the listeners at once. */
    public void load() {
        if (ad != null && ad.isLoaded() && !ad.isExpired()) {
            // The held ad is not detached here; it stays until a screen that shows it calls
            // detachAd.
            notifyReady(ad);
            return;
        }
        preload();
    }

    /** The screen that shows the ad now owns it. */
    public void detachAd(Ad2 shown) {
        if (shown == ad) {
            ad = null;
        }
    }

    void onAdLoaded(NativeAd2 loaded) {
        // Callbacks from an ad that was replaced are ignored.
        if (loaded == ad) {
            notifyReady(loaded);
        }
    }

    void onAdFailed(NativeAd2 failed) {
        Log.d("Ads", getAdType() + " failed");
        if (failed == ad) {
            ad = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyReady(NativeAd2 ready) {
        // Iterates a copy, so a listener may add or remove listeners from inside onAdReady.
        for (AdListener2 listener : new ArrayList<>(listeners)) {
            listener.onAdReady(ready);
        }
    }
}
