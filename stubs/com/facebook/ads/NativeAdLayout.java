// Stand-in for Audience Network (Facebook Audience Network SDK): the frame a native ad is laid
// out in. Not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
