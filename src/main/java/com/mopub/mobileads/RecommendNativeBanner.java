/*
 * Shows a self-promotion banner for another app, picked from a JSON list that AdConfigUtil
 * supplies, without any ad network. loadBanner reads layout and size options from the local
 * extras, fails with ADAPTER_CONFIGURATION_ERROR when no JSON is available, and creates a
 * main-thread Handler. loadRecommend then gets an item from fetchRecommend and builds its view in
 * loadView. The candidate pool is a static list shared by all instances: it is filled from the
 * JSON only when empty, and each pick removes its item. Icon and cover images are decoded on
 * background threads and applied through the Handler, and a click opens the item's market URL and
 * reports onBannerClicked.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.utils.BitmapUtils;
import com.cc.promote.utils.PackageUtils;
import com.cc.promote.utils.DensityUtils;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdConfigUtil;
import unnamed.AdItem;
import unnamed.OnAdViewClickListener;

/**
 * 自推广广告
 */
public class RecommendNativeBanner extends CustomEventBanner {

    /**
     * Layout inflated for the banner; a "LayoutId" local extra replaces it.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    private CustomEventBannerListener mBannerListener;
    private Context context;
    /**
     * Width in pixels of the inflated layout; -1 equals LayoutParams.MATCH_PARENT.
     */
    private int width = -1;
    /**
     * Height in pixels; reset to 50 dp on every load before the extras may override it.
     */
    private int height = -1;
    /**
     * When true, the item's cover image is decoded and shown in the layout's cover view.
     */
    private boolean loadCover;
    private String mopubAdId = null;
    /**
     * Wrapper returned as the banner; onInvalidate detaches and clears it.
     */
    private FrameLayout nativeAdView;
    /**
     * Item currently shown; the background image threads and the click handler read it.
     */
    private AdItem selfAd;
    /**
     * Handler on the main looper, used by the worker threads to apply decoded bitmaps to views.
     */
    private Handler uiHandler;
    private OnAdViewClickListener coverSizeChangeListener;

    /**
     * Static pool of items to pick from, shared by every instance of this class; each pick removes
     * its entry, and the pool is rebuilt from the JSON only once it is empty.
     */
    private static ArrayList<AdItem> randomList = new ArrayList<>();

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        this.context = context;
        height = DensityUtils.dpToPx(context, 50);
        checkLocalExtras(localExtras);
        // JSON array of candidate apps; when it is null or empty the load ends before any view is
        // built.
        String recommendJson = AdConfigUtil.getRecommendJson(context);
        if (TextUtils.isEmpty(recommendJson)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (context != null) {
            uiHandler = new Handler(context.getMainLooper());
        }
        loadRecommend(recommendJson);
    }

