/*
 * Loads one MoPub native ad and shows it as a banner for the CustomEventBanner framework.
 * loadBanner reads layout, size and cover options from the local extras and takes the ad unit from
 * the server extras. loadAd then builds a request whose asset set and view bindings depend on the
 * cover flag. When MoPub answers through onNativeLoad, loadMopubNativeView inflates the layout
 * into a FrameLayout wrapper, lays a privacy icon over it, renders and prepares the ad, and the
 * wrapper is reported as the banner. Failures, impressions and clicks go to the stored banner
 * listener, and onInvalidate tears down the wrapper, the ad and the loader.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cc.promote.adbase.R;
import com.cc.promote.utils.DensityUtils;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

import unnamed.OnAdViewClickListener;

/**
 * Native Ad for Mopub.
 */
public class MopubNativeBanner extends CustomEventBanner implements
        MoPubNative.MoPubNativeNetworkListener,NativeAd.MoPubNativeEventListener {

    /**
     * Key in the server extras that holds the MoPub ad unit to request; a missing or empty value
     * fails the load with ADAPTER_CONFIGURATION_ERROR.
     */
    public static final String AD_UNIT_ID_KEY = "adUnitID";

    /**
     * Layout inflated for the ad; a "mopubLayoutId" or "LayoutId" local extra replaces it, and
     * "mopubLayoutId" wins when both are present.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * Corner for the privacy icon: 0 is top-left, 1 or -1 is top-right, 2 is bottom-right and 3 is
     * bottom-left; any other value leaves the icon's gravity unset.
     */
    public int AD_CHOICE_POSITION = -1;
    private CustomEventBannerListener mBannerListener;
    private NativeAd mNativeAd;
    private ViewGroup mNativeAdViewWrapper;
    private Context context;
    /**
     * Width in pixels of the inflated layout; -1 equals LayoutParams.MATCH_PARENT, so by default
     * the ad fills the wrapper's width.
     */
    private int width = -1;
    /**
     * Height in pixels; loadBanner resets it to 50 dp on every load before the extras may override
     * it.
     */
    private int height = -1;
    private MoPubNative moPubNative;
    /**
     * When true, the request also asks for the main image and binds it to the cover view, and the
     * cover listener is called after rendering.
     */
    private boolean loadCover = false;
    private String mopubAdId = null;
    /**
     * Caller-supplied listener that receives the cover ImageView once the ad is rendered.
     */
    private OnAdViewClickListener coverSizeChangeListener;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        this.context = context;
        // Set before checkLocalExtras so that an "adHeight" extra can override it.
        height = DensityUtils.dpToPx(context, 50);
        // Each extra that is present must hold the type it is cast to; a different type throws
        // here, outside the try below.
        checkLocalExtras(localExtras);
        String unitId = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);
        if (TextUtils.isEmpty(unitId)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Any Throwable from creating the loader or making the request is reported as
        // NETWORK_NO_FILL instead of propagating.
        try {
            loadAd(context, unitId);
        } catch (Throwable e) {
            e.printStackTrace();
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    private void loadAd(Context context, String unitId) {

        // The loader calls back onNativeLoad or onNativeFail on this instance.
        moPubNative = new MoPubNative(context, unitId, this);
        final EnumSet<RequestParameters.NativeAdAsset> desiredNativeAssets;
        final ViewBinder viewBinder;

        // The asset set and the binder must agree: with a cover both include the main image, and
        // without one neither does, so the renderer never looks for an image that was not
        // requested.
        if (loadCover) {
            desiredNativeAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .mainImageId(R.id.admob_native_cover)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon).build();


        } else {
            desiredNativeAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon).build();

        }

        // The renderer fills the views named in the binder when renderAdView is later called on
        // the wrapper.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative.makeRequest(new RequestParameters.Builder().desiredAssets(desiredNativeAssets).build());
    }

    @Override
    protected void onInvalidate() {
        // Detaches the wrapper from whatever container shows it, then destroys the ad before the
        // loader that produced it.
        Views.removeFromParent(mNativeAdViewWrapper);
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        if (moPubNative != null) {
            moPubNative.destroy();
        }
    }

    private void checkLocalExtras(final Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("mopubLayoutId")) { // 优先选择mopub的
                AD_LAYOUT_ID = (Integer) localExtras.get("mopubLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth")) {
                width = (Integer) localExtras.get("adWidth");
            }

            if (localExtras.containsKey("adHeight")) {
                height = (Integer) localExtras.get("adHeight");
            }

            if (localExtras.containsKey("adChoicePosition")) {
                AD_CHOICE_POSITION = (Integer) localExtras.get("adChoicePosition");
            }
            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (Boolean) localExtras.get("adLoadCover");
            }
            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");
            }
            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (OnAdViewClickListener) localExtras.get("coverSizeListener");
            }
        }
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // Registering this class as the event listener routes the ad's impression and click events
        // to onImpression and onClick.
        nativeAd.setMoPubNativeEventListener(this);
        mNativeAd = nativeAd;
        // Returns the wrapper, or null if building the view threw, which is then reported as
        // UNSPECIFIED.
        View nativeAdView = loadMopubNativeView();
        if (mBannerListener != null) {
            if (nativeAdView != null) {
                mBannerListener.onBannerLoaded(mNativeAdViewWrapper);
            } else {
                mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }

    private View loadMopubNativeView() {
        try {
            // A new wrapper is made on each load; it holds the inflated ad layout with the privacy
            // icon on top of it.
            mNativeAdViewWrapper = new FrameLayout(context);
            View mNativeAdView = null;
            try {
                // Inflated without a parent so the wrapper can attach it with its own width and
                // height.
                mNativeAdView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == mNativeAdView) {
                if (mBannerListener != null) {
                    mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
                }
            }
            // The ad-sign image is optional in the layout and is made visible only when the layout
            // contains it.
            ImageView mopubAdSign = (ImageView) mNativeAdView.findViewById(R.id.admob_native_ad_sign);
            if (mopubAdSign != null) {
                mopubAdSign.setVisibility(View.VISIBLE);
            }
            mNativeAdViewWrapper.addView(mNativeAdView, new FrameLayout.LayoutParams(width, height));

            // The icon gets the same id that the ViewBinder uses for the privacy information icon,
            // so the renderer finds and fills it inside the wrapper; it must be added before
            // renderAdView.
            ImageView privacyIcon = new ImageView(context);
            privacyIcon.setId(R.id.admob_native_mopub_privacy_icon);
            // The icon is a 30 dp square, and the 5 dp padding below shrinks the drawn image
            // inside that square.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 30), DensityUtils.dpToPx(context, 30));
            switch (AD_CHOICE_POSITION) {
                case -1:
                case 1:
                    params.gravity = Gravity.RIGHT | Gravity.TOP;
                    break;
                case 0:
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                case 2:
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    break;
                case 3:
                    params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
            }
            int margin = DensityUtils.dpToPx(context, 5);
            privacyIcon.setPadding(margin, margin, margin, margin);
            mNativeAdViewWrapper.addView(privacyIcon, params);

            // Rendering runs over the whole wrapper, so both the bound layout views and the
            // overlaid privacy icon are filled.
            mNativeAd.renderAdView(mNativeAdViewWrapper);

            // The listener receives the cover view with -1 for both sizes.
            if (loadCover) {
                ImageView cover = (ImageView) mNativeAdView.findViewById(R.id.admob_native_cover);
                if (cover != null && coverSizeChangeListener != null) {
                    coverSizeChangeListener.onAdClick(cover, -1, -1);
                }
            }

            // prepare attaches the ad to the inflated layout for impression and click tracking,
            // which arrive through onImpression and onClick.
            mNativeAd.prepare(mNativeAdView);
            return mNativeAdViewWrapper;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // The specific MoPub error is only logged; the banner listener always receives
        // UNSPECIFIED.
        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED, "MopubNativeBanner Native ad failed to load with error:"+errorCode.toString());
        if (mBannerListener != null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onImpression(View view) {
        if (mBannerListener != null) {
            mBannerListener.onBannerImpression();
        }
    }

    @Override
    public void onClick(View view) {
        if (this.mBannerListener != null) {
            mBannerListener.onBannerClicked();
        }
    }
}
