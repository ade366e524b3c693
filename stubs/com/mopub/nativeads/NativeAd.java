// Stand-in for MoPub (MoPub SDK): a loaded native test ad; a click on the prepared view is
// reported to its event listener. Not the real SDK.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    final String title = "Test Ad";
    final String text = "A plain test ad from the ad stand-in.";
    final String callToAction = "Install";
    private final MoPubStaticNativeAdRenderer renderer;
    private MoPubNativeEventListener listener;
    private View prepared;

    NativeAd(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public void renderAdView(View view) {
        if (renderer != null) renderer.render(view, this);
    }

    public void prepare(final View view) {
        prepared = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is only passed to the listener here, while MoPub also opens the ad's
                // click-through destination.
                if (listener != null) listener.onClick(v);
            }
        });
        // In this stub the impression is reported at once, while MoPub reports it only after the
        // ad view has stayed on screen.
        if (listener != null) listener.onImpression(view);
    }

    public void destroy() {
        if (prepared != null) prepared.setOnClickListener(null);
        prepared = null;
        listener = null;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
