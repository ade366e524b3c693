// Stand-in for MoPub (MoPub SDK): requests a native ad; with a network the answer is a plain
// test ad, else a connection error. Not the real SDK.
package com.mopub.nativeads;

import android.content.Context;

import com.mopub.common.TestAds;

public class MoPubNative {
    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The parameters are ignored here, while the SDK asks the server for the desired assets.
     */
    public void makeRequest(RequestParameters parameters) {
        final boolean network = TestAds.hasNetwork(context);
        TestAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (network) {
                    listener.onNativeLoad(new NativeAd(renderer));
                } else {
                    listener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
