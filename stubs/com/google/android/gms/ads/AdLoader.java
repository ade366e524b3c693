// Stand-in for AdMob (Google Mobile Ads SDK): loads a native ad; with a network the answer is a
// plain app-install test ad (or a content test ad when only that format is asked for), else a
// network error to the AdListener. Not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.TestNativeAds;

public final class AdLoader {
    private final Builder b;

    private AdLoader(Builder b) {
        this.b = b;
    }

    /**
     * The request is ignored here. The answer depends only on connectivity and on which format
     * listener is set.
     */
    public void loadAd(AdRequest request) {
        final boolean network = TestAdServer.hasNetwork(b.context);
        TestAdServer.post(new Runnable() {
            @Override
            public void run() {
                if (!network) {
                    if (b.adListener != null) b.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                } else if (b.appInstall != null) {
                    b.appInstall.onAppInstallAdLoaded(TestNativeAds.appInstallAd(b.adListener));
                } else if (b.content != null) {
                    b.content.onContentAdLoaded(TestNativeAds.contentAd(b.adListener));
                } else if (b.adListener != null) {
                    b.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstall;
        private NativeContentAd.OnContentAdLoadedListener content;
        private AdListener adListener;

        /**
         * The adUnitId is dropped in this stub, unlike the SDK, which requests ads for it.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context.getApplicationContext();
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) {
            appInstall = l;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) {
            content = l;
            return this;
        }

        public Builder withAdListener(AdListener l) {
            adListener = l;
            return this;
        }

        /**
         * The options are ignored here.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
