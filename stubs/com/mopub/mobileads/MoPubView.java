// Stand-in for MoPub (MoPub SDK): a banner slot. In place of MoPub's ad server, whose waterfall
// names the adapters to try, it tries the app's own CustomEventBanner adapters in WATERFALL order,
// loaded by class name as the SDK does, each given the ad unit id; the first banner that loads is
// shown in this view. Not the real SDK.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class MoPubView extends FrameLayout {
    static final String[] WATERFALL = {
            "com.mopub.mobileads.AdmobNativeBanner",
            "com.mopub.mobileads.FacebookNativeBannerWrapper",
            "com.mopub.mobileads.MopubNativeBanner",
            "com.mopub.mobileads.RecommendNativeBanner"};

    private String adUnitId;
    private Map<String, Object> localExtras = new HashMap<>();
    private BannerAdListener listener;
    private CustomEventBanner current;
    private boolean autorefresh = true;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras == null ? new HashMap<String, Object>() : new HashMap<>(localExtras);
    }

    public Map<String, Object> getLocalExtras() {
        return localExtras;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Only the flag is kept: this stub never reloads the banner on a timer, while MoPub's view
     * refreshes its ad periodically when autorefresh is enabled.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    public boolean getAutorefreshEnabled() {
        return autorefresh;
    }

    public void loadAd() {
        destroyed = false;
        loadFrom(0, MoPubErrorCode.NO_FILL);
    }

    private void loadFrom(final int index, MoPubErrorCode lastError) {
        if (destroyed) return;
        invalidateCurrent();
        if (index >= WATERFALL.length) {
            if (listener != null) listener.onBannerFailed(this, lastError);
            return;
        }
        final CustomEventBanner banner;
        try {
            banner = (CustomEventBanner) Class.forName(WATERFALL[index]).newInstance();
        } catch (Exception | LinkageError e) {
            loadFrom(index + 1, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        current = banner;
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("adUnitID", adUnitId);
        serverExtras.put("placement_id", adUnitId);
        banner.loadBanner(getContext(), new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                if (destroyed || current != banner) return;
                removeAllViews();
                if (bannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                addView(bannerView);
                if (listener != null) listener.onBannerLoaded(MoPubView.this);
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                if (destroyed || current != banner) return;
                loadFrom(index + 1, errorCode);
            }

            @Override
            public void onBannerClicked() {
                if (listener != null) listener.onBannerClicked(MoPubView.this);
            }

            @Override
            public void onBannerExpanded() {
                if (listener != null) listener.onBannerExpanded(MoPubView.this);
            }

            @Override
            public void onBannerCollapsed() {
                if (listener != null) listener.onBannerCollapsed(MoPubView.this);
            }

            @Override
            public void onBannerImpression() {
                // an impression leaves the banner's state as it is
            }

            @Override
            public void onLeaveApplication() {
                // leaving the app from a banner counts as its click, as in MoPub's adapter
                if (listener != null) listener.onBannerClicked(MoPubView.this);
            }
        }, localExtras, serverExtras);
    }

    private void invalidateCurrent() {
        if (current != null) {
            CustomEventBanner old = current;
            current = null;
            old.onInvalidate();
        }
    }

    public void destroy() {
        destroyed = true;
        invalidateCurrent();
        removeAllViews();
        listener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
