/*
 * Native ad for the output list slots. It is built with the provider that created it rather than a
 * singleton, so each list's provider owns its ads. buildWrapper is static and public, so any ad
 * view can be wrapped in the same list container and returned with matching margins.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;

public class OutputListAd extends NativeAd2 {

    private FrameLayout.LayoutParams frameParams;

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return isInvalidated();
    }

    OutputListAd(Context context, OutputListAdProvider provider) {
        super(context, provider, "YOUR_OUTPUT_LIST_AD_UNIT_ID", false,
                R.layout.output_list_ad, R.layout.output_list_ad_fan, 1);
    }

    @Override
    protected View wrapView(@NonNull View view) {
        // first is the container view and second holds the margins the host should apply; the
        // margins are cached for getLayoutParams.
        Pair<? extends View, FrameLayout.LayoutParams> pair = buildWrapper(view);
        frameParams = pair.second;
        return pair.first;
    }

    public FrameLayout.LayoutParams isInvalidated() {
        return frameParams;
    }

    @NonNull
    public static Pair<? extends View, FrameLayout.LayoutParams> buildWrapper(@NonNull View adView) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(adView.getContext()).inflate(R.layout.output_list_ad_parent, null, false);
        int mh = DisplayUtils.dpToPx(adView.getContext(), 8.0F);
        // Both margins use 8dp. The top margin gets half, so with mv of 24px the layout has top
        // 12px, bottom 24px and 24px on each side.
        int mv = DisplayUtils.dpToPx(adView.getContext(), 8.0F);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = mh;
        params.leftMargin = mh;
        params.bottomMargin = mv;
        params.topMargin = mv / 2;
        // The ad is given the fixed ad_card_height in pixels instead of wrapping its content, so
        // every list ad has the same height.
        viewGroup.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                adView.getContext().getResources().getDimensionPixelOffset(R.dimen.ad_card_height)));

        return new Pair<>(viewGroup, params);
    }
}
