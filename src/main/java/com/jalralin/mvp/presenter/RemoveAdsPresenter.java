/*
 * Handles two ways of dropping the watermark in the editor: a purchase through the billing handler
 * or a rewarded ad through UnlockAdController, both ending in removeWatermark. removeWatermark
 * deletes the front item of the shared ItemManager and posts showRemoveAdsIfNeeded. That check
 * closes RemoveAdsFragment once the item is gone or a purchase is recorded. The billing handler is
 * built in onCreate and stays registered with the BillingManager singleton until onDestroy. The ad
 * controller is built on the first showWatermarkAd and follows the host's resume, pause and
 * destroy.
 */
package com.jalralin.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.advertisement.card.RewardedAdListener;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.BaseResultActivity;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.video.RemoveAdsFragment;
import com.jalralin.mvp.view.CollageView;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;
import com.welrolin.screenrecorder.activities.ProDetailActivity;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.iab.PurchaseResultHandler;
import com.welrolin.screenrecorder.iab.UnlockAdController;

import unnamed.BasePresenter;
import unnamed.Analytics;
import unnamed.PurchasePrefs;

public class RemoveAdsPresenter extends BasePresenter<CollageView> implements RewardedAdListener {
    private PurchaseResultHandler billingHelper;
    private UnlockAdController adHelper;
    private ItemManager graphicsHelper;

    /**
     * A random value from 0 to 999999, shared by the purchase handler and the ad controller.
     */
    private final int requestCode;

    /**
     * Posted to the main handler rather than run directly, so the check runs after the current
     * main-thread work.
     */
    private Runnable refreshRunnable = () -> showRemoveAdsIfNeeded();

    public RemoveAdsPresenter(@NonNull CollageView collageView) {
        super(collageView);

        requestCode = (int) (Math.random() * 1e6);
        graphicsHelper = ItemManager.getInstance(appContext);
    }

    private void showRemoveAdsIfNeeded() {
        // A recorded purchase always wins: the view switches to pro and the fragment is closed.
        if (PurchasePrefs.isPurchased(appContext)) {
            view.onProPurchased();
            view.removeFragment(RemoveAdsFragment.class);
        } else if (view.getActivity() != null && !(view.getActivity() instanceof BaseResultActivity)
                && graphicsHelper.getFrontItem() == null && view.isFragmentVisible(RemoveAdsFragment.class)) {
            // Otherwise the fragment is closed only when it is showing, no front item is left and
            // the host is an activity other than a BaseResultActivity.
            view.removeFragment(RemoveAdsFragment.class);
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);

        view.showCollageName(PurchasePrefs.getDefaultPrice(appContext));
        // The guard keeps a second onCreate on the same instance from registering another handler
        // with the singleton.
        if (billingHelper == null) {
            billingHelper = new PurchaseResultHandler(view.getActivity(), "com.welrolin.screenrecorder.removeads",
                    "EditPage", requestCode, new PurchaseResultHandler.PurchaseSuccessListener() {
                        @Override
                        public void onPurchaseSuccess() {
                            removeWatermark();
                        }
                    });
            BillingManager.getInstance().addHandler(billingHelper);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshRunnable != null) {
            // Purchase and item state are re-checked on every resume.
            mainHandler.post(refreshRunnable);
        }
        // adHelper stays null until showWatermarkAd, so lifecycle forwarding is skipped until an
        // ad has been requested.
        if (adHelper != null) {
            adHelper.onHostResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public String getTag() {
        return "RemoveAdsPresenter";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroy();
        }
        if (billingHelper != null) {
            BillingManager.getInstance().removeHandler(billingHelper);
            // Cleared so that a later onCreate would build and register a fresh handler.
            billingHelper = null;
        }
    }

    public void showWatermarkAd(FragmentActivity activity) {
        // A null activity does nothing, not even the analytics event.
        if (activity != null) {
            // The controller is reused across calls; only the placement and focus are set each
            // time.
            if (adHelper == null) {
                adHelper = new UnlockAdController(activity, () -> removeWatermark(), requestCode);
            }
            adHelper.setPlacement("WatermarkWatchAd");
            adHelper.onFocusChanged(true);
            Analytics.trackClick("EditActivityPage", "WatermarkWatchAd");
        }
    }

    private void removeWatermark() {
        // Deletes whatever item is in front, then posts the refresh so the fragment check sees it
        // gone.
        if (graphicsHelper != null) {
            graphicsHelper.deleteItem(graphicsHelper.getFrontItem());
            mainHandler.post(refreshRunnable);
        }
        // The collage is refreshed even when graphicsHelper is null.
        view.refreshCollage();
    }

    public void openProDetail(Activity activity) {
        // Without a network only a toast is shown and the pro page is not opened.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToastRes(appContext, R.string.no_network, 0);
        } else {
            ProDetailActivity.start(appContext, 4);
        }
        // The click is tracked in both branches.
        Analytics.trackClick("EditActivityPage", "WatermarkPurchase");
    }

    @Override
    public void onAdRequested() {
        // The collage view is shown while an ad is requested and hidden by each of the three
        // ending callbacks; only onAdFinished removes the watermark.
        view.setCollageVisible(true);
    }

    @Override
    public void onAdPlaybackEnded() {
        view.setCollageVisible(false);
    }

    @Override
    public void onAdFinished() {
        view.setCollageVisible(false);
        removeWatermark();
    }

    @Override
    public void onAdCancelled() {
        view.setCollageVisible(false);
    }
}
