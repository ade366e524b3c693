// Stand-in for Audience Network (Facebook Audience Network SDK): the "AdChoices" mark of a native
// ad, here a plain "Ad" label. Not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
        // Shows a plain "Ad" label, unlike the SDK's AdChoices icon.
        setText("Ad");
    }
}
