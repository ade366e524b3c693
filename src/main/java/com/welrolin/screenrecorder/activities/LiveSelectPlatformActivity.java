/*
 * Lets the user choose YouTube or RTMP live streaming, showing a native ad and an unlock path to
 * users who have not purchased. bindViews reads the purchase state and, for non-purchasers, picks
 * an ad provider by orientation. onStart shows an ad through loadAd and onStop hides it, while
 * adListener swaps in newer ads. RTMP starts directly for purchasers; other users get an unlock
 * dialog whose watch-ad button drives UnlockAdController. The reward callback, the dismiss
 * callback and onResume then cooperate through pendingRtmpStart to launch RTMP once. Configuration
 * changes rebuild the layout in place rather than recreating the activity.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.ad.Ad2;
import com.welrolin.screenrecorder.ad.AdListener2;
import com.welrolin.screenrecorder.ad.EditCardProvider;
import com.welrolin.screenrecorder.ad.ListenableAdLoader;
import com.welrolin.screenrecorder.ad.NativeAd2;
import com.welrolin.screenrecorder.ad.OutputListAdProvider;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.iab.UnlockAdController;
import com.welrolin.screenrecorder.iab.UnlockDialogs;
import com.welrolin.screenrecorder.live.rtmp.activity.RTMPAddServerActivity;
import com.welrolin.screenrecorder.live.sdk.screen.StartRTMPLiveScreenActivity;
import com.welrolin.screenrecorder.live.sdk.screen.StartYouTubeLiveScreenActivity;
import com.welrolin.screenrecorder.live.youtube.activity.LoginToYouTubeActivity;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;

import unnamed.Analytics;
import unnamed.XRecorderDbHelper;

public class LiveSelectPlatformActivity extends AppActivity implements View.OnClickListener,
        UnlockAdController.DismissListener {
    private ImageView bannerIv;
    private View closeIv;

    private View youtubeLiveIv;
    private View rtmpLiveIv;

    private View proTv;

    private boolean isPro;

    private UnlockAdController rewardAdController;
    /**
     * Set 100 ms after a reward callback by markPendingStart. The next onResume consumes it, or
     * onDismissed clears it.
     */
    private boolean pendingRtmpStart;
    /**
     * Kept as a single instance so onDismissed can cancel exactly this posted callback with
     * removeCallbacks.
     */
    private final Runnable markPendingStartRunnable = this::markPendingStart;
    /**
     * A random id from 0 to 999999, fixed for this activity instance and passed to every
     * UnlockAdController it creates.
     */
    private final int adRequestId = (int)(Math.random() * 1000000);
    private Dialog dialog;

    private NativeAd2 currentAd;
    private ViewGroup adContainer;
    /**
     * True while the ad slot should be on screen: loadAd sets it and hideAdContainer clears it. It
     * does not mean an ad finished loading.
     */
    private boolean adLoaded = false;

    /**
     * The orientation the current adProvider was chosen for. setupAds compares against it to
     * decide whether to switch providers.
     */
    private boolean lastPortrait;
    private ListenableAdLoader adProvider;

    /**
     * The current ad is kept while the slot is shown and it was clicked, or is loaded and not
     * expired. Otherwise a different old ad is closed and the new one adopted. The new ad is
     * displayed only if the slot is showing; otherwise it waits for the next loadAd.
     */
    private final AdListener2<NativeAd2> adListener = new AdListener2<NativeAd2>() {
        @Override
        public void onAdChanged(NativeAd2 newAd) {
            if (adContainer == null) {
                return;
            }

            if (adLoaded && currentAd != null) {
                // 已被点击则保持当前广告
                if (currentAd.isClicked()){
                    return;
                }
                // 或者广告已加载且未过期
                if (currentAd.isLoaded() && !currentAd.isExpired()) {
                    return;
                }
            }

            if (null != currentAd && currentAd != newAd) {
                currentAd.close();
            }

            currentAd = newAd;
            // 当前是否等待广告加载结果
            if (adLoaded) {
                showAd(currentAd);
            }
        }
    };

    /**
     * If a StartYouTubeLiveScreenActivity is already in the activity stack, that screen is
     * reopened with a FromPage extra and the picker is skipped. startPlain always opens the
     * picker.
     */
    public static void start(Context context) {
        Intent intent;
        if(ActivityStack.getInstance().hasActivity(StartYouTubeLiveScreenActivity.class)){
            intent = new Intent(context, StartYouTubeLiveScreenActivity.class);
            intent.putExtra("FromPage","FromAnotherPage");
        }else{
            intent = new Intent(context, LiveSelectPlatformActivity.class);
        }
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startPlain(Context context) {
        Intent intent = new Intent(context, LiveSelectPlatformActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        try {
            // The banner image follows the current orientation. A decode OutOfMemoryError is
            // caught and the image cleared, so the screen still opens.
            bannerIv.setBackground(getResources().getDrawable(isPortrait() ? R.drawable.ic_platform_live_banner : R.drawable.ic_platform_live_banner_land));

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bannerIv.setImageResource(0);
            bannerIv.setImageBitmap(null);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_live_select_platform;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setStatusBarTransparent(this);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.color_white));
        bindViews();
    }

    private void bindViews() {
        closeIv = findViewById(R.id.close_iv);
        bannerIv = findViewById(R.id.bannerLive_iv);
        youtubeLiveIv = findViewById(R.id.youtube_live_iv);
        rtmpLiveIv = findViewById(R.id.rtmp_live_iv);
        proTv = findViewById(R.id.pro_tv);
        closeIv.setOnClickListener(this);
        youtubeLiveIv.setOnClickListener(this);
        rtmpLiveIv.setOnClickListener(this);

        // Purchase state is read on every bind. Ads are set up only for non-purchasers, so for
        // purchasers adContainer stays null and every ad method returns early.
        isPro = BillingManager.getInstance().getState().isPurchased();
        if (!isPro) {
            setupAds();

            proTv.setVisibility(View.VISIBLE);

        } else {
            proTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPageView("LiveStream");
        if (null != rewardAdController) {
            rewardAdController.onHostResume();
        }

        // Purchase state is checked again on resume, so a purchase completed while this screen was
        // hidden removes the ads.
        isPro = BillingManager.getInstance().getState().isPurchased();
        if (isPro) {
            hideAds();
        }

        // 奖励回调后标记的待启动 RTMP 直播
        if (pendingRtmpStart) {
            startRtmpLive();
        }
        // Cleared on every resume, so a pending start fires at most once.
        pendingRtmpStart = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != rewardAdController) {
            rewardAdController.onHostPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ad is shown on each onStart. onStop resets adLoaded through hideAdContainer, which
        // lets loadAd run again.
        loadAd();

    }

    @Override
    protected void onStop() {
        super.onStop();
        hideAdContainer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the listener from a provider obtained through a static getter, so the provider
        // stops calling into this destroyed activity.
        releaseAds();

        if (null != rewardAdController) {
            rewardAdController.destroy();
        }
    }

    /**
     * 显示解锁弹窗,
     * @param dismiss true:仅当弹窗正在显示时关闭并重新显示; false:关闭已显示的弹窗后显示
     */
    private void showDialog(boolean dismiss) {
        if (dismiss) {
            if (null == dialog || !dialog.isShowing()) {
                return;
            }
            dialog.dismiss();
            dialog = null;
        } else {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        // This activity is handed to the dialog here. onClick handles watch_ad_ll and
        // join_in_pro_tv, neither of which bindViews registers.
        dialog = UnlockDialogs.showPurchaseDialogForType(this, (byte) 2, null, this);
    }


    @Override
    public void onClick(View v) {
            int id = v.getId();
            // Only RTMP is gated on purchase; the YouTube branch starts without a check.
            if (id == R.id.rtmp_live_iv) {
                if (isPro) {
                    startRtmpLive();
                } else {
                    showDialog(false);
                }
                Analytics.trackEvent("LiveStreamPage", "RTMP");
            } else if (id == R.id.close_iv) {
                finish();
                Analytics.trackEvent("LiveStreamPage", "Close");
            } else if (id == R.id.youtube_live_iv) {

                    startYouTubeLive();


            }else if (id == R.id.watch_ad_ll) {
                Analytics.trackEvent("ProWindowRTMP", "WatchAd");
                showRewardAd();

            } else if (id == R.id.join_in_pro_tv) {
                Analytics.trackEvent("ProWindowRTMP", "JoinPro");
                ProDetailActivity.start(this, 7);
            }
    }


    /**
     * 显示激励广告
     */
    private void showRewardAd() {
        // The controller is created on the first watch-ad tap and reused after that. Its onResume,
        // onPause and onDestroy hooks run only once it exists. refreshProStatus is its reward
        // callback.
        if (null == rewardAdController) {

            rewardAdController = new UnlockAdController(this, this::refreshProStatus, adRequestId);
        }

        rewardAdController.setPlacement("LiveStream");
        rewardAdController.onFocusChanged(true);
        rewardAdController.setDismissListener(this);
    }

    /**
     * Runs after a reward. It rereads the purchase state, updates the ad views, then marks a
     * pending RTMP start 100 ms later. If onDismissed arrives within those 100 ms, it cancels the
     * mark and starts RTMP itself. Otherwise the mark waits for onDismissed or the next onResume.
     */
    private void refreshProStatus() {
        if (isFinishing()) {
            return;
        }
        isPro = BillingManager.getInstance().getState().isPurchased();
        updateAdVisibility(isPro);
        proTv.postDelayed(markPendingStartRunnable, 100);
    }


    private void markPendingStart() {
        if (isFinishing()) {
            return;
        }
        pendingRtmpStart = true;
    }


    private void hideAds() {

        hideAdContainer();
        proTv.setVisibility(View.GONE);

    }

    /**
     * When not purchased, the container is reshown but adLoaded is left unchanged.
     */
    private void updateAdVisibility(boolean isPro) {
        if (isPro) {
            hideAds();
        } else {

            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
            proTv.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onDismissed() {
        if (isFinishing()) {
            return;
        }
        proTv.removeCallbacks(markPendingStartRunnable);
        startRtmpLive();
        pendingRtmpStart = false;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 重建界面
        setContentView(R.layout.activity_live_select_platform);
        // setupAds inside bindViews swaps the ad provider only when the orientation differs from
        // lastPortrait. showDialog(true) rebuilds the unlock dialog only if it was showing.
        bindViews();
        initViews();
        showDialog(true);
    }
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Whether a live is on: the app's live flag (isBitrateAuto, set when screen capture is granted
     * for a live and cleared when it ends) and the record state's started flag both hold.
     */
    private boolean isLiveRunning() {
        boolean live = ScreenRecorderApp.getInstance().getSettings().getFirst();
        return ScreenRecorderApp.getInstance().isBitrateAuto() && live;
    }

    private void startYouTubeLive() {

            if (isLiveRunning()) {
                ToastUtils.showToastById(R.string.live_start_now);
                return;
            }LoginToYouTubeActivity.start(this);

        Analytics.trackEvent("LiveStreamPage", "YouTube");
    }


    /**
     * The server check runs off the UI thread. The result is posted back through rtmpLiveIv, which
     * opens the live screen when a server exists and the add-server screen otherwise.
     */
    private void startRtmpLive() {
        if (isLiveRunning()) {
            ToastUtils.showToastById(R.string.live_start_now); return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                boolean hasServer = XRecorderDbHelper.getInstance().hasServer();
                rtmpLiveIv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasServer) {
                            StartRTMPLiveScreenActivity.start(LiveSelectPlatformActivity.this, 4, null);
                        } else {
                            RTMPAddServerActivity.start(LiveSelectPlatformActivity.this, false, null, 0);
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /*********广告相关**********/
    private void loadAd() {
        if (BillingManager.getInstance().getState().isPurchased()) {
            return;
        }

        if (adContainer == null) {
            return;
        }

        // 已处于展示状态时不重复处理
        if (adLoaded) {
            return;
        }
        adLoaded = true;

        // A loaded ad cached by the provider takes precedence over currentAd. A different previous
        // ad is closed first.
        NativeAd2 nativeAd = (NativeAd2) adProvider.getAd();
        if (nativeAd != null && nativeAd.isLoaded()) {
            if (null != currentAd && currentAd != nativeAd) {
                currentAd.close();
            }

            currentAd = nativeAd;
        }

        if (currentAd != null && currentAd.isLoaded()) {
            if (currentAd.isExpired()) {
                currentAd.close();
            }
            showAd(currentAd);
        } else {
            // With nothing ready, a load is requested, and adListener displays the result when it
            // arrives.
            adProvider.load();
        }
    }

    /**
     * Returns true only if the slot was visible and has now been hidden.
     */
    private boolean hideAdContainer() {
        if (adContainer == null) {
            return false;
        }
        if (adLoaded) {
            adContainer.setVisibility(View.GONE);
            adLoaded = false;
            return true;
        }
        return false;
    }

    private void showAd(NativeAd2 ad) {
        if (adContainer == null) {
            return;
        }

        View adView = ad.getAdView();
        if (adView == null) {
            return;
        }

        // A view can have only one parent. If the ad view already sits in adContainer it is just
        // made visible; if it sits elsewhere it is removed before being added here.
        ViewGroup parent = (ViewGroup)adView.getParent();
        if (parent != null) {
            if (parent == adContainer) {
                adContainer.setVisibility(View.VISIBLE);
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                adProvider.detachAd((Ad2) ad);


                return;
            }

            parent.removeView(adView);
        }

        adContainer.removeAllViews();
        adContainer.addView(adView, ad.getLayoutParams());
        adContainer.setVisibility(View.VISIBLE);
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }
        // Both display paths end by calling detachAd on the provider for the displayed ad.
        adProvider.detachAd((Ad2) ad);


    }

    private void setupAds() {
        boolean portrait = isPortrait();
        if (adContainer != null) {
            // 横竖方向没变化的话不处理
            if (lastPortrait == portrait) {
                return;
            }
            // 变化的时候释放之前的广告
            releaseAds();
        }

        lastPortrait = portrait;

        // Portrait uses EditCardProvider and landscape uses OutputListAdProvider.getVideoList().
        adProvider = portrait ? EditCardProvider.getInstance() : OutputListAdProvider.getVideoList();

        adContainer = findViewById(R.id.ad_container);
        // When the layout lacks ad_container, no listener is registered and adContainer stays
        // null, so releaseAds later has nothing to undo.
        if (adContainer == null) {
            return;
        }

        adProvider.addListener(adListener);
        adProvider.load();

    }

    private void releaseAds() {
        // A null container also means setupAds never registered adListener, so there is nothing to
        // remove.
        if (null == adContainer) {
            return;
        }

        adContainer.removeAllViews();


        if (null != currentAd) {
            currentAd.close();
        }
        currentAd = null;
        adProvider.removeListener(adListener);

    }

}
