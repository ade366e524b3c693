/*
 * Gives every item the same left and right inset so that each 28dp item sits centred in one
 * seventh of the screen's shorter side minus 40dp.
 */
package com.jalralin.stickerutils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.utils.MediaUtils;

public class StickerUnitItemDecoration extends RecyclerView.ItemDecoration {

    private int mOffset;

    public StickerUnitItemDecoration(Context context) {

        int itemSize = MediaUtils.dpToPx(context, 28.0f);
        int margin = MediaUtils.dpToPx(context, 40);
        int screenWidth = MediaUtils.getScreenMinSize(context) - margin;
        int spacing = screenWidth / 7;
        // Example: if the conversions give 56 and 80 px on a 720 px screen, spacing is 640 / 7 =
        // 91 and the offset is (91 - 56) / 2 = 17.
        mOffset = (spacing - itemSize)/2;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = mOffset;
        outRect.right = mOffset;

    }
}
