/*
 * Shows one sticker pack's detail page: a list of its stickers and a single unlock button that
 * changes between buy, free-with-ad, download, progress and installed. refreshUnlockState is the
 * one place that picks the button state. It reads the subscription status, the pack's boolean flag
 * in PurchasePrefs (true while still locked) and the download progress tracked by
 * CloudStickerManager. It runs when the view is created, when that flag changes, and on every
 * download callback for this pack's name. The pack and the two option flags come from configure()
 * and are kept across recreation through the saved-state bundle. The preference and download
 * listeners registered in onViewCreated are removed in onDestroyView.
 */
package com.jalralin.instashot.store.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.jalralin.advertisement.card.RewardedAdController;
import com.jalralin.advertisement.card.RewardedAdListener;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.cardview.AppCompatCardView;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.jalralin.instashot.store.adapter.StoreStickerGroupDetailAdapter;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.instashot.store.bean.PriceInfo;
import com.jalralin.instashot.widget.CircularProgressView;
import com.jalralin.utils.ToastUtils;
import com.jalralin.utils.ViewUtils;
import com.jalralin.utils.MediaUtils;
import com.cc.promote.utils.NetworkUtils;
import com.welrolin.screenrecorder.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RxViews;
import rx.functions.Action1;
import unnamed.Analytics;
import unnamed.FragmentHelper;
import unnamed.FragmentVisibility;
import unnamed.EventTracker;
import unnamed.Analytics3;
import unnamed.CloudStickerManager;
import unnamed.PurchasePrefs;

public class StoreStickerDetailFragment extends CommonFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, RewardedAdListener, CloudStickerManager.StickerDownloadListener {
    private StoreStickerBean stickerBean;
    /**
     * Price entry for the current language, chosen in onViewCreated; it may stay null when the
     * pack has no locale prices.
     */
    private PriceInfo selectedItem;
    private boolean closeWhenDownloadOk;//下载完成是否自动关闭
    private TextView unlockCountText;
    private TextView unlockPriceText;
    private RelativeLayout unlockStoreLayout;
    private RelativeLayout billingProLayout;
    private RecyclerView stickerRecyclerView;
    private ImageView storeBackImage;
    private AppCompatCardView billingProCard;
    private AppCompatCardView unlockStoreCard;
    private CircularProgressView downloadProgress;
    private ProgressBar loadProgressBar;
    private RewardedAdController rewardAdManager;
    /**
     * Defaults to true, so a fragment built without configure() still clears Glide's memory cache
     * when destroyed.
     */
    private boolean clearMemoryWhenDestroy=true;

