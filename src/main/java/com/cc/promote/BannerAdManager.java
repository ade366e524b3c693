/*
 * Shows a MoPub banner inside a container the caller supplies, and alongside it a self-promotion
 * view that opens the clicked ad's market URL. The AdBannerHolder singleton holds both the current
 * container and the banner view, so a later showBanner call with the same unit id only moves the
 * existing view into the new container instead of loading again. A different unit id destroys the
 * held view and loads a fresh one. The load callback reads the container back from the holder, so
 * the banner lands in whichever container was set most recently. destroy empties and forgets the
 * container, releases the promotion view and drops the listener.
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

import unnamed.AdBannerHolder;
import unnamed.AdItem;
import unnamed.BannerAdListener;
import unnamed.RegionUtils;
import unnamed.SelfAdView;

public class BannerAdManager implements PromoteAd {
    /**
     * The MoPubView this instance created; while it is non-null, loadBanner returns at once
     * without creating another.
     */
    private MoPubView bannerView;

    /**
     * The caller's own map, kept by reference; loadBanner writes "adMopubId" into it, so the
     * caller sees that entry afterwards.
     */
    private Map<String, Object> localExtras;
    private BannerAdListener bannerListener;
    private SelfAdView marketHelper;

    /**
     * A null container returns before any state changes, so the previous listener and extras stay
     * in place.
     */
    public synchronized void showBanner(final Activity activity, final String adUnitId, Map<String, Object> map, ViewGroup adContainer, BannerAdListener listener) {
        if (adContainer == null) {
            return;
        }

        localExtras = map;

        // The container is stored in the holder before anything else because initMarketHelper and
        // onBannerLoaded read it back from there rather than from this parameter.
        AdBannerHolder.getInstance().setAdContainer(adContainer);
        bannerListener = listener;

        if (AdBannerHolder.getInstance().hasAdView()) {
            // TextUtils.equals treats two nulls as equal, so a null unit id matches a held view
            // whose id is also null.
            if (TextUtils.equals(adUnitId, AdBannerHolder.getInstance().getAdView().getAdUnitId())) {
                AdBannerHolder.getInstance().attachAdView(adContainer);
            } else {
                // The holder and bannerView are both cleared so that the check below and the guard
                // in loadBanner both let a new view be created.
                AdBannerHolder.getInstance().getAdView().destroy();
                AdBannerHolder.getInstance().setAdView(null);
                bannerView = null;
            }
        }

        if (!AdBannerHolder.getInstance().hasAdView()) {
            initMarketHelper(activity);
            loadBanner(activity, adUnitId);
        }
    }

    /**
     * One SelfAdView is kept per manager. On later calls it is released and reused rather than
     * replaced, and it is shown only when RegionUtils returns a non-empty URL.
     */
    private synchronized void initMarketHelper(final Activity activity) {
        if (marketHelper != null) {
            marketHelper.release();
        } else {
            marketHelper = new SelfAdView();
        }
        String adUrl = RegionUtils.getAdUrl(activity);
        if (!TextUtils.isEmpty(adUrl)) {
            marketHelper.setListener(new SelfAdView.OnAdClickListener() {
                @Override
                public void onAdClick(AdItem ad) {
                    if (ad != null) {
                        // try the Play Store first, then any app that can open the link
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.vending");
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.marketUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            });
            // The promotion view goes into the holder's container, the same one the banner is
            // attached to.
            marketHelper.show(activity, adUrl, AdBannerHolder.getInstance().getAdContainer());
        }
    }

    private synchronized void loadBanner(final Context context, String adUnitId) {
        try {
            // A MoPubView is created only while bannerView is null. showBanner sets it back to
            // null when the unit id changes.
            if (bannerView != null) {
                return;
            }
            bannerView = new MoPubView(context);
            bannerView.setAdUnitId(adUnitId);
            // With a null map the banner gets no local extras at all, not even the unit id.
            if (localExtras != null) {
                localExtras.put("adMopubId", adUnitId);
                bannerView.setLocalExtras(localExtras);
            }

            bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    // The listener is told first, then the held view is attached to the holder's
                    // current container, which a later showBanner may have changed while the load
                    // was pending.
                    Log.e("Ads", "onBannerLoaded");
                    if (bannerListener != null) {
                        bannerListener.onAdShow();
                    }
                    if (AdBannerHolder.getInstance().hasAdView()) {
                        AdBannerHolder.getInstance().attachAdView(AdBannerHolder.getInstance().getAdContainer());
                    }
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    // A failed load is only logged. bannerListener gets no call, and the view
                    // stays in the holder.
                    Log.e("Ads", "onBannerFailed : " + errorCode.toString());
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    if (bannerListener != null) {
                        bannerListener.onAdClick();
                    }
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                }
            });

            bannerView.loadAd();
            // The view is registered after loadAd returns but before it finishes loading, so a
            // repeat showBanner with the same id reattaches it rather than loading twice.
            AdBannerHolder.getInstance().setAdView(bannerView);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The container's views are removed and the holder forgets it, but the MoPubView itself is
     * neither destroyed nor removed from the holder here.
     */
    public void destroy() {
        if (AdBannerHolder.getInstance().getAdContainer() != null) {
            AdBannerHolder.getInstance().getAdContainer().removeAllViews();
            AdBannerHolder.getInstance().setAdContainer(null);
        }


        if (marketHelper != null) {
            marketHelper.setListener(null);
            marketHelper.release();
        }

        bannerListener = null;
    }
}