    private AdItem fetchRecommend(String json) {
        // Parsing happens only when the pool is empty; for example, three usable entries fill it
        // once, the next three loads each take one, and the fourth load parses again.
        if (randomList.isEmpty()) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJson = array.getJSONObject(i);
                    String pkgName = itemJson.optString("package", "");
                    // Apps already installed on the device, and those AdConfigUtil excludes, are
                    // never offered.
                    if (PackageUtils.getInstance().isInstalled(context, pkgName)) {
                        continue;
                    }

                    if (AdConfigUtil.isExcluded(context, pkgName, 1)) {
                        continue;
                    }

                    AdItem item = new AdItem();
                    item.packageName = pkgName;
                    item.marketUrl = itemJson.optString("market_url", "");
                    item.appName = itemJson.optString("app_name", "");
                    item.description = itemJson.optString("app_des", "");
                    item.iconPath = itemJson.optString("app_icon", "");
                    item.action = itemJson.optString("action", "");
                    item.coverPath = itemJson.optString("app_cover", "");
                    // Only entries with a non-empty "app_cover" path enter the pool, even when the
                    // cover will not be shown.
                    if (!item.coverPath.equals("")) {
                        randomList.add(item);
                    }
                }
            } catch (JSONException e) {
                // A parse error ends the loop, and the items added before it stay in the pool.
                e.printStackTrace();
            }
        }

        // A random index in [0, size) picks the item, for example 0 to 2 for three entries, and
        // the pick is removed so it cannot repeat until the pool refills.
        if (randomList.size() > 0) {
            Random random = new Random();
            selfAd = randomList.get(random.nextInt(randomList.size()));
            randomList.remove(selfAd);
        }
        return selfAd;
    }

    private void loadRecommend(String jsonStr) {
        selfAd = fetchRecommend(jsonStr);
        if (selfAd == null) {
            // No available candidate is reported as NETWORK_NO_FILL.
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        // A null from loadView means inflation or view setup failed, and it is reported as
        // INTERNAL_ERROR.
        View adView = loadView();
        if (adView != null && mBannerListener != null) {
            mBannerListener.onBannerLoaded(adView);
        } else if (mBannerListener != null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    private View loadView() {
        nativeAdView = new FrameLayout(context);
        View mNativeAdView = null;
        try {
            // Inflated without a parent so the wrapper can attach it with the configured width and
            // height.
            mNativeAdView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == mNativeAdView) {
            return null;
        }
        try {
            // Each view is looked up by id and may be absent from a custom layout; a view is
            // filled only when it is found.
            TextView titleView = (TextView) mNativeAdView.findViewById(R.id.admob_native_title);
            TextView descView = (TextView) mNativeAdView.findViewById(R.id.admob_native_desc);
            View ctaView = mNativeAdView.findViewById(R.id.admob_native_btn);
            final ImageView iconImageView = (ImageView) mNativeAdView.findViewById(R.id.admob_native_icon);
            final ImageView coverImageView = (ImageView) mNativeAdView.findViewById(R.id.admob_native_cover);

            if (null != titleView) {
                // An empty text field hides its view rather than leaving it blank.
                if (TextUtils.isEmpty(selfAd.appName)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    // appName is parsed as HTML, while the description is set as plain text.
                    titleView.setText(Html.fromHtml(selfAd.appName));
                }
            }
            if (null != descView) {
                if (TextUtils.isEmpty(selfAd.description)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(selfAd.description);
                }
            }
            if (null != ctaView) {
                if (ctaView instanceof TextView) {
                    ((TextView)ctaView).setText(selfAd.action);
                }
            }

            // Decoding runs on a new thread to keep file reading off the main thread, and the
            // result is posted back through uiHandler because views may only be changed on the
            // main thread.
            if (null != iconImageView) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File appIcon = new File(selfAd.iconPath);
                            // iconPath is a local file path; when the file is missing nothing is
                            // posted and the icon view stays as the layout set it.
                            if (appIcon.exists()) {
                                final Bitmap app_icon_bitmap = BitmapFactory
                                        .decodeFile(selfAd.iconPath);// 获取bitmap

                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {
                                            if (iconImageView == null) {
                                                return;
                                            }
                                            // A null or recycled bitmap hides the icon completely.
                                            if (app_icon_bitmap != null
                                                    && !app_icon_bitmap.isRecycled()) {
                                                if (iconImageView != null) {
                                                    iconImageView.setImageBitmap(app_icon_bitmap);
                                                }
                                                if (iconImageView.getVisibility() != View.VISIBLE) {
                                                    iconImageView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                iconImageView.setVisibility(View.GONE);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }

                    }
                }).start();


            }

            // The cover is loaded only when the caller asked for it through "adLoadCover".
            if (null != coverImageView && loadCover) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (new File(selfAd.coverPath).exists()) {
                                // Both bounds passed to decodeBitmap are the screen width in
                                // pixels, and RGB_565 stores 2 bytes per pixel instead of 4.
                                final Bitmap coverBitmap = BitmapUtils.decodeBitmap(
                                        context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().widthPixels, selfAd.coverPath, Bitmap.Config.RGB_565);

                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {
                                            if (coverImageView == null) {
                                                return;
                                            }
                                            if (coverBitmap != null
                                                    && !coverBitmap.isRecycled()) {
                                                if (coverImageView != null) {
                                                    // The listener receives the decoded width and height
                                                    // before the bitmap is set on the view.
                                                    if (coverSizeChangeListener != null) {
                                                        coverSizeChangeListener.onAdClick(coverImageView, coverBitmap.getWidth(), coverBitmap.getHeight());
                                                    }
                                                    coverImageView.setImageBitmap(coverBitmap);
                                                }
                                                if (coverImageView.getVisibility() != View.VISIBLE) {
                                                    coverImageView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                // Without a usable bitmap the cover becomes
                                                // INVISIBLE, not GONE, so it still takes up its
                                                // space in the layout.
                                                coverImageView.setVisibility(View.INVISIBLE);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

            // With the default width of -1 the layout fills the wrapper, and its height defaults
            // to 50 dp.
            nativeAdView.addView(mNativeAdView, new FrameLayout.LayoutParams(width, height));

            // The click listener is set on the inflated layout, not on the wrapper.
            mNativeAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selfAd != null) {
                        try {
                            // First tries the market URL with the Play Store app only; if starting
                            // it throws, the same URL is retried with any app that can view it.
                            // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an
                            // Activity.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.vending");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The click is reported even when neither activity could be started.
                        if (null != mBannerListener) {
                            mBannerListener.onBannerClicked();
                        }
                    }
                }
            });
            return nativeAdView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Only the "LayoutId" key sets the layout here; each value that is present must have the type
     * it is cast to, or loadBanner throws.
     */
    private void checkLocalExtras(final Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth")) {
                width = (Integer) localExtras.get("adWidth");
            }

            if (localExtras.containsKey("adHeight")) {
                height = (Integer) localExtras.get("adHeight");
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
    protected void onInvalidate() {
        // Drops the wrapper and the current item but leaves the static pool as it is, so later
        // loads keep drawing from it.
        if (null != nativeAdView) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }
        selfAd = null;
    }
}
