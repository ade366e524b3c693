/*
 * Adapts AdMob native ads, in both the app-install and content formats, into a MoPub custom
 * banner. loadBanner reads layout, size and cover options from local extras and the ad unit from
 * server extras, then starts an AdLoader whose callbacks all go to one inner listener. When a
 * native ad arrives, the listener wraps it and asks the wrapper to load images. On completion it
 * posts to the main thread, where loadAdmobNativeAdView builds the view and the outcome is
 * reported to the banner listener. onInvalidate clears context and uiHandler, and every callback
 * checks them so that late results are dropped.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.admob.AdmobNativeAdWrapper;
import com.cc.promote.utils.DensityUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.util.Views;

import java.util.Map;

import unnamed.AdConfigUtil;
import unnamed.OnAdViewClickListener;

public class AdmobNativeBanner extends CustomEventBanner {

    /**
     * Layout inflated for the ad; replaced by admobLayoutId, or failing that LayoutId, from local
     * extras.
     */
    private int AD_LAYOUT_ID = R.layout.native_admob_banner;

    /**
     * Requested AdChoices corner; loadAd sends top-right for anything other than top-left or
     * top-right.
     */
    private int AD_CHOICE_POSITION = NativeAdOptions.ADCHOICES_TOP_RIGHT;

    /**
     * Width and height are applied both to the inflated layout and to its outer frame. On each
     * load the height is overwritten with 50dp in pixels before local extras can override it.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * When true, a MediaView cover is shown and image assets are not returned as URLs; when false,
     * only the wrapper's icon bitmap is used.
     */
    private boolean loadCover = false;

    private CustomEventBanner.CustomEventBannerListener mBannerListener;
    private NativeAdView adView;
    private Context context;
    private static final String AD_UNIT_ID_KEY = "adUnitID";
    /**
     * Main-thread handler created on each load; a null value also marks the banner as invalidated
     * for the listener callbacks.
     */
    private Handler uiHandler;
    /**
     * Wrapper around the most recently delivered native ad, set by the listener callbacks and read
     * when building the view.
     */
    private AdmobNativeAdWrapper customAdmobNativeAd;

    private String mopubAdId = null;
    /**
     * Optional callback handed the cover root container when a cover is shown.
     */
    private OnAdViewClickListener coverSizeChangeListener;


    @Override
    protected void loadBanner(
            Context context,
            CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        this.context = context;
        mBannerListener = customEventBannerListener;

        // On API 18 (Jelly Bean MR2) the load is reported as no fill without requesting an ad.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }

        // The default height is set before checkLocalExtras so that an adHeight extra wins.
        height = DensityUtils.dpToPx(context, 50.0F);

        checkLocalExtras(localExtras);

        String adUnitId = null;
        if (serverExtras != null) {
            adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
        }
        // A null server-extras map or an empty adUnitID is reported as a configuration error, not
        // as no fill.
        if (TextUtils.isEmpty(adUnitId)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The handler must exist before loading, because the listener callbacks drop results while
        // it is null.
        uiHandler = new Handler(context.getMainLooper());
        // Any throwable from building or starting the request becomes a no-fill failure.
        try {
            this.loadAd(context, adUnitId);
        } catch (Throwable e) {
            e.printStackTrace();
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Each key that is present overrides its default, and admobLayoutId takes precedence over
     * LayoutId. Values are cast directly, so a value of the wrong type throws ClassCastException
     * from loadBanner, since this call runs outside its try block.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("admobLayoutId")) {
                this.AD_LAYOUT_ID = (Integer) localExtras.get("admobLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                this.AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth")) {
                this.width = (Integer) localExtras.get("adWidth");
            }

            if (localExtras.containsKey("adHeight")) {
                this.height = (Integer) localExtras.get("adHeight");
            }

            if (localExtras.containsKey("adChoicePosition")) {
                this.AD_CHOICE_POSITION = (Integer) localExtras.get("adChoicePosition");
            }

            if (localExtras.containsKey("adLoadCover")) {
                this.loadCover = (boolean) localExtras.get("adLoadCover");
            }

            if (localExtras.containsKey("adMopubId")) {
                this.mopubAdId = (String) localExtras.get("adMopubId");
            }

            if (localExtras.containsKey("coverSizeListener")) {
                this.coverSizeChangeListener = (OnAdViewClickListener) localExtras.get("coverSizeListener");
            }
        }
    }


    /**
     * Detaches and drops the view, destroys the wrapped ad, and clears context and uiHandler.
     * Clearing those two is what makes pending listener callbacks and already-posted runnables
     * return early.
     */
    @Override
    protected void onInvalidate() {
        if (adView != null) {
            Views.removeFromParent(adView);
            adView = null;
        }
        if (customAdmobNativeAd != null) {
            customAdmobNativeAd.destroy();
        }
        customAdmobNativeAd = null;
        context = null;
        uiHandler = null;
    }


    /**
     * One listener object serves as the app-install, content and general ad listener, so both
     * formats flow into the same wrapper field.
     */
    private void loadAd(Context context, String adUnitId) {

        Log.d("Mopub", "start load admob native banner");

        AdmobAdvancedNativeAdListener linstener = new AdmobAdvancedNativeAdListener();

        // Only the two top corners are passed through; for example, ADCHOICES_BOTTOM_LEFT is sent
        // as top-right.
        int adChoice = AD_CHOICE_POSITION;
        if (adChoice != NativeAdOptions.ADCHOICES_TOP_LEFT && adChoice != NativeAdOptions.ADCHOICES_TOP_RIGHT) {
            adChoice = NativeAdOptions.ADCHOICES_TOP_RIGHT;
        }
        // Image URLs are requested only when no cover is needed. With loadCover the SDK supplies
        // drawables, which the cover branch later reads for the MediaView and the logo. A single
        // landscape image is requested.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(linstener)
                .forContentAd(linstener)
                .withAdListener(linstener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(!loadCover)
                        .setRequestMultipleImages(false)
                        .setAdChoicesPlacement(adChoice)
                        .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                        .build())
                .build();

        AdRequest.Builder builder = new AdRequest.Builder();
        // When consent is an explicit no, the npa=1 network extra asks AdMob for non-personalized
        // ads.
        if (AdConfigUtil.getConsentStatus(context) == ConsentStatus.EXPLICIT_NO) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        adLoader.loadAd(builder.build());
    }


    /**
     * Builds the banner view on the main thread from the wrapped ad. It returns null, which the
     * caller reports as INTERNAL_ERROR, when there is no ad or context, the layout fails to
     * inflate, or any binding step throws. The container class follows the ad format, and the
     * later casts to NativeAppInstallAdView or NativeContentAdView rely on that pairing.
     */
    private View loadAdmobNativeAdView() {
        if (customAdmobNativeAd == null || context == null
                || (customAdmobNativeAd.getAppInstallAd() == null && customAdmobNativeAd.getContentAd() == null)) {
            return null;
        }
        adView = customAdmobNativeAd.getAppInstallAd() != null ? new NativeAppInstallAdView(context) : new NativeContentAdView(context);

        View layout = null;
        try {
            // Inflated without attaching, so it can be added later with the configured width and
            // height.
            layout = LayoutInflater.from(context.getApplicationContext()).inflate(AD_LAYOUT_ID, adView, false);
        } catch (Exception err) {
            err.printStackTrace();
        }
        if (layout == null) {
            return null;
        }

        // The title, description, button and icon lookups are null-checked, so a custom layout may
        // omit them; the cover container is required only when loadCover is set.
        TextView title_Tv = (TextView) layout.findViewById(R.id.admob_native_title);
        TextView text_Tv = (TextView) layout.findViewById(R.id.admob_native_desc);
        View action_Btn = layout.findViewById(R.id.admob_native_btn);
        ImageView logo_Iv = (ImageView) layout.findViewById(R.id.admob_native_icon);
        ImageView cover_Iv = (ImageView) layout.findViewById(R.id.admob_native_cover);

        ImageView ad_sign_Iv = (ImageView) layout.findViewById(R.id.admob_native_ad_sign);

        FrameLayout ad_cover_Fl = (FrameLayout) layout.findViewById(R.id.ad_cover_container);

        FrameLayout ad_cover_root_Fl = (FrameLayout) layout.findViewById(R.id.ad_cover_root_container);

        if (ad_sign_Iv != null) {
            ad_sign_Iv.setVisibility(View.VISIBLE);
        }

        try {
            if (title_Tv != null) {
                title_Tv.setText(customAdmobNativeAd.getTitle());
            }
            if (text_Tv != null) {
                text_Tv.setText(customAdmobNativeAd.getDescription());
            }
            if (action_Btn != null && action_Btn instanceof TextView) {
                ((TextView) action_Btn).setText(customAdmobNativeAd.getCallToAction());
            }

            // In cover mode a MediaView is added to the cover container and registered with the ad
            // view, and the static cover image is hidden.
            if (loadCover) {
                if (ad_cover_Fl == null) {
                    // Caught by the surrounding catch, so a layout without this container makes
                    // the build return null.
                    throw new NullPointerException("Please define MediaView container");
                }
                MediaView adMediaView = new MediaView(context);
                if (cover_Iv != null) {
                    cover_Iv.setVisibility(View.GONE);
                }
                adMediaView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                ad_cover_Fl.addView(adMediaView, flp);

                // Images the MediaView adds as children get adjustViewBounds, so they keep their
                // aspect ratio within the WRAP_CONTENT height.
                adMediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View view, View view1) {
                        if (view1 instanceof ImageView) {
                            ((ImageView) view1).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View view, View view1) {

                    }
                });

                if (customAdmobNativeAd.getAppInstallAd() != null) {
                    ((NativeAppInstallAdView) adView).setMediaView(adMediaView);
                } else {
                    ((NativeContentAdView) adView).setMediaView(adMediaView);
                }

                if (this.coverSizeChangeListener != null) {
                    // The cover root container passed here is null if the layout does not define
                    // it.
                    this.coverSizeChangeListener.onAdClick(ad_cover_root_Fl, -1, -1);
                }
            } else {
                // Without a cover, the icon comes from the wrapper's bitmap, and the icon view is
                // hidden when that bitmap is missing or recycled.
                if (logo_Iv != null) {
                    Bitmap logoBitmap = customAdmobNativeAd.getIconBitmap();
                    if (logoBitmap != null && !logoBitmap.isRecycled()) {
                        logo_Iv.setImageBitmap(logoBitmap);
                        if (logo_Iv.getVisibility() != View.VISIBLE) {
                            logo_Iv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (logo_Iv.getVisibility() == View.VISIBLE) {
                            logo_Iv.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Reached in both modes, so the static cover image view always ends up hidden.
            if (cover_Iv != null && cover_Iv.getVisibility() == View.VISIBLE) {
                cover_Iv.setVisibility(View.GONE);
            }

            if (adView instanceof NativeContentAdView) {
                NativeContentAdView contentAdView = (NativeContentAdView) adView;

                if (title_Tv != null) {
                    contentAdView.setHeadlineView(title_Tv);
                }

                if (text_Tv != null) {
                    contentAdView.setBodyView(text_Tv);
                }

                // The whole inflated layout is registered as the call-to-action view, not just the
                // button.
                contentAdView.setCallToActionView(layout);
                if (logo_Iv != null) {
                    contentAdView.setLogoView(logo_Iv);
                    // In cover mode the icon is taken from the ad's own logo image rather than the
                    // wrapper bitmap; without a logo, the icon view is hidden.
                    if (loadCover) {
                        NativeAd.Image logo = customAdmobNativeAd.getContentAd().getLogo();
                        if (logo != null) {
                            logo_Iv.setImageDrawable(logo.getDrawable());
                        } else {
                            logo_Iv.setVisibility(View.GONE);
                        }
                    }
                }
                // The ad is bound only after its asset views have been registered.
                adView.setNativeAd(customAdmobNativeAd.getContentAd());

            } else {
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adView;
                if (title_Tv != null) {
                    appInstallAdView.setHeadlineView(title_Tv);
                }
                if (text_Tv != null) {
                    appInstallAdView.setBodyView(text_Tv);
                }
                appInstallAdView.setCallToActionView(layout);
                if (logo_Iv != null) {
                    appInstallAdView.setIconView(logo_Iv);
                    if (loadCover) {
                        // The app-install branch mirrors the content branch but uses the ad's icon
                        // image in place of its logo.
                        NativeAd.Image icon = customAdmobNativeAd.getAppInstallAd().getIcon();
                        if (icon != null) {
                            logo_Iv.setImageDrawable(icon.getDrawable());
                        } else {
                            logo_Iv.setVisibility(View.GONE);
                        }
                    }
                }
                adView.setNativeAd(customAdmobNativeAd.getAppInstallAd());
            }

            // The layout and the ad view both receive the configured size, and the extra
            // FrameLayout around them is the view handed to the banner listener.
            adView.addView(layout, new FrameLayout.LayoutParams(width, height));

            FrameLayout outLayout = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            outLayout.addView(adView, params);

            return outLayout;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Receives every AdMob callback for this banner plus the wrapper's image-load result. Ad
     * callbacks can arrive after onInvalidate, so the load paths check uiHandler and context
     * first.
     */
    private class AdmobAdvancedNativeAdListener extends AdListener implements AdmobNativeAdWrapper.LoadListener, NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {

        public AdmobAdvancedNativeAdListener() {
        }

        /**
         * Loaded ads are handled in the format-specific callbacks below instead.
         */
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (mBannerListener != null) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {
            if (mBannerListener == null) {
                return;
            }
            mBannerListener.onLeaveApplication();
        }


        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
            if (uiHandler == null || context == null) {
                return;
            }
            customAdmobNativeAd = new AdmobNativeAdWrapper(context, ad);
            if (loadCover) {
                customAdmobNativeAd.loadImages(loadCover, this);
            } else {
                customAdmobNativeAd.loadImages(this);
            }
        }

        @Override
        public void onContentAdLoaded(NativeContentAd ad) {
            if (uiHandler == null || context == null) {
                return;
            }
            customAdmobNativeAd = new AdmobNativeAdWrapper(context, ad);
            if (loadCover) {
                customAdmobNativeAd.loadImages(loadCover, this);
            } else {
                customAdmobNativeAd.loadImages(this);
            }
        }

        @Override
        public void loadSuccess(AdmobNativeAdWrapper adWrapper) {
            if (uiHandler == null || context == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uiHandler == null || context == null) {
                        return;
                    }

                    // This local shadows the adView field; it holds the outer frame returned by
                    // loadAdmobNativeAdView.
                    View adView = loadAdmobNativeAdView();

                    if (adView != null) {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerLoaded(adView);
                        }
                    } else {
                        if (mBannerListener != null) {
                            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                        }
                    }
                }
            });
        }

        @Override
        public void loadFailed(AdmobNativeAdWrapper adWrapper) {
            if (uiHandler == null || context == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uiHandler == null || context == null) {
                        return;
                    }
                    if (mBannerListener != null) {
                        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
                }
            });
        }
    }


}
