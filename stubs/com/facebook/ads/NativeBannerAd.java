// Stand-in for Audience Network (Facebook Audience Network SDK): a native banner that loads a
// plain test ad (advertiser, body text, call to action) and reports clicks on the views
// registered for interaction. Not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeBannerAd extends TestAd<NativeAdListener> {
    private List<View> registered;

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The bid payload is ignored.
     */
    public void loadAdFromBid(String bidPayload) {
        loadAd();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        return loaded ? "Test Ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "A plain test ad from the ad stand-in." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public void registerViewForInteraction(View view, ImageView iconView, List<View> clickableViews) {
        registered = clickableViews;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(NativeBannerAd.this);
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
        }
        // Logs the impression at once; the SDK waits until the view is seen.
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        if (registered != null) {
            for (View v : registered) {
                v.setOnClickListener(null);
            }
            registered = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }
}
