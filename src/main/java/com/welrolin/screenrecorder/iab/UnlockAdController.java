/*
 * Unlocks a feature in exchange for watching an ad, trying a chain of sources. It starts with a
 * rewarded video, then a MoPub interstitial, then a ready splash or full-screen ad, and ends with
 * a lucky unlock or a failure dialog offering retry. The host drives it: onFocusChanged(true)
 * starts an attempt, onHostPause and onHostResume forward to the rewarded ad, and destroy detaches
 * everything. The waitingForAd flag links the paths; whichever path clears it first acts, and
 * later callbacks find it false. A 30-second timeout on the app handler forces the fallback when
 * no ad arrives.
 */
package com.welrolin.screenrecorder.iab;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.cc.promote.utils.PromoteUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.welrolin.screenrecorder.ad.DummyActivity;
import com.welrolin.screenrecorder.ad.FullScreenAdLoader;
import com.welrolin.screenrecorder.ad.InterstitialAdSession;
import com.welrolin.screenrecorder.ad.RewardedAdController;
import com.welrolin.screenrecorder.ad.RewardedAdManager;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.lang.ref.WeakReference;

import unnamed.Analytics;

public class UnlockAdController implements RewardedAdController.Listener {

    public interface UnlockListener {
        void onUnlockSuccess();
    }

    public interface DismissListener {
        void onDismissed();
    }

    private Activity activity;
    private RewardedAdController adHandler;
    private MoPubInterstitial interstitial;
    private UnlockListener unlockListener;
    /**
     * Set when the rewarded video opens and cleared on reward, so onClosed can tell an early exit
     * from a finished view.
     */
    private boolean videoAdOpened;
    /**
     * True while the loading dialog waits for an ad; the show and fallback paths check and clear
     * it so only the first of them acts.
     */
    private boolean waitingForAd;
    /**
     * Set once the current rewarded ad has opened or failed, marking it spent so the next
     * loadAndShowAd obtains a fresh one.
     */
    private boolean adReady;
    private Dialog loadingDialog;
    /**
     * Pending fallback on the app handler, kept so cancel, load and destroy can remove it.
     */
    private Runnable timeoutTask;
    /**
     * Analytics event category and placement key for the dialogs; it stays empty until
     * setPlacement is called.
     */
    private String placement = "";
    private final int unlockType;
    private DismissListener dismissListener;

