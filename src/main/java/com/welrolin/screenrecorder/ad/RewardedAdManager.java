/*
 * Keeps at most one live RewardedAdController and reuses it across callers while it is neither
 * destroyed nor expired. Otherwise it builds and starts loading a new one. Controllers clear
 * themselves out through release when they destroy.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;

import androidx.annotation.NonNull;

public class RewardedAdManager {
    private RewardedAdManager() {

    }

    private static RewardedAdManager instance;

    public static RewardedAdManager getInstance() {
        if(instance == null) {
            instance = new RewardedAdManager();
        }
        return instance;
    }

    private RewardedAdController current;

    @NonNull
    public RewardedAdController obtain(Context context, RewardedAdController.Listener listener) {
        // A reused controller may still be loading; swapping in the new listener means the earlier
        // caller gets no further callbacks.
        if(current != null && !current.isDestroyed()) {
            if(!current.isExpired()) {
                current.setListener(listener);
                return current;
            }
            // Destroying an expired controller also calls release, which nulls current before it
            // is replaced below.
            current.destroy(context);
        }
        current = new RewardedAdController();
        current.setListener(listener);
        current.load(context);
        return current;
    }

    void release(RewardedAdController controller) {
        // Only clears when the controller is still the current one, so an old controller being
        // destroyed late cannot remove a newer one.
        if(current == controller) {
            current = null;
        }
    }
}
