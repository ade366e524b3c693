// Stand-in for Audience Network (Facebook Audience Network SDK): what its ad types share here: the
// placement, the listener, and a load answered with a plain test ad when the device has a network,
// or a network error when it does not. Not the real SDK.
package com.facebook.ads;

import android.content.Context;

abstract class TestAd<L extends AdListener> implements Ad {
    protected final Context context;
    private final String placementId;
    protected L listener;
    protected boolean loaded;

    TestAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        // Answers from the connection state alone; no request is sent, unlike the SDK.
        final boolean network = TestAds.hasNetwork(context);
        TestAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (network) {
                    loaded = true;
                    listener.onAdLoaded(TestAd.this);
                } else {
                    listener.onError(TestAd.this, AdError.NETWORK_ERROR);
                }
            }
        });
    }
}
