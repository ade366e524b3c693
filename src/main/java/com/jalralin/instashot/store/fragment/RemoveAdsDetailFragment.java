/*
 * Store detail page for the remove-ads purchase, with a Pro subscription card beside it.
 * updatePrices switches the remove-ads card between an installed state, used when the user is
 * subscribed or the remote flag is on, and a buy state that shows a localized price. updatePrices
 * runs once the views are found and again each time the purchase prefs key
 * "com.jalralin.instashot.remove.ads" changes. That change listener is registered in onViewCreated
 * and removed in onDestroyView. In the installed state, the page also tells the hosting edit
 * activity and a sticker list fragment to refresh.
 */
package com.jalralin.instashot.store.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalralin.cardview.AppCompatCardView;
import com.jalralin.instashot.ImageEditActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.jalralin.instashot.store.adapter.StoreStickerDetailAdapter;
import com.jalralin.instashot.store.bean.PriceInfo;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.utils.MediaUtils;
import com.welrolin.screenrecorder.R;

import java.util.concurrent.TimeUnit;

import unnamed.Analytics;
import unnamed.Analytics3;
import unnamed.CloudStickerManager;
import unnamed.FragmentHelper;
import unnamed.PurchasePrefs;
import rx.functions.Action1;
import unnamed.RxViews;

/**
 * Handles its own clicks for the back button and the remove-ads card, and listens to purchase
 * preference changes.
 */
