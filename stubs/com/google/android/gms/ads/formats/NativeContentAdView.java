// Stand-in for AdMob (Google Mobile Ads SDK): view of a native content ad. Not the real SDK.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    /**
     * The logo view is not kept, unlike the SDK.
     */
    public void setLogoView(View view) {
    }
}
