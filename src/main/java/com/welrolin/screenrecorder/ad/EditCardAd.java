/*
 * Builds the native ad card for the edit-card slot. It hands NativeAd2 the shared
 * EditCardProvider, an ad unit id and two layouts, then wraps the ad view it gets back in a card
 * container. wrapView computes the margins that getLayoutParams returns, so getLayoutParams yields
 * null until wrapView has run.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;

public class EditCardAd extends NativeAd2 {

    private FrameLayout.LayoutParams frameParams;


    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return isInvalidated();
    }

    EditCardAd(Context context) {
        // Uses the EditCardProvider singleton rather than a provider passed in, so every edit card
        // is tied to the same loader.
        super(context, EditCardProvider.getInstance(), "YOUR_EDIT_CARD_AD_UNIT_ID", true,
                R.layout.card_ad, R.layout.card_ad_fan, 1);
    }

    @Override
    protected View wrapView(View view) {
        Context context = view.getContext();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.card_ad_layout, null, false);
        // The 16dp margin is applied on both sides; the 8dp value is used only as the bottom
        // margin.
        int marginH = DisplayUtils.dpToPx(context, 16.0F);
        int marginV = DisplayUtils.dpToPx(context, 8.0F);

        View cover = view.findViewById(R.id.admob_native_cover);
        if(cover!=null) {
            Point screenSize = DisplayUtils.getScreenSize(context);
            // The cover width follows the shorter screen side in either orientation: with marginH
            // of 48px, a 1080x2340 screen gives 1080 - 96 = 984px.
            cover.getLayoutParams().width = Math.min(screenSize.x, screenSize.y) - marginH*2;
        }

        // These are the margins the host gets from getLayoutParams; the ad view itself goes into
        // the card at full width with its own new params.
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.rightMargin = marginH;
        frameParams.leftMargin = marginH;
        frameParams.bottomMargin = marginV;
        viewGroup.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return viewGroup;
    }

    public FrameLayout.LayoutParams isInvalidated() {
        return frameParams;
    }
}
