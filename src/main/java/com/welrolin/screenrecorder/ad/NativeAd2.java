/*
 * Loads one native ad per instance through a MoPub banner view and reports the result to the
 * ListenableAdLoader that created it. The loader calls load and hears onAdLoaded or onAdFailed. A
 * screen takes the wrapped view from getAdView and calls close when done, which destroys the
 * banner and detaches the ad from the loader. The loading, loaded and closed flags guard each
 * step, and loadTime decides expiry.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

/**
 * A native ad card: a MoPub banner slot whose adapters fill the given AdMob or Audience Network
 * layout (with a cover image when asked). The subclass wraps the loaded view for its screen.
 */
public abstract class NativeAd2 extends Ad2 {
    /** A loaded ad is stale after an hour. */
    private static final long EXPIRE_MS = 60 * 60 * 1000L;

    /**
     * These are set once by the constructor; localExtras reaches the banner's adapters through
     * setLocalExtras in load.
     */
    private final Context context;
    private final ListenableAdLoader loader;
    private final String adUnitId;
    private final Map<String, Object> localExtras = new HashMap<>();
    /**
     * The banner is created only by load, so it stays null on an instance that was never loaded.
     */
    private MoPubView banner;
    private View wrapper;
    private boolean loading;
    private boolean loaded;
    private boolean clicked;
    private boolean closed;
    /**
     * This is 0 until the banner loads, which keeps isExpired false before then.
     */
    private long loadTime;

    protected NativeAd2(Context context, ListenableAdLoader loader, String adUnitId, boolean loadCover,
                        int admobLayoutId, int fanLayoutId, int adChoicePosition) {
        this.context = context;
        this.loader = loader;
        this.adUnitId = adUnitId;
        // The same layout id is stored under both admobLayoutId and LayoutId, so either key gives
        // the AdMob layout.
        localExtras.put("admobLayoutId", admobLayoutId);
        localExtras.put("facebookLayoutId", fanLayoutId);
        localExtras.put("LayoutId", admobLayoutId);
        localExtras.put("adLoadCover", loadCover);
        localExtras.put("adChoicePosition", adChoicePosition);
        localExtras.put("adHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
        localExtras.put("adMopubId", adUnitId);
    }

    public abstract ViewGroup.LayoutParams getLayoutParams();

    /** Puts the loaded ad view into this placement's frame. */
    protected abstract View wrapView(View view);

    void load() {
        // An instance loads at most once, even after a failure; ListenableAdLoader.preload builds
        // a fresh instance for the next try.
        if (closed || loading || loaded) {
            return;
        }
        loading = true;
        banner = new MoPubView(context);
        banner.setAdUnitId(adUnitId);
        banner.setLocalExtras(localExtras);
        banner.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView view) {
                loading = false;
                loaded = true;
                loadTime = System.currentTimeMillis();
                // The loader passes the ad on only if it is still the loader's current ad, so a
                // late load of a replaced ad reaches no listener.
                loader.onAdLoaded(NativeAd2.this);
            }

            @Override
            public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
                // A failed ad keeps loaded false, and the loader drops it so that the next preload
                // starts over.
                loading = false;
                loader.onAdFailed(NativeAd2.this);
            }

            @Override
            public void onBannerClicked(MoPubView view) {
                clicked = true;
            }

            @Override
            public void onBannerExpanded(MoPubView view) {
            }

            @Override
            public void onBannerCollapsed(MoPubView view) {
            }
        });
        banner.loadAd();
    }

    /** The wrapped ad view, built once; null until the ad has loaded or after close. */
    public View getAdView() {
        if (!loaded || closed) {
            return null;
        }
        // The wrapper is built once and reused, so later calls return the same view instead of
        // wrapping the banner again.
        if (wrapper == null) {
            wrapper = wrapView(banner);
        }
        return wrapper;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isLoaded() {
        return loaded && !closed;
    }

    @Override
    public boolean isExpired() {
        // The ad expires only once more than an hour has passed: with loadTime = 1,000 it is still
        // fresh at 3,601,000 and expired at 3,601,001.
        return loadTime > 0 && System.currentTimeMillis() - loadTime > EXPIRE_MS;
    }

    public boolean isClicked() {
        return clicked;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // Repeated calls do nothing, and isLoaded and getAdView treat the ad as gone from here on.
        closed = true;
        loading = false;
        if (banner != null) {
            banner.destroy();
        }
        Views.removeFromParent(wrapper);
        // After detaching, the loader no longer holds this ad, so its next preload creates a new
        // one.
        loader.detachAd(this);
    }
}
