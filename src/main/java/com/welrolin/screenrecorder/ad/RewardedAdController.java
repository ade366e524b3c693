/*
 * Loads one rewarded video, trying AdMob first and falling back to Facebook if AdMob fails or
 * throws. Both networks' callbacks are translated into one Listener interface. A controller is
 * single-use: closing the ad or a final load failure calls destroy, which releases both SDK
 * objects, detaches the listener and unregisters from RewardedAdManager. After that, no further
 * loads happen.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdController {
    private com.facebook.ads.RewardedVideoAd facebookAd;
    private RewardedVideoAd admobAd;
    /**
     * Once true, both load paths return immediately, so a destroyed controller cannot be reused.
     */
    private boolean destroyed;
    /**
     * Stays 0 until a network reports a load, so an unloaded controller never counts as expired.
     */
    private long loadTime;

    /**
     * onFailed fires only after both networks have been tried, or after the Facebook load itself
     * throws.
     */
    public interface Listener {
        void onLoaded();
        void onFailed(int errorCode);
        void onRewarded2();
        void onOpened();
        void onClosed();
    }

    private Listener listener;

    RewardedAdController() {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void removeListener(Listener listener) {
        if(listener == this.listener) {
            this.listener = null;
        }
    }

    public void load(final Context context) {
        loadAdmob(context);
    }

    /**
     * AdMob is checked first, but normally only one of the two ad objects exists, because the
     * AdMob one is released before falling back.
     */
    public void show() {
        if(admobAd != null && admobAd.isLoaded()) {
            admobAd.show();
        } else if(facebookAd != null && facebookAd.isAdLoaded() ) {
            facebookAd.show();
        }
    }

    /**
     * The listener is cleared before the SDK objects are released, so no callbacks reach it after
     * destroy. The manager must also drop this instance so the next obtain builds a new one.
     */
    void destroy(Context context) {
        destroyed = true;
        listener = null;
        releaseAdmob(context);
        releaseFacebook();
        RewardedAdManager.getInstance().release(this);
    }

    public boolean isLoaded() {
        return (admobAd != null && admobAd.isLoaded()) || (facebookAd != null && facebookAd.isAdLoaded());
    }

    public boolean isExpired() {
        // The limit is 30 × 60 × 1000 = 1,800,000 ms. An ad loaded 31 minutes ago is expired, and
        // one loaded 29 minutes ago is not.
        return loadTime > 0L && System.currentTimeMillis() - loadTime > 30 * 60 * 1000L;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private void onLoaded() {
        loadTime = System.currentTimeMillis();
        if(listener != null) listener.onLoaded();
    }

    /**
     * The listener is told before destroy, because destroy nulls it.
     */
    private void notifyFailed(Context context, int error) {
        if(listener != null) listener.onFailed(error);
        destroy(context);
    }

    // Tries AdMob first; falls back to Facebook when AdMob fails.
    private void loadAdmob(final Context context) {
        // A null context or a destroyed controller ends the chain silently, with no listener
        // callback.
        if(context == null || destroyed) return;
        try {
            admobAd = MobileAds.getRewardedVideoAdInstance(context);
            admobAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    onLoaded();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if(listener != null) listener.onOpened();
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Notify first, since destroy clears the listener.
                    if(listener != null) listener.onClosed();
                    destroy(context);
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    if(listener != null) listener.onRewarded2();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // The failed AdMob instance is dropped before Facebook loads, so show and
                    // isLoaded can only pick up the Facebook ad.
                    releaseAdmob(context);
                    loadFacebook(context);
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });
            admobAd.loadAd(AdConstants.defaultPlacementId, new AdRequest.Builder().build());
        } catch (Exception e) {
            // A synchronous throw is handled like a load failure and also falls back.
            e.printStackTrace();
            loadFacebook(context);
        }
    }

    private void loadFacebook(final Context context) {
        if(context == null || destroyed) return;
        try {
            facebookAd = new com.facebook.ads.RewardedVideoAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
            facebookAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // -1024 marks an error callback that carried no AdError object.
                    notifyFailed(context, adError != null ? adError.getErrorCode() : -1024);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    onLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Facebook has no separate open callback, so the impression is reported as
                    // onOpened.
                    if(listener != null) listener.onOpened();
                }

                @Override
                public void onRewardedVideoClosed() {
                    if(listener != null) listener.onClosed();
                    destroy(context);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Completion of the video counts as the reward on this network.
                    if(listener != null) listener.onRewarded2();
                }
            });
            facebookAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            // -1 distinguishes an exception thrown while starting the Facebook load from an SDK
            // error code.
            notifyFailed(context, -1);
        }
    }

    private void releaseAdmob(Context context) {
        if(admobAd != null) {
            // Detaching the listener first stops callbacks arriving during or after the destroy.
            admobAd.setRewardedVideoAdListener(null);
            admobAd.destroy(context);
            admobAd = null;
        }
    }

    private void releaseFacebook() {
        if(facebookAd != null) {
            facebookAd.setAdListener(null);
            facebookAd.destroy();
            facebookAd = null;
        }
    }

    /**
     * Only the AdMob ad takes lifecycle calls; the Facebook ad is left alone here.
     */
    public void resume(Context context) {
        if(admobAd != null) admobAd.resume(context);
    }

    public void pause(Context context) {
        if(admobAd != null) admobAd.pause(context);
    }
}
