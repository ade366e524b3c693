// Stand-in for AdMob (Google Mobile Ads SDK): the frame a native ad's main image goes in, here a
// plain colour image. Not the real SDK.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    void showMedia() {
        removeAllViews();
        ImageView image = new ImageView(getContext());
        // A plain colour in place of the ad's media.
        image.setImageDrawable(new NativeAd.Image(Color.rgb(0x90, 0xCA, 0xF9)).getDrawable());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
