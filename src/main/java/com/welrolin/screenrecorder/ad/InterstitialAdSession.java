/*
 * Keeps one current InterstitialAdLoader for the whole app so callers share a preloaded
 * interstitial. obtain reuses that loader while it is live and unexpired, and a loader removes
 * itself through clearCurrent when it is destroyed.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;

import androidx.annotation.NonNull;

public class InterstitialAdSession {

    private InterstitialAdLoader current;
    private static InterstitialAdSession instance;

    public static InterstitialAdSession getInstance() {
        if (instance == null)
            instance = new InterstitialAdSession();
        return instance;
    }

    @NonNull
    public InterstitialAdLoader obtain(Context context, InterstitialAdLoader.InterstitialListener listener) {
        if (current != null && !current.isDestroyed()) {
            if (!current.isExpired()) {
                // Reuse replaces the listener, so the previous caller stops getting callbacks.
                current.setListener(listener);
                return current;
            } else {
                current.destroy();
            }
        }
        // Destroying an expired loader has already cleared current through clearCurrent; the new
        // loader starts loading at once.
        current = new InterstitialAdLoader();
        current.setListener(listener);
        current.load(context);
        return current;
    }

    public boolean showIfReady() {
        if (current != null) {
            if (current.isExpired()) {
                // An expired ad is dropped and false is returned, so the next obtain starts a
                // fresh load.
                current.destroy();
            } else if (current.isReady()) {
                current.show();
                return true;
            }
        }
        return false;
    }

    void clearCurrent(InterstitialAdLoader csp) {
        if (current == csp) {
            current = null;
        }
    }
}
