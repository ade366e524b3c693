package com.welrolin.screenrecorder.ad;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.welrolin.screenrecorder.utils.PrefsUtils;

/**
 * Keeps one full-screen (interstitial) ad loaded ahead of the moment it is shown, such as the end
 * of a played video or a failed rewarded unlock. A loaded ad is thrown away after 30 minutes.
 */
public class FullScreenAdLoader {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long EXPIRE_MS = 30 * 60 * 1000L;
    private static FullScreenAdLoader instance;

    private MoPubInterstitial interstitial;
    private long loadTime;

    public static FullScreenAdLoader getInstance() {
        if (instance == null) {
            instance = new FullScreenAdLoader();
        }
        return instance;
    }

    /** The loader, after it has dropped an ad that expired unshown. */
    public static FullScreenAdLoader releaseExpiredAd() {
        FullScreenAdLoader loader = getInstance();
        // loadTime is above 0 only once an ad has loaded, so an ad still loading is never dropped
        // as expired.
        if (loader.interstitial != null && loader.loadTime > 0
                && System.currentTimeMillis() - loader.loadTime > EXPIRE_MS) {
            loader.release();
        }
        return loader;
    }

    /** Starts a load unless an ad is already loading or loaded, or the user is Pro. */
    public void load() {
        // A non-null interstitial covers both loading and loaded, so a second call starts no
        // parallel load.
        if (interstitial != null || isPro()) {
            return;
        }
        // Stays 0 until onInterstitialLoaded, which keeps the expiry check off during the load.
        loadTime = 0;
        interstitial = new MoPubInterstitial(AdConfig.getInstance().getContext(), "YOUR_MOPUB_FULLSCREEN_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial ad) {
                loadTime = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
                // Releasing after a failure lets the next load() start a fresh ad.
                release();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial ad) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial ad) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial ad) {
                // A dismissed ad is released, so each ad is shown at most once and the next load()
                // makes a new one.
                release();
            }
        });
        interstitial.load();
    }

    /** A Pro user is shown no full-screen ad, even one loaded before the purchase. */
    public boolean isAdReady() {
        return interstitial != null && interstitial.isReady() && !isPro();
    }

    private static boolean isPro() {
        // Read from preferences on every call, so a purchase counts at once.
        return PrefsUtils.getBoolean2("kmgJSgyY", false);
    }

    /** Shows the loaded ad; false when none is ready. */
    public boolean showIfReady() {
        // show() runs only when isAdReady is true.
        return isAdReady() && interstitial.show();
    }

    private void release() {
        if (interstitial != null) {
            // The listener is cleared before destroy, so a released ad sends no more callbacks to
            // this loader.
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
            interstitial = null;
        }
        loadTime = 0;
    }
}
