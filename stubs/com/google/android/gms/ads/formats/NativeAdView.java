// Stand-in for AdMob (Google Mobile Ads SDK): the view a native ad is bound to; a click on its
// call-to-action view counts as an ad click. Not the real SDK.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View callToActionView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    /**
     * Only the call-to-action view reports clicks; the SDK tracks all asset views.
     */
    public void setNativeAd(final NativeAd ad) {
        if (mediaView != null) mediaView.showMedia();
        if (callToActionView != null) {
            callToActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.onClicked();
                }
            });
        }
    }
}
