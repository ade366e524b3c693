/*
 * Adapts a Facebook Audience Network native banner ad into a MoPub custom banner. loadBanner reads
 * layout and size from local extras, and the placement ID and optional bid payload from server
 * extras. It then starts the load with this object as the ad listener. The SDK calls back here:
 * onAdLoaded inflates and registers the layout and reports the view, while onError and onAdClicked
 * are forwarded to the banner listener. onInvalidate detaches the built layout and unregisters and
 * destroys the ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cc.promote.adbase.R;
import com.cc.promote.utils.DensityUtils;
import com.cc.promote.utils.ParamUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facebook adapter for banner ads.
 */
public class FacebookNativeBannerWrapper extends CustomEventBanner implements NativeAdListener {
    private static final String TAG = "FanNativeBanner";

    private static final String PLACEMENT_ID_KEY = "placement_id";

    private CustomEventBannerListener mBannerListener;
    private NativeAdLayout mNativeAdLayout;
    private NativeBannerAd mNativeBannerAd;
    private Context mContext;

    /**
     * mHeight is replaced with 50dp in pixels on each load, before local extras can override it.
     */
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Reuses the AdMob banner layout unless facebookLayoutId or LayoutId is supplied, so it relies
     * on the same view IDs.
     */
    private int mLayoutId = R.layout.native_admob_banner;

    private String getServerAdUnitId(final Map<String, String> serverExtras) {
        return ParamUtils.getString(serverExtras, PLACEMENT_ID_KEY, "");
    }

    private String getServerBidPayload(final Map<String, String> serverExtras) {
        return ParamUtils.getString(serverExtras, "adm", "");
    }

    @Override
    protected void loadBanner(
            final Context context,
            final CustomEventBannerListener customEventBannerListener,
            final Map<String, Object> localExtras,
            final Map<String, String> serverExtras
    ) {
        mContext = context;
        mBannerListener = customEventBannerListener;

        // Set before checkLocalExtras so that an adHeight extra overrides it.
        mHeight = DensityUtils.dpToPx(mContext, 50.0F);

        checkLocalExtras(localExtras);

        String placementId = getServerAdUnitId(serverExtras);
        // An empty placement ID is reported as a configuration error, and no ad object is created.
        if (TextUtils.isEmpty(placementId)) {
            Log.e(TAG, "Placement ID is null or empty.");
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        try {
            final String bidPayload = getServerBidPayload(serverExtras);

            // Built on the application context, while mContext itself is used to inflate the
            // layout and create the AdChoices view.
            mNativeBannerAd = new NativeBannerAd(mContext.getApplicationContext(), placementId);
            mNativeBannerAd.setAdListener(this);
            // A non-empty adm extra makes the SDK load from that payload instead of loading by
            // placement alone.
            if (!TextUtils.isEmpty(bidPayload)) {
                // Ad delivered through a bid payload
                mNativeBannerAd.loadAdFromBid(bidPayload);
            } else {
                mNativeBannerAd.loadAd();
            }
        } catch (Throwable err) {
            // Failures while constructing the ad or starting the load are reported as no fill
            // instead of being thrown to the caller.
            err.printStackTrace();
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * facebookLayoutId wins over LayoutId. Values are cast directly, so a value of the wrong type
     * throws before the load starts.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("facebookLayoutId")) {
                this.mLayoutId = (Integer) localExtras.get("facebookLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                this.mLayoutId = (Integer) localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth")) {
                this.mWidth = (Integer) localExtras.get("adWidth");
            }

            if (localExtras.containsKey("adHeight")) {
                this.mHeight = (Integer) localExtras.get("adHeight");
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if (mNativeAdLayout != null) {
            Views.removeFromParent(mNativeAdLayout);
            mNativeAdLayout = null;
        }
        if (mNativeBannerAd != null) {
            mNativeBannerAd.unregisterView();
            mNativeBannerAd.destroy();
        }
    }

    /**
     * Returns True if placementId is not null or empty.
     */
    private boolean serverExtrasAreValid(final Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);

        return (placementId != null && placementId.length() > 0);
    }

    @Nullable
    private View layoutInflater() {
        try {
            return LayoutInflater.from(mContext).inflate(mLayoutId, mNativeAdLayout, false);
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a fresh NativeAdLayout for each loaded ad after unregistering views from any earlier
     * registration. It then fills the text views, adds AdChoices and registers interaction. It
     * returns null when inflation or any binding step fails.
     */
    private View inflateAd() {
        mNativeBannerAd.unregisterView();
        // Must be assigned before layoutInflater runs, since that method uses it as the inflation
        // parent.
        mNativeAdLayout = new NativeAdLayout(mContext);
        View layout = layoutInflater();
        if (layout == null) {
            return null;
        }
        try {
            View action_Btn = layout.findViewById(R.id.admob_native_btn);
            TextView desc_Tv = (TextView) layout.findViewById(R.id.admob_native_desc);
            TextView title_Tv = (TextView) layout.findViewById(R.id.admob_native_title);
            ImageView ad_sign_Iv = (ImageView) layout.findViewById(R.id.admob_native_ad_sign);
            FrameLayout ad_area_Fl = (FrameLayout) layout.findViewById(R.id.ad_choices_container);
            ImageView logo_Iv = (ImageView) layout.findViewById(R.id.admob_native_icon);

            if (ad_sign_Iv != null) {
                ad_sign_Iv.setVisibility(View.VISIBLE);
            }

            if (title_Tv != null) {
                title_Tv.setText(mNativeBannerAd.getAdvertiserName());
            }
            if (desc_Tv != null) {
                desc_Tv.setText(mNativeBannerAd.getAdBodyText());
            }
            if (action_Btn instanceof TextView) {
                ((TextView) action_Btn).setText(mNativeBannerAd.getAdCallToAction());
            }

            // AdChoices is added only when the layout provides a container for it.
            if (ad_area_Fl != null) {
                ad_area_Fl.addView(new AdChoicesView(mContext, mNativeBannerAd, true));
            }
            // The layout receives the configured size inside the NativeAdLayout that this method
            // returns.
            mNativeAdLayout.addView(layout, new FrameLayout.LayoutParams(mWidth, mHeight));

            // Add the clickable views to the list
            List<View> clickableViews = new ArrayList<>();
            // Only the title and the action button are passed as clickable views; the description
            // and the rest of the layout are not.
            if (title_Tv != null) {
                clickableViews.add(title_Tv);
            }
            if (action_Btn != null) {
                clickableViews.add(action_Btn);
            }

            // Register the layout, icon and clickable views with the native ad
            mNativeBannerAd.registerViewForInteraction(layout, logo_Iv, clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mNativeAdLayout;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.d(TAG, "Media downloaded");
    }

    @Override
    public void onError(final Ad ad, final AdError adError) {
        Log.e(TAG, "Ad failed to load: " + adError.getErrorMessage());
        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }

    @Override
    public void onAdLoaded(final Ad ad) {
        Log.e(TAG, "Ad loaded");

        final View adView = inflateAd();

        if (adView != null) {
            mBannerListener.onBannerLoaded(adView);
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onAdClicked(final Ad ad) {
        Log.d(TAG, "Ad clicked");
        mBannerListener.onBannerClicked();
    }

    @Override
    public void onLoggingImpression(final Ad ad) {
        Log.d(TAG, "Ad impression");
    }
}
