/*
 * Static helpers for the track panel: pulling a frame from a media file, finding the view holder
 * under a point, turning an item range into a rectangle whose x includes the RecyclerView's left
 * edge, and building default slider parameters with bottom-aligned thumbs. calculateLineItemRect
 * asks the adapter for the range and passes it on to calculateItemRect.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.track.layouts.SliderParams;
import com.jalralin.track.layouts.TrackPanelAdapter;

import unnamed.ClipTimelineUtils;
import unnamed.ImageSize;

public class TrackUtils {

    public static Bitmap extractFrame(String path, long time) {
        Bitmap bitmap = null;
        // time is in microseconds, as getFrameAtTime expects; any failure gives null, and release
        // runs in finally even when decoding fails.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static RecyclerView.ViewHolder findViewHolderAt(RecyclerView rv, float x, float y) {
        // A null view, or no child under (x, y), gives null.
        View childView = rv != null ? rv.findChildViewUnder(x, y) : null;
        RecyclerView.ViewHolder holder = null;
        if (childView != null) {
            holder = rv.getChildViewHolder(childView);
        }
        return holder;
    }

    public static RectF calculateLineItemRect(TrackPanelAdapter panelAdapter,
                                              RecyclerView targetView, RecyclerView.ViewHolder holder,
                                              int startIndex, int endIndex) {
        if (panelAdapter == null) {
            Logger.logError("TrackUtils", "calculateLineItemRect failed, panelAdapter == null");
            return null;
        }

        Rect range = new Rect();
        // fillBounds fills range from startIndex and endIndex; only its left and top are used
        // below.
        panelAdapter.fillBounds(range, startIndex, endIndex);
        return calculateItemRect(targetView, holder, range);
    }

    public static RectF calculateItemRect(RecyclerView targetView, RecyclerView.ViewHolder holder, Rect range) {
        Rect newRange = range;
        // A null range becomes an empty Rect with all sides zero, so no offset is added.
        if (newRange == null) {
            newRange = new Rect();
            newRange.setEmpty();
        }

        RectF bounds;
        final int adapterPosition = holder.getAdapterPosition();
        // holder must be non-null; -1 (RecyclerView.NO_POSITION) means it is not bound to an
        // adapter item, so null is returned.
        if (adapterPosition == -1) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = targetView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        View itemView = holder.itemView;
        if (itemView == null) {
            return null;
        }

        OrientationHelper orientationHelper = OrientationHelper
            .createHorizontalHelper(layoutManager);

        float width = itemView.getWidth();
        float height = itemView.getHeight();
        // Example: decorated start 120, range.left 30 and targetView left 16 give x 166; an
        // itemView of 200 × 60 with range.top 8 yields (166, 8, 366, 68). Width and height come
        // from itemView, not from range, and y ignores the view's own top.
        float x = orientationHelper.getDecoratedStart(itemView);

        x += newRange.left;
        x += targetView.getLeft();
        float y = newRange.top;
        bounds = new RectF(x, y, x + width, y + height);
        return bounds;
    }

    public static SliderParams createDefaultLayout(Context context) {
        SliderParams params = new SliderParams();
        params.color = Color.parseColor("#F58826");
        params.alpha = 1.0f;
        // BottomAlignStyle reads thumbPaddings[0] and [1], and CenterAlignStyle also reads [2];
        // the label code reads textPaddings[0] and [1].
        params.thumbPaddings = new float[] { DimensionUtils.dpToPixel(context, 4.0f),
            DimensionUtils.dpToPixel(context, 4.0f), DimensionUtils.dpToPixel(context, 4.0f) };
        params.textPaddings = new float[] { DimensionUtils.dpToPixel(context, 4.0f),
            DimensionUtils.dpToPixel(context, 4.0f), 0 };
        params.strokeWidth = DimensionUtils.dpToPixel(context, 3.0f);
        params.cornerRadius = DimensionUtils.dpToPixel(context, 4.0f);
        params.minSize = DimensionUtils.dpToPixel(context, 12.0f);
        params.padding = DimensionUtils.dpToPixel(context, 36.0f);
        params.margin = ClipTimelineUtils.getTinyGap();
        params.strokeColor = Color.parseColor("#e9e9e9");
        params.textColor = Color.parseColor("#272727");
        params.textSize = DimensionUtils.dpToPixel(context, 10.0f);
        params.typeface = FontCache.getTypeface(context, "Roboto-Medium.ttf");
        // Bottom alignment is the default renderer and relies on the minSize and thumbPaddings set
        // above.
        params.renderer = new BottomAlignStyle();
        params.thumbSize = new ImageSize(DimensionUtils.dpToPixel(context, 18.0f),
            DimensionUtils.dpToPixel(context, 27.0f));
        // Index 1 is the middle thumb that the styles scale and place the label beside; indexes 0
        // and 2 hold the left and right handle drawables.
        params.thumbs = new Drawable[] {
            ContextCompat.getDrawable(context, R.drawable.handle_left),
            ContextCompat.getDrawable(context, R.drawable.icon_edit_small),
            ContextCompat.getDrawable(context, R.drawable.handle_right) };

        params.outline.innerHeight = DimensionUtils.dpToPixel(context, 1.0f);
        params.outline.outerHeight = DimensionUtils.dpToPixel(context, 1.0f);
        params.outline.cornerRadius = DimensionUtils.dpToPixel(context, 0.5f);
        // CenterAlignStyle reads this array as [0] top, [2] left and [3] right.
        params.outline.padding = new float[] { DimensionUtils.dpToPixel(context, 1.0f),
            DimensionUtils.dpToPixel(context, 1.0f),
            DimensionUtils.dpToPixel(context, 1.0f), DimensionUtils.dpToPixel(context, 1.0f) };
        return params;
    }
}
