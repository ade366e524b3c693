/*
 * Shows the sticker store as a scrolling list and turns each tap into a detail page, a remove-ads
 * page, the subscription screen, a rewarded ad, a purchase, a download or a purchase restore. The
 * list and store info come from the CloudStickerManager singleton: onCreate reads its cached copy
 * and starts an async load when that is empty, and onStickersChanged later pushes fresh data into
 * the adapter. Download callbacks and purchase-preference changes refresh single adapter rows by
 * id or key. Listeners added in onViewCreated are removed in onDestroyView, and the data-loaded
 * listener lives from onCreate to onDestroy. While the progress bar is visible, clicks and back
 * presses are ignored.
 */
package com.jalralin.instashot.store.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralin.advertisement.card.RewardedAdController;
import com.jalralin.advertisement.card.RewardedAdListener;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.store.adapter.StoreAdapter;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.ad.FullScreenAdLoader;

import java.util.List;

import unnamed.Analytics;
import unnamed.Analytics3;
import unnamed.BillingManager;
import unnamed.CloudStickerManager;
import unnamed.EventTracker;
import unnamed.FragmentHelper;
import unnamed.FragmentVisibility;
import unnamed.PurchasePrefs;

public class StoreStickerListFragment extends CommonFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, RewardedAdListener, CloudStickerManager.StickerDownloadListener, CloudStickerManager.OnDataLoadedListener {
    private final String TAG = "StoreStickerListFragment";
    private ImageButton backButton;
    private LinearLayout restoreButton;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private StoreStickerBean storeInfo;
    /**
     * Gates the one automatic opening of the detail page for the poster id passed in the
     * arguments; it is cleared once that page opens and saved in instance state, so a recreated
     * fragment does not open it again.
     */
    private boolean allowShowDetail = true;
    private StoreAdapter adapter;
    private List<StoreStickerBean> itemList;
    private RewardedAdController adCardManager;
    /**
     * The sticker whose buy button was tapped last; onAdFinished downloads it after a rewarded ad,
     * and the ad's reward runnable clears its flag key.
     */
    private StoreStickerBean pendingItem;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The cached list may be null here; onViewCreated then binds no views and leaves adapter
        // null, and onResume removes the fragment.
        itemList = CloudStickerManager.getInstance().getServerStickers();
        storeInfo = CloudStickerManager.getInstance().getStoreInfo();
        CloudStickerManager.getInstance().setOnDataLoadedListener(this);

        // The listener is set just before this, so the async load's result reaches
        // onStickersChanged, which hands it to the adapter.
        if ((itemList == null || itemList.isEmpty())) {
            CloudStickerManager.getInstance().loadStickersAsync();
        }

        FullScreenAdLoader.getInstance().load();

        adCardManager = RewardedAdController.getInstance();

        PurchasePrefs.setNewestStoreSize(getContext(), -1);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Every later adapter and progressBar use checks for null or for itemList, so an unbound
        // view stays inert until onResume removes the fragment.
        if (itemList == null) {
            return;
        }

        backButton = view.findViewById(R.id.btn_back);
        restoreButton = view.findViewById(R.id.btn_restore);
        progressBar = view.findViewById(R.id.progressbar);
        backButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        backButton.setColorFilter(Color.BLACK);

        adapter = new StoreAdapter(getContext(), this, itemList, storeInfo);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The saved flag is read before the delayed post, so a fragment restored after it already
        // opened the detail page skips showPendingDetail's work.
        allowShowDetail = readAllowShowDetail(bundle);
        HandlerUtils.postDelayed(() -> showPendingDetail(), 300
        );

