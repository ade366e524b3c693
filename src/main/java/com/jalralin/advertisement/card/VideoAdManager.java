/*
 * Wraps the MoPub rewarded-video API for one ad unit, chosen by the ad-test-mode preference. The
 * shared instance checks, loads and shows rewarded videos. Its lifecycle observer is added only to
 * BaseMvpActivity screens and forwards their lifecycle events to MoPub. A successful show sets
 * pendingShow, so the next resume of an observed FragmentActivity starts loading another ad.
 */
package com.jalralin.advertisement.card;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.jalralin.instashot.BaseMvpActivity;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.AppContext;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

public class VideoAdManager {

    private final String TAG = "VideoAdManager";
    private static VideoAdManager instance;
    /**
     * Set by showRewardedAd and cleared on the next onResume of an observed FragmentActivity; a
     * single flag shared by every observed activity.
     */
    private boolean pendingShow = false;
    /**
     * One observer instance serves every registered activity.
     */
    private DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            logLifecycle("onCreate");
            if (owner instanceof Activity) {
                MoPub.onCreate((Activity) owner);
            }
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            logLifecycle("onStart");
            if (owner instanceof Activity) {
                MoPub.onStart((Activity) owner);
            }
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            logLifecycle("onResume");
            // Only FragmentActivity owners reach the reload and MoPub.onResume; other owners get
            // neither.
            if (owner instanceof FragmentActivity) {
                if (pendingShow) {
                    pendingShow = false;
                    loadRewardedAd((FragmentActivity) owner);
                }
                MoPub.onResume((Activity) owner);
            }

        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            logLifecycle("onPause");
            if (owner instanceof Activity) {
                MoPub.onPause((Activity) owner);
            }
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            logLifecycle("onStop");
            if (owner instanceof Activity) {
                MoPub.onStop((Activity) owner);
            }
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            logLifecycle("onDestroy");
            if (owner instanceof Activity) {
                Activity activity = (Activity) owner;
                MoPub.onDestroy(activity);
                // The rewarded manager's activity is cleared only when the activity is finishing;
                // a destroy where isFinishing is false leaves it in place.
                if (activity.isFinishing()) {
                    MoPubRewardedVideoManager.updateActivity(null);
                    logLifecycle("updateActivity null");
                }
            }
        }
    };

    public VideoAdManager() {
    }

    public static VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    private boolean isMvpActivity(Activity activity) {
        return activity instanceof BaseMvpActivity;
    }

    /**
     * Recomputed on each call, so changing the test-mode preference switches the unit used for
     * later checks, loads and shows.
     */
    private String getAdUnitId() {
        return AppPreferences.isAdTestMode(AppContext.getInstance())
                ? "REWARDED_AD_UNIT_ID_PLACEHOLDER_1" : "REWARDED_AD_UNIT_ID_PLACEHOLDER_2";
    }

    void setRewardedListener(MoPubRewardedVideoListener listener) {
        // RewardedAdController passes itself here when it is constructed.
        MoPubRewardedVideos.setRewardedVideoListener(listener);
    }

    void loadRewardedAd(FragmentActivity activity) {
        // A null activity skips loading; otherwise only the unit id is used, and any Throwable
        // from the SDK call is printed and swallowed.
        if (activity == null) {
            return;
        }

        String adUnitId = getAdUnitId();
        try {
            MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Activities that are not BaseMvpActivity are ignored, here and in unregisterLifecycle.
     */
    public void registerLifecycle(FragmentActivity activity) {
        if (isMvpActivity(activity)) {
            activity.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public void unregisterLifecycle(FragmentActivity activity) {
        if (isMvpActivity(activity)) {
            activity.getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    /**
     * Shows only when hasRewardedAd reports an ad for the current unit. It returns whether a show
     * was requested and marks a reload for the next resume.
     */
    public boolean showRewardedAd() {
        if (hasRewardedAd()) {
            pendingShow = true;
            MoPubRewardedVideos.showRewardedVideo(getAdUnitId());
            return true;
        }
        return false;
    }

    public boolean hasRewardedAd() {
        return MoPubRewardedVideos.hasRewardedVideo(getAdUnitId());
    }

    private void logLifecycle(String method) {}
}
