/*
 * Shows a rewarded video before running a caller's action, with a timed interstitial fallback.
 * showRewardedAd stores the listener and action, then shows a ready ad or starts a load with a
 * 10-second timeout. This singleton registers itself as the MoPub rewarded listener on creation,
 * and its callbacks steer shared state. A non-null timeoutTask means the wait is still open, and
 * interstitialTask holds the fallback. Completion or a playback error runs the action; a load
 * failure or timeout shows an interstitial if one is ready, then runs the action.
 */
package com.jalralin.advertisement.card;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.welrolin.screenrecorder.ad.FullScreenAdLoader;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 视频广告控制器
 */
public class RewardedAdController implements MoPubRewardedVideoListener {
    private static RewardedAdController instance;
    /**
     * 10 seconds, i.e. 10,000 ms.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);

    private RewardedAdListener rewardListener;
    /**
     * The caller's action; it is cleared after running, so it runs at most once per request.
     */
    private Runnable pendingAction;
    private Runnable timeoutTask;
    private Runnable interstitialTask;

    private RewardedAdController() {
        VideoAdManager.getInstance().setRewardedListener(this);
    }

    public static RewardedAdController getInstance() {
        if (instance == null) {
            instance = new RewardedAdController();
        }
        return instance;
    }

    public void unregisterListener(RewardedAdListener listener) {
        // Only the listener currently held is cleared; passing any other listener does nothing.
        if (listener == rewardListener) {
            rewardListener = null;
            Logger.info("MoPubRewarded", "unRegister OnRewardedListener");
        }
    }

    public void showRewardedAd(FragmentActivity activity, RewardedAdListener listener, Runnable action) {
        pendingAction = action;
        rewardListener = listener;
        // A ready ad is shown immediately, and no timeout is armed in that case.
        if (VideoAdManager.getInstance().hasRewardedAd()) {
            Logger.info("MoPubRewarded", "Have video ads to play video ads directly");
            VideoAdManager.getInstance().showRewardedAd();
        } else {
            if (rewardListener != null) {
                // 如果超时10秒还没有加载视频成功，则直接执行后续逻辑
                rewardListener.onAdRequested();
            }

            // A previous timeout is removed before it is replaced, so only the latest request can
            // time out.
            if (timeoutTask != null) {
                HandlerUtils.removeCallback(timeoutTask);
            }
            timeoutTask = new TimeoutTask();
            interstitialTask = new InterstitialFallback();

            VideoAdManager.getInstance().loadRewardedAd(activity);
            // An interstitial is loaded alongside the rewarded ad so the fallback has one to show
            // if the rewarded ad does not arrive.
            FullScreenAdLoader.releaseExpiredAd().load();
            HandlerUtils.postDelayed(timeoutTask, TIMEOUT_MS);
        }
    }

    /**
     * Does nothing unless a timeout is armed. Clearing both tasks makes a later load success
     * return early and a later load failure run no fallback; pendingAction is left as it is.
     */
    public void cancelTimeout() {
        if (timeoutTask != null) {
            HandlerUtils.removeCallback(timeoutTask);
            timeoutTask = null;
            interstitialTask = null;
            if (rewardListener != null) {
                rewardListener.onAdCancelled();
            }
            Logger.info("MoPubRewarded", "cancel timeout runnable");
        }
    }

    /**
     * Runs the interstitial fallback at most once, then disarms the timeout; it is reached on load
     * failure and on timeout.
     */
    private void runFallbackAction() {
        if (interstitialTask != null) {
            // 播放插屏
            interstitialTask.run();
            interstitialTask = null;
        }

        // 取消超时线程
        if (timeoutTask != null) {
            HandlerUtils.removeCallback(timeoutTask);
            timeoutTask = null;
        }
    }

    private void runPendingAction() {
        // onAdFinished is sent on every call, while the action runs only the first time.
        if (rewardListener != null) {
            rewardListener.onAdFinished();
        }
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
            Logger.info("MoPubRewarded", "execute PendingRunnable");
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        Logger.info("MoPubRewarded", "onRewardedVideoLoadSuccess");

        // 超时逻辑
        if (timeoutTask == null) {
            Logger.info("MoPubRewarded", "Timeout 10 seconds, no video ads will be played");
            return;
        }

        // With no listener, or if the show is refused, the timeout stays armed and the fallback
        // path still fires after 10 s.
        if (rewardListener != null && VideoAdManager.getInstance().showRewardedAd()) {
            HandlerUtils.removeCallback(timeoutTask);
            timeoutTask = null;
            rewardListener.onAdPlaybackEnded(); // 加载完成并执行展示视频广告
        }

        Logger.info("MoPubRewarded", "Try to play video ads within 10 seconds");
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        Logger.info("MoPubRewarded", "onRewardedVideoLoadFailure");

        // 取消超时线程
        runFallbackAction();
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        Logger.info("MoPubRewarded", "onRewardedVideoStarted");

        if (rewardListener != null) {
            rewardListener.onAdPlaybackEnded();
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        Logger.info("MoPubRewarded", "onRewardedVideoPlaybackError");

        // 执行后续逻辑
        runPendingAction();
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        Logger.info("MoPubRewarded", "onRewardedVideoClicked");
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        Logger.info("MoPubRewarded", "onRewardedVideoClosed");

        if (rewardListener != null) {
            rewardListener.onAdPlaybackEnded();
        }
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        Logger.info("MoPubRewarded", "onRewardedVideoCompleted");

        runPendingAction();
    }

    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            runFallbackAction();
            timeoutTask = null;
        }
    }

    private class InterstitialFallback implements Runnable {
        @Override
        public void run() {
            // With no listener, for example after unregisterListener, neither the interstitial nor
            // the pending action runs.
            if (rewardListener != null) {
                if (FullScreenAdLoader.releaseExpiredAd().showIfReady()) {
                    Logger.info("MoPubRewarded", "Play interstitial ad");
                } else {
                    Logger.info("MoPubRewarded", "No full screen ads popped up");
                }

                // 继续下面的任务
                runPendingAction();
            }
        }
    }
}