    /**
     * Fluent setup that returns this so it can be chained at creation; the values are not put in
     * the arguments bundle, which is why onSaveInstanceState writes them out itself.
     */
    public StoreStickerDetailFragment configure(StoreStickerBean stickerBean, boolean clearMemoryWhenDestroy, boolean closeWhenDownloadOK) {
        this.stickerBean = stickerBean;
        this.clearMemoryWhenDestroy = clearMemoryWhenDestroy;
        this.closeWhenDownloadOk = closeWhenDownloadOK;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the screen on every start, including returns from other fragments, not only on
        // first show.
        EventTracker.logScreen("StoreDetail");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flags are restored before restoreStickerBean; the bundle keys must match the ones
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            closeWhenDownloadOk = savedInstanceState.getBoolean("mCloseWhenDownloadOK");
            clearMemoryWhenDestroy = savedInstanceState.getBoolean("mClearMemoryWhenDestroy");
        }
        rewardAdManager = RewardedAdController.getInstance();
        restoreStickerBean(savedInstanceState);
        // Without a pack nothing is bound and no listeners are registered; the rewarded ad
        // controller is still fetched above because onDestroyView uses it regardless.
        if (stickerBean == null) {
            return;
        }
        // Price lookup falls back in three steps: the device language, then "en", then the first
        // entry of the map. With an empty map selectedItem stays null and showPurchaseState shows
        // no buy price.
        selectedItem = stickerBean.priceConfig.localePrices.get(MediaUtils.getLanguageCode(contextWrapper, false));
        if (selectedItem == null) {
            selectedItem = stickerBean.priceConfig.localePrices.get("en");
            if (selectedItem == null && stickerBean.priceConfig.localePrices.size() > 0) {
                selectedItem = stickerBean.priceConfig.localePrices.entrySet().iterator().next().getValue();
            }
        }
        unlockStoreLayout = view.findViewById(R.id.unlockStoreLayout);
        billingProLayout = view.findViewById(R.id.billingProLayout);
        unlockCountText = view.findViewById(R.id.unlockCountTextView);
        unlockPriceText = view.findViewById(R.id.unlockStorePriceTextView);
        downloadProgress = view.findViewById(R.id.downloadProgress);
        billingProCard = view.findViewById(R.id.billingProCardView);
        unlockStoreCard = view.findViewById(R.id.unlockStoreCardView);
        storeBackImage = view.findViewById(R.id.storeBackImageView);
        stickerRecyclerView = view.findViewById(R.id.recycleView);
        loadProgressBar = view.findViewById(R.id.progressBar);
        LottieAnimationView proImage = view.findViewById(R.id.pro_image);
        storeBackImage.setOnClickListener(this);
        storeBackImage.setColorFilter(0xff000000);
        stickerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        stickerRecyclerView.setClipToPadding(false);
        // The 100dp bottom padding with clipToPadding off lets the last rows scroll clear of the
        // unlock and pro cards.
        stickerRecyclerView.setPadding(0, 0, 0, DimensionUtils.dpToPx(getContext(), 100.0F));
        stickerRecyclerView.setAdapter(new StoreStickerGroupDetailAdapter(getContext(), this, stickerBean, selectedItem));
        // Each card gets half of the shorter screen side minus 112dp. For example, a 1080px short
        // side at density 3 gives (1080 - 336) / 2 = 372px per card.
        int padding = (MediaUtils.getScreenMinSize(getContext()) - MediaUtils.dpToPx(getContext(), 112.0F)) / 2;
        billingProCard.getLayoutParams().width = padding;
        unlockStoreCard.getLayoutParams().width = padding;
        refreshUnlockState();
        setProImage(proImage);
        PurchasePrefs.getPrefs(contextWrapper).registerOnSharedPreferenceChangeListener(this);
        CloudStickerManager.getInstance().addListener(this);
        // throttleFirst lets only the first tap in each one-second window open the subscribe page,
        // so a fast double tap cannot stack two copies.
        RxViews.clicks(billingProLayout)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        showSubscribePro();
                        logProClick();
                    }
                });
    }

    private void setProImage(LottieAnimationView image) {
        image.setImageResource(com.jalralin.instashot.R.drawable.bg_btnpro);
    }


    /**
     * Runs only when the fragment was recreated and configure() was not called again. A JSON error
     * is logged and leaves stickerBean null, which makes onViewCreated return early.
     */
    private void restoreStickerBean(@Nullable Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null && stickerBean == null) {
                String rnStickerDateJson = savedInstanceState.getString("mStoreStickerBean");
                if (!TextUtils.isEmpty(rnStickerDateJson)) {
                    Logger.log("StoreDetailFragment", "restore mStoreStickerBean from bundle");
                    stickerBean = StoreStickerBean.fromJson(new JSONObject(rnStickerDateJson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("StoreDetailFragment", "restore mStoreStickerBean occur exception");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved without a pack, so a later restore finds no "mStoreStickerBean" string
        // and the two flags read back as false.
        if (outState == null || stickerBean == null) {
            return;
        }
        outState.putBoolean("mCloseWhenDownloadOK", closeWhenDownloadOk);
        outState.putBoolean("mClearMemoryWhenDestroy", clearMemoryWhenDestroy);
        outState.putString("mStoreStickerBean", stickerBean.json);
    }

    public void refreshUnlockState() {
        // Guards against calls from listeners before the views are bound or when no pack was
        // supplied.
        if (unlockPriceText == null || stickerBean == null) {
            return;
        }
        unlockCountText.setText(String.format("%s %s",
                stickerBean.stickerCount, getString(com.jalralin.instashot.R.string.stickers)));
        // Clears the play-ad icon that showPurchaseState may have set, so the download or
        // installed states don't keep it.
        unlockPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The visibility check makes this one-time layout change run only once. After subscribing,
        // the pro card is hidden and the unlock card widens to fill the row.
        if (billingProCard.getVisibility() != View.GONE && PurchasePrefs.isSubscribed(getContext())) {
            billingProCard.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) unlockStoreCard.getLayoutParams();
            params.setMarginStart(DimensionUtils.dpToPx(getContext(), 12.0F));
            // The width is the shorter screen side minus 50dp, 30dp and 24dp (104dp in total). For
            // example, at density 3: 1080 - 312 = 768px.
            params.width = MediaUtils.getScreenMinSize(getContext()) - DimensionUtils.dpToPx(getContext(), 50.0F) - DimensionUtils.dpToPx(getContext(), 30.0F) - DimensionUtils.dpToPx(getContext(), 24.0F);
            unlockStoreCard.setLayoutParams(params);
        }
        // The buy state appears only when the user is not subscribed and the pack's flag is true.
        // A subscriber, or a pack whose flag is false or absent, goes straight to the download
        // state.
        if (!PurchasePrefs.isSubscribed(getContext()) && PurchasePrefs.getBooleanFlag(AppContext.get(), stickerBean.name)) {
            showPurchaseState();
        } else {
            showDownloadState();
        }
    }

    public boolean isLoading() {
        // Loading means a rewarded ad request is in progress. onAdRequested shows the bar, and the
        // ad end, finish and cancel callbacks hide it.
        return loadProgressBar != null && loadProgressBar.getVisibility() == View.VISIBLE;
    }

    private void showPurchaseState() {
        ViewUtils.setViewVisible(downloadProgress, false);
        ViewUtils.setViewVisible(unlockCountText, true);
        ViewUtils.setViewVisible(unlockPriceText, true);
        // Unlock type 1 is shown as free with a white-tinted play-ad icon. Any other type shows a
        // "buy" label with the formatted price, but only if a price entry was found.
        if (stickerBean.unlockType == 1) {
            unlockPriceText.setText(com.jalralin.instashot.R.string.free);
            unlockPriceText.setCompoundDrawablesWithIntrinsicBounds(com.jalralin.instashot.R.drawable.icon_playad, 0, 0, 0);
            unlockPriceText.setCompoundDrawablePadding(12);
            Drawable icon = unlockPriceText.getCompoundDrawables()[0];
            ViewUtils.tintDrawable(icon, 0xFFFFFFFF);
        } else if (selectedItem != null) {
            unlockPriceText.setText(String.format("%s %s",
                    getString(com.jalralin.instashot.R.string.buy),
                    CloudStickerManager.getInstance().formatStickerText(stickerBean.productId, selectedItem.price, false)));
        }
        // The pack is attached as the tag, and the click routes through onClick to
        // handleUnlockClick.
        unlockStoreLayout.setTag(stickerBean);
        unlockStoreLayout.setOnClickListener(this);
        unlockStoreLayout.setEnabled(true);
    }

    private void showDownloadState() {
        // A non-null value means the manager is tracking a download for this pack. In that case
        // the button is disabled and only the progress view is visible.
        Integer downloadProgressValue = CloudStickerManager.getInstance().getDownloadProgress(stickerBean.name);
        if (downloadProgressValue != null) {
            // Zero progress is shown as an indeterminate spinner. Any value above zero switches to
            // determinate mode. The colour is changed only when the mode flips, not on every
            // progress tick.
            if (downloadProgressValue == 0) {
                if (!downloadProgress.isIndeterminate()) {
                    downloadProgress.setIndeterminate(true);
                    downloadProgress.setColor(0xFF1D1D1D);
                }
            } else {
                if (downloadProgress.isIndeterminate()) {
                    downloadProgress.setIndeterminate(false);
                    downloadProgress.setColor(0xFF989898);
                }
                downloadProgress.setProgress(downloadProgressValue);
            }
            unlockPriceText.setText(com.jalralin.instashot.R.string.download);
            unlockStoreLayout.setOnClickListener(null);
            unlockStoreLayout.setEnabled(false);
            ViewUtils.setViewVisible(downloadProgress, true);
            ViewUtils.setViewVisible(unlockCountText, false);
            ViewUtils.setViewVisible(unlockPriceText, false);
        } else {
            // With no download running, the button either shows installed and is disabled, or
            // offers a download.
            if (CloudStickerManager.isStickerDownloaded(AppContext.get(), stickerBean.name)) {
                unlockPriceText.setText(com.jalralin.instashot.R.string.installed);
                unlockStoreLayout.setOnClickListener(null);
                unlockStoreLayout.setEnabled(false);
            } else {
                unlockPriceText.setText(com.jalralin.instashot.R.string.download);
                unlockStoreLayout.setTag(stickerBean);
                // This tag is what makes handleUnlockClick start a download instead of a purchase
                // or ad.
                unlockStoreLayout.setTag(R.id.tag_download_flag, Boolean.TRUE);
                unlockStoreLayout.setOnClickListener(this);
                unlockStoreLayout.setEnabled(true);
            }
            ViewUtils.setViewVisible(downloadProgress, false);
            ViewUtils.setViewVisible(unlockCountText, false);
            ViewUtils.setViewVisible(unlockPriceText, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardAdManager != null) {
            // Stops the ad controller's pending timeout while the page is not in the foreground.
            rewardAdManager.cancelTimeout();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistration mirrors the registrations in onViewCreated. The prefs are fetched with
        // the application context here, while onViewCreated used contextWrapper.
        rewardAdManager.unregisterListener(this);
        PurchasePrefs.getPrefs(AppContext.get()).unregisterOnSharedPreferenceChangeListener(this);
        CloudStickerManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing is optional through configure(), and it also needs an attached activity because
        // Glide is looked up from it.
        if (clearMemoryWhenDestroy && getActivity() != null) {
            Glide.get(getActivity()).clearMemory();
        }
    }

    @Override
    public void onAdRequested() {
        Logger.log("StoreDetailFragment", "onLoadStarted");
        if (loadProgressBar != null) {
            loadProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdPlaybackEnded() {
        Logger.log("StoreDetailFragment", "onLoadFinished");
        if (loadProgressBar != null) {
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdFinished() {
        if (loadProgressBar != null) {
            loadProgressBar.setVisibility(View.GONE);
        }
        if (stickerBean != null) {
            CloudStickerManager.getInstance().downloadSticker(stickerBean);
        }
        Logger.log("StoreDetailFragment", "onRewardedCompleted");
    }

    @Override
    public void onAdCancelled() {
        if (loadProgressBar != null) {
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the fragment is detached, the activity is finishing or no pack
        // is bound.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || stickerBean == null) {
            return;
        }
        // While an ad request is loading, all clicks are swallowed, including back, so the ad flow
        // cannot be interrupted.
        if (loadProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (v.getId()) {
            case R.id.billingProLayout: {
                showSubscribePro();
                logProClick();
                break;
            }
            case R.id.storeBackImageView: {
                FragmentHelper.popFragmentIfShown((AppCompatActivity) getActivity(), StoreStickerDetailFragment.class);
                break;
            }
            case R.id.unlockStoreLayout: {
                handleUnlockClick(v);
                break;
            }
        }
    }

    private void logProClick() {
        // Records the pro source as the material page before the subscribe page reads it.
        Analytics.logEvent(getActivity(), "static_pro_btn", "static_pro_btn");
        Analytics.logEvent(getActivity(), "pro_source", "pro_material_page");
        AppPreferences.setProSource(getActivity(), "pro_material_page");
        Analytics.logEvent(getActivity(), "pro_material_page", "show");
    }

    private void showSubscribePro() {
        // Skips opening the subscribe page if it is already shown, so it is never added twice.
        if (FragmentVisibility.isFragmentShown(activity, SubscribeProFragment.class)) {
            return;
        }
        try {
            Analytics3.logEvent("Detail/Buy/SubscribePro");
            Fragment fragment = Fragment.instantiate(getContext(), SubscribeProFragment.class.getName());
            // The subscribe page targets this fragment with request code 20481 so it can report
            // back here.
            fragment.setTargetFragment(this, 20481);
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out,
                            com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out)
                    .add(R.id.full_screen_fragment_container, fragment, SubscribeProFragment.class.getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUnlockClick(View v) {
        if (stickerBean == null) {
            return;
        }
        // A download-flagged button starts the download directly and needs no network check here.
        if (Boolean.TRUE.equals(v.getTag(R.id.tag_download_flag))) {
            Analytics3.logEvent("Detail/Download");
            CloudStickerManager.getInstance().downloadSticker(stickerBean);
        } else {
            Analytics3.logEvent("Detail/Buy/" + stickerBean.unlockType);
            // Both unlock paths need the network. When it is unavailable, a long toast is shown
            // and nothing else happens.
            if (!NetworkUtils.isNetworkAvailable(AppContext.get())) {
                ToastUtils.showToastRes(AppContext.get(), com.jalralin.instashot.R.string.no_network, Toast.LENGTH_LONG);
                return;
            }
            if (stickerBean.unlockType == 1) {
                // The rewarded ad gets this fragment as its listener and a runnable that sets the
                // pack's flag to false. That change fires onSharedPreferenceChanged and refreshes
                // the button.
                rewardAdManager.showRewardedAd(getActivity(), this, new Runnable() {
                    @Override
                    public void run() {
                        if (stickerBean != null) {
                            PurchasePrefs.setBooleanFlag(AppContext.get(), stickerBean.name, false);
                        }
                    }
                });
            } else if (stickerBean.unlockType == 2) {
                // Type 2 starts a store purchase for the product id. Other unlock types are only
                // logged.
                CloudStickerManager.getInstance().buySticker(getActivity(), stickerBean.productId);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change to this pack's own key triggers a refresh; all other preference keys are
        // ignored.
        if (stickerBean != null && stickerBean.name.equals(key)) {
            refreshUnlockState();
        }
    }

    @Override
    public void onStart(String stickerName) {
        // Each download callback filters by pack name, because the manager reports every pack's
        // downloads to all listeners.
        if (stickerBean != null && TextUtils.equals(stickerBean.name, stickerName)) {
            refreshUnlockState();
        }
    }

    @Override
    public void onProgress(String stickerName, int progress) {
        if (stickerBean != null && TextUtils.equals(stickerBean.name, stickerName)) {
            refreshUnlockState();
        }
    }

    @Override
    public void onSuccess(String stickerName) {
        if (stickerBean != null && TextUtils.equals(stickerBean.name, stickerName)) {
            refreshUnlockState();
            // When the pack was opened with closeWhenDownloadOk set, a finished download also pops
            // this detail page.
            if (closeWhenDownloadOk) {
                FragmentHelper.popFragmentIfShown((AppCompatActivity) getActivity(), StoreStickerDetailFragment.class);
            }
        }
    }

    @Override
    public void onFailure(String stickerName) {
        if (stickerBean != null && TextUtils.equals(stickerBean.name, stickerName)) {
            refreshUnlockState();
        }
    }

    @Override
    public boolean isPermissionBypassed() {
        // Returns true in both cases. While an ad is loading the page stays put; otherwise this
        // detail fragment is popped first.
        if (isLoading()) return true;

        FragmentHelper.popFragmentIfShown(activity, StoreStickerDetailFragment.class);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_sticker_detail_layout;
    }
}
