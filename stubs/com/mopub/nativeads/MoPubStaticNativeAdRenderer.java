// Stand-in for MoPub (MoPub SDK): renders a native ad's assets into the bound views. Not the real
// SDK.
package com.mopub.nativeads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {
    private final ViewBinder binder;

    public MoPubStaticNativeAdRenderer(ViewBinder binder) {
        this.binder = binder;
    }

    void render(View view, NativeAd ad) {
        setText(view, binder.titleId, ad.title);
        setText(view, binder.textId, ad.text);
        setText(view, binder.callToActionId, ad.callToAction);
        // Image views get plain colours, where the SDK shows the ad's downloaded images.
        setImage(view, binder.iconImageId, Color.rgb(0x1E, 0x88, 0xE5));
        setImage(view, binder.mainImageId, Color.rgb(0x90, 0xCA, 0xF9));
        setImage(view, binder.privacyInformationIconImageId, Color.GRAY);
    }

    private static void setText(View root, int id, String text) {
        View v = id == 0 ? null : root.findViewById(id);
        if (v instanceof TextView) ((TextView) v).setText(text);
    }

    private static void setImage(View root, int id, int color) {
        View v = id == 0 ? null : root.findViewById(id);
        if (v instanceof ImageView) ((ImageView) v).setImageDrawable(new ColorDrawable(color));
    }
}
