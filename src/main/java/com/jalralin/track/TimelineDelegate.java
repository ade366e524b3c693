/*
 * Provides the LayoutDelegate for the text and sticker timeline. Items come from ItemManager's
 * throttler, views are inflated from timeline_item_layout, and listeners are registered on
 * ItemManager as views. Binding sets each item's width from its offset within the total media
 * duration and hides the clip being dragged. It then branches: text items get a text background
 * and their typeface, while stickers get an icon fitted to the image's aspect ratio inside the
 * item before their image loads. getIconDrawable reuses the icon already shown and decodes from
 * the URI only when that bitmap is not valid.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import com.jalralin.VideoEditListener;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.layouts.SliderParams;
import com.jalralin.track.utils.CenterAlignStyle;
import com.jalralin.track.utils.TrackUtils;

import java.io.InputStream;

import unnamed.ClipTimelineUtils;
import unnamed.TimelineClipProvider;
import unnamed.TimelineItemViews;

/**
 * <pre>
 *     desc   : 时间轴实现源
 * </pre>
 */
public class TimelineDelegate implements LayoutDelegate {
    private final String logTag = TimelineDelegate.class.getSimpleName();
    private Context context;
    private ItemManager itemManager;
    private MediaClipManager config;
    /**
     * 16dp in pixels, subtracted from the item width before the sticker icon is fitted.
     */
    private float margin;
    /**
     * 40dp in pixels, passed as both target width and height when sticker images are loaded.
     */
    private int trackHeight;
    /**
     * 32dp in pixels, the height of the box that the sticker icon is fitted into.
     */
    private int thumbSize;

    public TimelineDelegate(Context context) {
        this.context = context;
        this.config = MediaClipManager.getInstance(context);
        this.itemManager = ItemManager.getInstance(context);
        this.trackHeight = DimensionUtils.dpToPx(this.context, 40);
        this.thumbSize = DimensionUtils.dpToPx(this.context, 32);
        this.margin = DimensionUtils.dpToPx(this.context, 16);
    }

    /**
     * Returns 0, hiding the clip, when its row and column match the listener's dragged position.
     * It returns 1 otherwise, including for a null item. The array is read as row then column, so
     * it needs at least two entries.
     */
    private float getDragAlpha(TrackDragListener listener, VideoClip item) {
        int[] draggedPosition = listener.getDraggedPosition();
        return item != null && item.row == draggedPosition[0]
                && item.column == draggedPosition[1] ? 0 : 1;
    }

    /**
     * The box is the item width minus margin, at least 1 pixel wide, by thumbSize high. For
     * example, at density 2 a 200px item gives 168 by 64, while a 20px item gives 1 by 64.
     */
    private Rect getStickerBounds(VideoClip item, float panelWidth) {
        Rect panelBounds = new Rect(0, 0, Math.max(1, (int) (panelWidth - margin)), thumbSize);
        Uri uri = TimelineItemViews.getItemUri(item);
        // fit the image's aspect ratio into the available panel area
        return RectUtils.fitAspectRatio(panelBounds, ImageUtils.getAspectRatio(ImageUtils.getImageSizeUri(context, uri)));
    }

    /**
     * The result serves as the item's width, both for layout and for fitting the sticker box.
     */
    private float getClipPosition(VideoClip item) {
        return ClipTimelineUtils.getClipOffsetInRange(item, config.getTotalDuration());
    }

    @Override
    public void addListener(VideoEditListener listener) {
        this.itemManager.registerView(listener);
    }

    @Override
    public void removeListener(VideoEditListener listener) {
        this.itemManager.unregisterView(listener);
    }

    @Override
    public void release() {
    }

    /**
     * DimensionUtils.dpToPx yields whole pixels, since its result is also stored in int fields.
     * These float paddings and sizes therefore carry no fraction.
     */
    @Override
    public SliderParams createLayoutConfig() {
        final SliderParams params = TrackUtils.createDefaultLayout(context);
        final float padding8 = DimensionUtils.dpToPx(context, 8f);
        final float padding3 = DimensionUtils.dpToPx(context, 3f);

        params.alpha = 0.5f;
        params.thumbPaddings = new float[]{padding8 , 0, padding8};
        params.textPaddings = new float[]{padding8 , 0, padding3};
        params.renderer = new CenterAlignStyle();
        params.minSize = DimensionUtils.dpToPx(context, 32);
        params.padding = DimensionUtils.dpToPx(context, 32);
        params.textColor = Color.WHITE;
        params.textSize = DimensionUtils.dpToPx(context, 12);
        return params;
    }

    @Override
    public TimelineClipProvider getDataSource() {
        return itemManager.getThrottler();
    }

