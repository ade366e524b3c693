// Stand-in for AdMob (Google Mobile Ads SDK): view of a native app-install ad. Not the real SDK.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    /**
     * The icon view is not kept, unlike the SDK.
     */
    public void setIconView(View view) {
    }
}