public class RemoveAdsDetailFragment extends CommonFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private ImageView storeBackImageView;
    private RecyclerView recycleView;
    private RelativeLayout removeAdsLayout;
    private RelativeLayout billingProLayout;
    private TextView removeCountTextView;
    private TextView removeAdsPriceTextView;
    private AppCompatCardView removeAdsCardView;
    private AppCompatCardView billingProCardView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_removead_detail;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recycleView = view.findViewById(R.id.recycleView);
        recycleView.setAdapter(new StoreStickerDetailAdapter(contextWrapper, this));
        recycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        storeBackImageView = view.findViewById(R.id.storeBackImageView);
        removeAdsLayout = view.findViewById(R.id.removeAdsLayout);
        billingProLayout = view.findViewById(R.id.billingProLayout);
        removeAdsCardView = view.findViewById(R.id.removeAdsCardView);
        billingProCardView = view.findViewById(R.id.billingProCardView);
        removeCountTextView = view.findViewById(R.id.removeCountTextView);
        removeAdsPriceTextView = view.findViewById(R.id.removeAdsPriceTextView);

        storeBackImageView.setOnClickListener(this);
        storeBackImageView.setColorFilter(Color.BLACK);

        // updatePrices needs every view found above, because it only checks removeAdsLayout for
        // null and then writes to the text views.
        updatePrices();

        // two cards side by side share the screen width left after 112dp of margins
        int width = (MediaUtils.getScreenMinSize(getContext()) - MediaUtils.dpToPx(contextWrapper, 112.0F)) / 2;
        // Both cards get the same width. For example, a 1080 px short side minus 112dp (336 px at
        // 3x density) leaves (1080 - 336) / 2 = 372 px each.
        billingProCardView.getLayoutParams().width = width;
        removeAdsCardView.getLayoutParams().width = width;

        LottieAnimationView imageView = view.findViewById(R.id.pro_image);
        setProImage(imageView);

        // From here until onDestroyView, any change to the remove-ads key in these prefs reruns
        // updatePrices.
        PurchasePrefs.getPrefs(contextWrapper).registerOnSharedPreferenceChangeListener(this);
        // throttleFirst keeps the first tap and drops the rest for one second, so a quick double
        // tap opens the subscription page only once.
        RxViews.clicks(billingProLayout)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onProLayoutClicked((Void) o);
                    }

                    public void onProLayoutClicked(Void result) {
                        openSubscribePro();
                        logProClick();
                    }
                });


    }


    /**
     * The Lottie view is given a plain drawable resource, not an animation.
     */
    private void setProImage(LottieAnimationView imageView) {
        imageView.setImageResource(com.jalralin.instashot.R.drawable.bg_btnpro);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering keeps updatePrices from running against views that are destroyed.
        PurchasePrefs.getPrefs(contextWrapper).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only ImageEditActivity and VideoEditActivity hosts are told to update their ads state; any
     * other host is left alone.
     */
    private void refreshEditActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof ImageEditActivity) {
                ((ImageEditActivity) getActivity()).updateAdsState();
            }

            if (getActivity() instanceof VideoEditActivity) {
                ((VideoEditActivity) getActivity()).updateAdsState();
            }
        }
    }

    private void refreshStoreFragment() {
        if (getActivity() !=  null && !getActivity().isFinishing()) {
            // The sticker list is refreshed only if such a fragment is found in the activity's
            // fragment manager.
            Fragment fragment = FragmentHelper
                    .findFragmentByManager(getActivity().getSupportFragmentManager(), StoreStickerListFragment.class);
            if (fragment instanceof StoreStickerListFragment) {
                StoreStickerListFragment listFragment = (StoreStickerListFragment) fragment;
                listFragment.refreshAdapter();
            }
        }
    }

    public void updatePrices() {
        // Returns early when the views are not set up yet, for example before onViewCreated.
        if (null == removeAdsLayout) {
            return;
        }

        // The item count shown is fixed at 2.
        removeCountTextView.setText(String
                .format("%d %s", 2, getString(com.jalralin.instashot.R.string.items)));

        // A subscription or the remote flag each count as owning remove-ads. The card is then
        // disabled and its count hidden, and it reads "installed".
        if (PurchasePrefs.isSubscribed(contextWrapper)
                || PurchasePrefs.isRemoteFlagEnabled(contextWrapper)) {
            removeAdsLayout.setOnClickListener(null);
            removeAdsLayout.setEnabled(false);
            removeCountTextView.setEnabled(false);
            removeAdsPriceTextView.setEnabled(false);
            removeCountTextView.setVisibility(View.GONE);
            removeAdsPriceTextView.setText(getString(com.jalralin.instashot.R.string.installed));
            refreshEditActivity();
            refreshStoreFragment();
        } else {
            StoreStickerBean storeItem = CloudStickerManager.getInstance().getStoreInfo();

            String buyText = null;

            if (storeItem != null && storeItem.product != null) {
                // The price is tried in the device language first, then in "en", then falls back
                // to "$2.99". For example, with language "de" and no German price, the English
                // price is shown; with no store info at all, "$2.99" is shown.
                PriceInfo priceInfo = storeItem.product.prices.get(MediaUtils.getLanguageCode(contextWrapper, false));
                PriceInfo priceInfoDefault = storeItem.product.prices.get("en");
                if (priceInfo != null) {
                    buyText = priceInfo.price;
                }

                if (TextUtils.isEmpty(buyText) && priceInfoDefault != null) {
                    buyText = priceInfoDefault.price;
                }
            }

            if (TextUtils.isEmpty(buyText)) {
                buyText = "$2.99";
            }

            // The text is the "buy" string followed by what formatStickerText returns for the
            // remove-ads product id and the chosen price.
            removeAdsPriceTextView.setText(String.format("%s %s", getString(com.jalralin.instashot.R.string.buy),
                    CloudStickerManager.getInstance().formatStickerText(
                            "com.jalralin.instashot.remove.ads", buyText, false)));

            removeCountTextView.setVisibility(View.VISIBLE);
            // Restores the click listener and enabled states that the installed branch clears, so
            // the card can go back to buy mode if the key changes again.
            removeAdsLayout.setOnClickListener(this);
            removeAdsLayout.setEnabled(true);
            removeCountTextView.setEnabled(true);
            removeAdsPriceTextView.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisibleState(getActivity(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisibleState(getActivity(), false);
    }

    public static void setVisibleState(Activity activity, boolean showed) {
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored once the fragment is detached or its activity is finishing, since
        // each action below needs the activity.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        switch (v.getId()) {
            case R.id.removeAdsLayout:
                Analytics3.logEvent("Detail/Buy/Remove");
                // If completing the purchase writes the remove-ads key to the purchase prefs,
                // onSharedPreferenceChanged redraws the card.
                CloudStickerManager.getInstance().buySticker(getActivity(), "com.jalralin.instashot.remove.ads");
                break;
            case R.id.storeBackImageView:
                Analytics3.logEvent("Detail/Buy/StoreBack");
                // Back removes this page with the bottom_out exit animation.
                // commitAllowingStateLoss lets the removal go through even after the activity
                // state is saved.
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(0, com.jalralin.instashot.R.anim.bottom_out)
                        .remove(this)
                        .commitAllowingStateLoss();
                break;
            case R.id.billingProLayout:
                logProClick();
                openSubscribePro();
                break;
        }
    }

    /**
     * Logs the Pro button events and records "pro_store_remove_ad" as the Pro source before the
     * subscription page opens.
     */
    private void logProClick() {
        Analytics.logEvent(getActivity(), "static_pro_btn", "static_pro_btn");
        Analytics.logEvent(getActivity(), "pro_source" , "pro_store_remove_ad"  );
        AppPreferences.setProSource(getActivity(),"pro_store_remove_ad");
        Analytics.logEvent(getActivity(), "pro_store_remove_ad" , "show" );
    }

    private void openSubscribePro() {
        try {
            Analytics3.logEvent("Detail/Buy/SubscribePro");

            // Request code 20481 lets the subscription page report back to this fragment as its
            // target.
            Fragment mFragment = Fragment.instantiate(getContext(), SubscribeProFragment.class.getName());
            mFragment.setTargetFragment(this, 20481);

            // The page is added on top and put on the back stack, so pressing back pops it and
            // returns here.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(com.jalralin.instashot.R.anim.bottom_in,
                            com.jalralin.instashot.R.anim.bottom_out,
                            com.jalralin.instashot.R.anim.bottom_in,
                            com.jalralin.instashot.R.anim.bottom_out)
                    .add(R.id.full_screen_fragment_container, mFragment, SubscribeProFragment.class.getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure while opening the page is only printed, and the click does nothing more.
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the remove-ads key triggers a redraw; other changes in the purchase prefs are
        // ignored.
        if ("com.jalralin.instashot.remove.ads".equals(key)) {
            updatePrices();
        }
    }

    @Override
    public boolean isPermissionBypassed() {
        // Pops this page if it is shown, then reports the permission as bypassed.
        FragmentHelper.popFragmentIfShown(activity, RemoveAdsDetailFragment.class);
        return true;
    }
}