    @Override
    public Typeface getTypeface(@Nullable RecyclerView.ViewHolder holder) {
        // Returns null for no holder or for a text view that is missing or GONE.
        if (holder == null)
            return null;
        TextView textView = (TextView) holder.itemView.findViewById(R.id.text);
        if (textView == null || textView.getVisibility() == View.GONE)
            return null;
        return textView.getTypeface();
    }

    /**
     * Decodes the sticker from its content URI into a BitmapDrawable with the same bounds used at
     * bind time. The stream is closed by try-with-resources. A null item gives null, and
     * exceptions while opening or reading the stream are printed and leave the result null.
     */
    private Drawable loadStickerDrawable(VideoClip item) {
        if (item == null) {
            return null;
        }

        float panelWidth = getClipPosition(item);
        Rect bounds = getStickerBounds(item, panelWidth);

        Drawable iconDrawable = null;
        try {
            Uri uri = TimelineItemViews.getItemUri(item);
            try (InputStream open = context.getContentResolver().openInputStream(uri)) {
                iconDrawable = new BitmapDrawable(context.getResources(), open);
                iconDrawable.setBounds(bounds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconDrawable;
    }

    /**
     * Reuses the icon shown in the holder when its bitmap is valid and loads it fresh from the
     * clip's URI when it is not. A null holder, or an icon that is missing or GONE, gives null.
     */
    @Override
    public Drawable getIconDrawable(@Nullable RecyclerView.ViewHolder holder, VideoClip clip) {
        if (holder == null) {
            return null;
        }

        ImageView imageView = holder.itemView.findViewById(R.id.icon);
        if (imageView == null || imageView.getVisibility() == View.GONE) {
            return null;
        }

        Drawable drawable = imageView.getDrawable();
        if (!ImageUtils.isBitmapDrawableValid(drawable)) {
            return loadStickerDrawable(clip);
        }
        return drawable;
    }

    @Override
    public XBaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.welrolin.screenrecorder.R.layout.timeline_item_layout, parent, false));
    }

    @Override
    public void bindViewHolder(TrackDragListener listener, XBaseViewHolder holder, VideoClip item) {
        // The offset is cut to an int for the layout, and the float value also sizes the sticker
        // box below.
        float panelWidth = getClipPosition(item);
        holder.setLayoutWidth(com.welrolin.screenrecorder.R.id.timeline, (int) panelWidth)
                .setLayoutHeight(com.welrolin.screenrecorder.R.id.timeline, ClipTimelineUtils.getDefaultFrameWidth())
                .setCharText(R.id.text, TimelineItemViews.getItemText(item))
                .setAlpha(com.welrolin.screenrecorder.R.id.timeline, getDragAlpha(listener, item));
        // Every clip that is not a TextItem is cast to BaseItem when its image loads, so any such
        // clip bound here must be a BaseItem or the cast throws.
        if (item instanceof TextItem) {
            holder.setBackgroundRes(com.welrolin.screenrecorder.R.id.timeline,
                    com.jalralin.instashot.R.drawable.bg_timeline_text_drawable)
                    .setGone(R.id.icon, false)
                    .setGone(R.id.text, true)
                    .setTypeface(R.id.text, ((TextItem) item).getTypeface());
        } else {
            // The icon view is sized to the aspect-fitted box computed from the same width as the
            // item.
            Rect bounds = getStickerBounds(item, panelWidth);

            holder.setBackgroundRes(com.welrolin.screenrecorder.R.id.timeline,
                    com.jalralin.instashot.R.drawable.bg_timeline_sticker_drawable)
                    .setLayoutWidth(R.id.icon, bounds.width())
                    .setLayoutHeight(R.id.icon, bounds.height())
                    .setGone(R.id.icon, true)
                    .setGone(R.id.text, false);

            // The image loads at a square trackHeight target while the icon view keeps the fitted
            // bounds.
            TimelineItemViews.loadItemImage(context, holder.getView(R.id.icon), (BaseItem) item, trackHeight, trackHeight);
        }
    }

    @Override
    public void resetViewHolder(XBaseViewHolder holder, VideoClip item) {
        // The clip width becomes the layout width and the default frame width the height. The
        // background turns transparent, the tag resets to 0, and text and icon both get the same
        // setGone flag.
        float maxHeight = ClipTimelineUtils.getClipWidth(item);
        float maxWidth = ClipTimelineUtils.getDefaultFrameWidth();
        holder.setLayoutWidth(com.welrolin.screenrecorder.R.id.timeline, (int) (maxHeight))
                .setLayoutHeight(com.welrolin.screenrecorder.R.id.timeline, (int) (maxWidth))
                .setBackgroundColor(com.welrolin.screenrecorder.R.id.timeline, Color.TRANSPARENT)
                .setTag(com.welrolin.screenrecorder.R.id.timeline, 0)
                .setGone(R.id.text, false)
                .setGone(R.id.icon, false);
    }
}