    public UnlockAdController(Activity activity, UnlockListener unlockListener, int unlockType) {
        this.unlockType = unlockType;
        this.activity = activity;
        this.unlockListener = unlockListener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Lifecycle is forwarded only once a rewarded ad has been obtained and while the controller
     * still holds an activity.
     */
    public void onHostPause() {
        if (null == adHandler || activity == null) {
            return;
        }

        adHandler.pause(activity);
    }

    public void onHostResume() {
        if (null == adHandler || activity == null) {
            return;
        }

        adHandler.resume(activity);
    }

    /**
     * Clearing activity makes later focus, retry and fallback calls return early.
     */
    public void destroy() {
        if (adHandler != null) {
            adHandler.removeListener(this);
        }

        if (null != timeoutTask) {
            ScreenRecorderApp.getInstance().removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        activity = null;
    }

    public void onFocusChanged(boolean hasFocus) {
        if (null == activity || activity.isFinishing()) {
            return;
        }

        // Every gain of window focus starts a new attempt to show an ad.
        if (hasFocus) {
            loadAndShowAd();
        }
    }

    /**
     * Shows a loaded, unexpired rewarded ad at once. Otherwise it opens the loading dialog,
     * obtains an ad if needed, and arms the timeout.
     */
    private void loadAndShowAd() {
        if (adHandler != null && adHandler.isLoaded()
                && !adHandler.isExpired()) {
            adHandler.setListener(this);
            adHandler.show();
        } else {
            // Replace a loading dialog that is still open, so repeated attempts don't stack
            // dialogs.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog = UnlockDialogs.showLoadingDialog(placement, activity, this::onLoadingCancelled);
            waitingForAd = true;
            // Keep a still-pending ad, but obtain a new one when none exists or the last one is
            // spent.
            if (adHandler == null || adReady) {
                adReady = false;
                adHandler = RewardedAdManager.getInstance().obtain(ScreenRecorderApp.getAppContext(), this);
                if (adHandler.isLoaded()) {
                    adHandler.show();
                    return;
                }
            }

            // Fall back to other unlock paths if the rewarded ad does not arrive within 30 seconds
            if (timeoutTask == null) {
                // One runnable is reused so removeCallbacks can find it; removing it cancels every
                // queued copy.
                timeoutTask = this::fallbackUnlock;
            }
            ScreenRecorderApp.getInstance().postDelayed(timeoutTask, 30000);
        }
    }

    /**
     * Cancelling the loading dialog stops the wait, so late ad callbacks and the timeout no longer
     * show anything.
     */
    private void onLoadingCancelled(DialogInterface dialogInterface) {
        waitingForAd = false;
        ScreenRecorderApp.getInstance().removeCallbacks(timeoutTask);
        timeoutTask = null;
    }

    @Override
    public void onLoaded() {
        if (waitingForAd) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            waitingForAd = false;
            ScreenRecorderApp.getInstance().removeCallbacks(timeoutTask);
            timeoutTask = null;
            adHandler.setListener(this);
            adHandler.show();
        }
    }

    @Override
    public void onFailed(int error) {
        adReady = true;
        showInterstitialAd();
    }

    @Override
    public void onRewarded2() {
        Analytics.trackEvent(placement, "Reward");
        videoAdOpened = false;
        unlockListener.onUnlockSuccess();
    }

    @Override
    public void onOpened() {
        Analytics.trackEvent(placement, "VideoAdOpen");
        adReady = true;
        videoAdOpened = true;
    }

    @Override
    public void onClosed() {
        if (videoAdOpened) {
            Analytics.trackEvent(placement, "Exit");
            UnlockDialogs.showAdExitFailed(activity, createRetryListener(), placement, unlockType);
        }
    }

    /**
     * Reuses a ready interstitial or discards a stale one, then loads a new one on
     * DummyActivity.instance. Its load or failure continues in showLoadedInterstitial or
     * fallbackUnlock.
     */
    private void showInterstitialAd() {
        if (!waitingForAd) {
            return;
        }
        if (null != interstitial) {
            if (interstitial.isReady()) {
                showLoadedInterstitial();
                return;
            } else {
                interstitial.destroy();
                interstitial = null;
            }
        }

        // Without that activity no interstitial can be created, so go straight to the last
        // sources.
        if (DummyActivity.instance == null) {
            fallbackUnlock();
            return;
        }
        interstitial = new MoPubInterstitial(DummyActivity.instance, "YOUR_MOPUB_AD_UNIT_ID");
        // The weak listener stops the interstitial from keeping this controller alive through its
        // listener.
        interstitial.setInterstitialAdListener(new WeakInterstitialListener(this));
        interstitial.load();
    }

    /**
     * Tries the last sources in order: a ready splash session, then a ready full-screen ad. After
     * that come the lucky dialog, which still unlocks, or the load-failed dialog with retry.
     */
    private void fallbackUnlock() {
        if (null == activity || activity.isFinishing()) {
            return;
        }

        // Both the timeout and an interstitial failure can reach here; the flag makes only the
        // first one proceed.
        if (!waitingForAd) {
            return;
        }

        waitingForAd = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (null != timeoutTask) {
            ScreenRecorderApp.getInstance().removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        if (InterstitialAdSession.getInstance().showIfReady()) {
            Analytics.trackEvent(placement, "ShowSplash");
            unlockListener.onUnlockSuccess();
        } else if (FullScreenAdLoader.releaseExpiredAd().isAdReady()) {
            FullScreenAdLoader.releaseExpiredAd().showIfReady();
            Analytics.trackEvent(placement, "ShowFullAd");
            unlockListener.onUnlockSuccess();
        } else {
            // In lucky mode the feature unlocks even though no ad played.
            if (PromoteUtils.isLuckyEnabled(ScreenRecorderApp.getAppContext())) {
                Analytics.trackEvent(placement, "LoadFailed/Lucky");
                UnlockDialogs.showLuckyUnlockDialog(activity, dismissListener);
                unlockListener.onUnlockSuccess();
            } else {
                Analytics.trackEvent(placement, "LoadFailed");
                UnlockDialogs.showAdLoadFailed(activity, createRetryListener(), placement, unlockType);
            }
        }
    }

    private View.OnClickListener createRetryListener() {
        return this::onRetryClicked;
    }

    /**
     * Retry re-enters loadAndShowAd unless the activity is gone or finishing.
     */
    private void onRetryClicked(View ignore) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        loadAndShowAd();
    }

    /**
     * The unlock is granted as soon as the interstitial is shown, without waiting for it to be
     * dismissed.
     */
    private void showLoadedInterstitial() {
        if (waitingForAd && interstitial != null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            waitingForAd = false;
            ScreenRecorderApp.getInstance().removeCallbacks(timeoutTask);
            timeoutTask = null;
            interstitial.show();
            onFullScreenRewarded();
        }
    }

    private void onFullScreenRewarded() {
        Analytics.trackEvent(placement, "RewardByFullScreen");
        unlockListener.onUnlockSuccess();
    }

    /**
     * Runs on interstitial dismissal, so the next attempt loads a fresh interstitial.
     */
    private void destroyInterstitial() {
        if (null != interstitial) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    /**
     * Forwards interstitial events through a weak reference and drops them once the controller has
     * been collected.
     */
    private static class WeakInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
        private WeakReference<UnlockAdController> ref;

        private WeakInterstitialListener(UnlockAdController handler) {
            this.ref = new WeakReference<>(handler);
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            UnlockAdController handler = ref.get();
            if (handler == null) {
                return;
            }
            handler.showLoadedInterstitial();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            UnlockAdController handler = ref.get();
            if (handler == null) {
                return;
            }
            handler.fallbackUnlock();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            UnlockAdController handler = ref.get();
            if (handler == null) {
                return;
            }
            handler.destroyInterstitial();
        }
    }
}
