/*
 * Wraps a native ad view in a card container and sizes it for the recording-result screen.
 * wrapView sets the cover image width and builds card margins from the full-screen feature flag,
 * and getLayoutParams later returns those margins to the caller. The margins stay null until
 * wrapView has run.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;

import unnamed.AppConfig;

public class ResultCardAd extends NativeAd2 {
    /**
     * Filled in by wrapView and returned by getLayoutParams; the horizontal margins match the
     * padding subtracted from the cover width.
     */
    private FrameLayout.LayoutParams cardParams;

    ResultCardAd(Context context) {
        super(context, ResultCardAdFactory.getInstance(), "YOUR_AD_UNIT_ID", true, R.layout.card_ad, R.layout.card_ad_fan, 1);
    }

    @Override
    protected View wrapView(View view) {
        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.card_ad_layout, null, false);
        int hPadding;
        // The flag picks both the side padding (16 dp vs 21 dp) and the base width the cover is
        // fitted to, so the two stay consistent.
        final boolean isFullScreen = AppConfig.isFeatureEnabled("isFullScreenRecordResult");
        if(isFullScreen) {
            hPadding = DisplayUtils.dpToPx(view.getContext(), 16);
        } else {
            hPadding = DisplayUtils.dpToPx(view.getContext(), 21);
        }
        int vPadding = DisplayUtils.dpToPx(view.getContext(), 8);
        View cover = view.findViewById(R.id.admob_native_cover);
        if(cover != null) {
            ViewGroup.LayoutParams params = cover.getLayoutParams();
            if(isFullScreen) {
                // For example, on a 1080 px wide screen with a 48 px padding, the cover gets 1080
                // - 96 = 984 px.
                params.width = DisplayUtils.getScreenWidth(view.getContext()) - hPadding * 2;
            } else {
                params.width = view.getContext().getResources().getDimensionPixelOffset(R.dimen.result_dialog_width) - hPadding * 2;
            }
        }
        // The margins go on these separate params, which getLayoutParams hands out, rather than on
        // the inner view, which fills the wrapper edge to edge.
        cardParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cardParams.rightMargin = hPadding;
        cardParams.leftMargin = hPadding;
        cardParams.bottomMargin = vPadding;
        wrapper.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return wrapper;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return isInvalidated();
    }

    public FrameLayout.LayoutParams isInvalidated() {
        return cardParams;
    }
}