        // Both registrations are undone in onDestroyView; without that, download and preference
        // callbacks would keep reaching a destroyed view.
        PurchasePrefs.getPrefs(AppContext.getContext()).registerOnSharedPreferenceChangeListener(this);
        CloudStickerManager.getInstance().addListener(this);
    }

    private boolean readAllowShowDetail(Bundle bundle) {
        // A fresh fragment has no saved bundle and so may open the detail page; a missing key also
        // defaults to true.
        return bundle == null ? true : bundle.getBoolean("mAllowShowStoreStickerDetailFragment", true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mAllowShowStoreStickerDetailFragment", allowShowDetail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_sticker_list_layout;
    }


    @Override
    public void onStart() {
        super.onStart();
        EventTracker.trackScreen("StoreList");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (itemList == null) {
                // A fragment that never received a list removes itself here instead of showing an
                // empty store.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adCardManager != null) {
            adCardManager.cancelTimeout();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adCardManager.unregisterListener(this);
        PurchasePrefs.getPrefs(AppContext.getContext()).unregisterOnSharedPreferenceChangeListener(this);
        CloudStickerManager.getInstance().removeListener(this);
        // Drops a restore listener that may still be waiting, so a late result does not notify
        // this fragment's adapter or dismiss its dialog after the view is gone.
        BillingManager.getInstance(AppContext.getContext()).setInitListener(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudStickerManager.getInstance().setOnDataLoadedListener(null);
        if (getActivity() != null) {
            // Clears Glide's in-memory image cache when the store is destroyed.
            Glide.get(getActivity()).clearMemory();
        }
    }

    @Override
    public void onClick(View view) {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || itemList == null) {
            return;
        }

        // A visible progress bar means a rewarded ad request is in flight; taps stay ignored until
        // onAdPlaybackEnded, onAdFinished or onAdCancelled hides it.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_back:
                handleBackClick();
                break;
            case R.id.btn_buy:
                handleBuyClick(view);
                break;
            case R.id.btn_restore:
                restorePurchases();
                break;
            default:
                // Any view without one of the three ids above is treated as a store card and
                // dispatched by its tag.
                handleCardClick(view);
                break;
        }
    }

    private void handleCardClick(View view) {
        // The card tag decides what happens. A StoreStickerBean opens its detail page, a String opens
        // remove-ads, and the billing-pro id opens the subscription screen. Any other tag does
        // nothing.
        Object tag = view.getTag(R.id.tag_store_card);
        if (tag instanceof StoreStickerBean) {
               openDetailFragment((StoreStickerBean) tag);
        } else if (tag instanceof String) {
            openRemoveAdsFragment(tag);
        } else if (tag instanceof Integer && (Integer) tag == R.id.tag_billing_pro) {
            openSubscribePro();
        }
    }

    private void openDetailFragment(StoreStickerBean item) {
        // Skips the transaction when a detail page is already shown, so a double tap does not
        // stack two.
        if (FragmentVisibility.isFragmentShown(activity, StoreStickerDetailFragment.class)) {
            return;
        }
        try {
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out, com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out)
                    .add(R.id.full_screen_fragment_container, new StoreStickerDetailFragment().configure(item,false,false), StoreStickerDetailFragment.class.getName())
                    .addToBackStack(StoreStickerDetailFragment.class.getName())
                    .commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRemoveAdsFragment(Object tag) {
        if (FragmentVisibility.isFragmentShown(activity, RemoveAdsDetailFragment.class)) {
            return;
        }
        try {
            Analytics3.trackEvent("List/Buy/RemoveAds");
            // Only this exact product id opens the remove-ads page; any other String tag records
            // the event and opens nothing.
            if ("com.jalralin.instashot.remove.ads".equals(tag)) {
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out, com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out)
                        .add(R.id.full_screen_fragment_container, new RemoveAdsDetailFragment(), RemoveAdsDetailFragment.class.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSubscribePro() {
        if (FragmentVisibility.isFragmentShown(activity, SubscribeProFragment.class)) {
            return;
        }
        try {
            Analytics.logEvent(getActivity(), "pro_source", "pro_store_pro");
            AppPreferences.setProSource(getActivity(), "pro_store_pro");
            Analytics.logEvent(getActivity(), "pro_store_pro", "show");
            Analytics3.trackEvent("List/Buy/SubscribePro");
            Fragment fragment = Fragment.instantiate(getContext(), SubscribeProFragment.class.getName());
            // Sets this fragment as the subscription screen's target with request code 20481, so
            // its result can be delivered back here.
            fragment.setTargetFragment(this, 20481);
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out, com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out)
                    .add(R.id.full_screen_fragment_container, fragment, SubscribeProFragment.class.getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    public boolean isLoading() {
        // True only while the progress bar exists and is visible, that is, between onAdRequested
        // and one of the ad end callbacks.
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAdRequested() {
        // Shows the progress bar while the rewarded ad is requested, which also blocks clicks and
        // back presses.
        Logger.log(TAG, "onLoadStarted");
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAdPlaybackEnded() {
        Logger.log(TAG, "onLoadFinished");
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdFinished() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // pendingItem is still the sticker whose buy tap started this ad, so the reward turns into
        // its download.
        if (pendingItem != null) {
            CloudStickerManager.getInstance().downloadSticker(pendingItem);
        }
        Logger.log(TAG, "onRewardedCompleted");
    }

    @Override
    public void onAdCancelled() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void handleBuyClick(View view) {
        // A StoreStickerBean tag is a sticker button, a String tag a product id; other tags do
        // nothing.
        if (view.getTag() instanceof StoreStickerBean) {
            pendingItem = (StoreStickerBean) view.getTag();
            // When the download flag tag is Boolean.TRUE the sticker is downloaded at once, with
            // no network check, ad or purchase.
            if (Boolean.TRUE.equals(view.getTag(R.id.tag_download_flag))) {
                Analytics3.trackEvent("List/Download");
                CloudStickerManager.getInstance().downloadSticker(pendingItem);
            } else {
                Analytics3.trackEvent("List/Buy/" + pendingItem.type);
                if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                    ToastUtils.showToastRes(AppContext.getContext(), com.jalralin.instashot.R.string.no_network, Toast.LENGTH_LONG);
                } else {
                    // Type 1 unlocks through a rewarded ad and type 2 through a purchase by id;
                    // any other type only records the event.
                    if (pendingItem.type == 1) {
                        adCardManager.showRewardedAd(getActivity(), this, new Runnable() {
                            @Override
                            public void run() {
                                if (pendingItem != null) {
                                    // Sets the sticker's own flag key to false in the purchase
                                    // prefs; that change reaches onSharedPreferenceChanged, which
                                    // refreshes the matching row.
                                    PurchasePrefs.setBooleanFlag(AppContext.getContext(), pendingItem.flagKey, false);
                                }
                            }
                        });
                    } else if (pendingItem.type == 2) {
                        CloudStickerManager.getInstance().buySticker(getActivity(), pendingItem.id);
                    }

                }
            }
        } else if (view.getTag() instanceof String) {
            Analytics3.trackEvent("List/Buy/Remove");
            // The String tag is passed straight to buySticker as the product id, without the
            // network check used for stickers.
            CloudStickerManager.getInstance().buySticker(getActivity(), (String) view.getTag());
        }
    }


    private void handleBackClick() {
        Analytics3.trackEvent("List/ClickBack");
        // Back is ignored while an ad request is in flight, matching onClick's guard.
        if (isLoading()) {
            return;
        }
        FragmentHelper.popFragmentIfShown(activity, StoreStickerListFragment.class);
    }

    private void restorePurchases() {
        Analytics3.trackEvent("List/Restore");
        // The dialog is cancelable, so the user can close it before the billing result arrives;
        // the listener still runs and dismisses it then.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, getString(com.jalralin.instashot.R.string.loading_progress_title));
        progressDialog.setCancelable(true);
        // The listener is set before queryPurchases runs, so the result callback finds it in
        // place.
        BillingManager.getInstance(AppContext.getContext()).setInitListener(success -> {
            if (success) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                ToastUtils.showToastRes(AppContext.getContext(), com.jalralin.instashot.R.string.restore_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToastRes(AppContext.getContext(), com.jalralin.instashot.R.string.restore_failed, Toast.LENGTH_SHORT);
            }
            progressDialog.dismiss();
            // one-shot listener: detach once the restore result has arrived
            BillingManager.getInstance(AppContext.getContext()).setInitListener(null);
        });
        CloudStickerManager.getInstance().queryPurchases();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (adapter != null) {
            // Passes the changed preference key to the adapter, which refreshes the row tied to
            // it.
            this.adapter.refreshItem(key);
        }
    }


    @Override
    public void onStart(String id) {
        if (adapter != null) {
            // All four download callbacks only ask the adapter to redraw the row for this id; the
            // progress number itself is not passed on.
            adapter.updateProgress(id);
        }
    }

    @Override
    public void onProgress(String id, int progress) {
        if (adapter != null) {
            adapter.updateProgress(id);
        }
    }

    @Override
    public void onSuccess(String id) {
        if (adapter != null) {
            adapter.updateProgress(id);
        }
    }

    @Override
    public void onFailure(String id) {
        if (adapter != null) {
            adapter.updateProgress(id);
        }
    }

    private String getSelectedPosterId() {
        if (getArguments() == null) {
            // Without arguments or the key, this yields null, and showPendingDetail then opens
            // nothing.
            return null;
        }
        return getArguments().getString("Key.Selected.Poster.Id", null);
    }

    private StoreStickerBean findItemById(String id) {
        if (itemList == null) return null;
        // Linear search by id; a null id never matches, because info.id.equals(null) is false, so
        // the result is null.
        for (int i = 0; i < itemList.size(); i++) {
            StoreStickerBean info = itemList.get(i);
            if (info.id.equals(id))
                return info;
        }
        return null;
    }

    private void showPendingDetail() {
        try {
            if (isRemoving()
                    || !allowShowDetail) {
                return;
            }
            String posterId = getSelectedPosterId();
            StoreStickerBean selected = findItemById(posterId);

            // Both an empty id and an id absent from the list leave the store without a detail
            // page, and allowShowDetail stays true.
            if (TextUtils.isEmpty(posterId) || selected == null) {
                return;
            }

            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out, com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out)
                    .add(R.id.full_screen_fragment_container,
                            new StoreStickerDetailFragment()
                                    .configure(selected, false, false), StoreStickerDetailFragment.class.getName())
                    .addToBackStack(StoreStickerDetailFragment.class.getName())
                    .commitAllowingStateLoss();
            // Cleared only after the commit call returns; if the transaction throws, the flag
            // stays true.
            this.allowShowDetail = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickersChanged() {
        // Replaces both references with the manager's current data, so later clicks and lookups
        // use the new list.
        itemList = CloudStickerManager.getInstance().getServerStickers();
        storeInfo = CloudStickerManager.getInstance().getStoreInfo();
        if (adapter != null) {
            // The adapter receives the new list and store info, since it was built with the old
            // references in onViewCreated.
            adapter.updateData(itemList, storeInfo);
        }
    }


    @Override
    public boolean isPermissionBypassed() {
        if (isLoading()) {
            return true;
        }
        FragmentHelper.popFragmentIfShown(activity, StoreStickerListFragment.class);
        return true;
    }
}
