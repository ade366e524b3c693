/*
 * Supplies the LayoutDelegate for the audio track. It inflates track_clip_item_layout for each
 * item, then sizes, tints and labels that item's audio_track child. Listener registration and the
 * clip data source both go through to AudioClipManager. The layout config is TrackUtils' default
 * with an EmptyLineStyle renderer. bindViewHolder sets the width from the clip's offset within the
 * total media duration, and resetViewHolder puts back the plain clip width and a transparent
 * background.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.VideoEditListener;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.layouts.SliderParams;
import com.jalralin.track.utils.EmptyLineStyle;
import com.jalralin.track.utils.TrackUtils;

import unnamed.ClipTimelineUtils;
import unnamed.TimelineClipProvider;
import unnamed.TimelineItemViews;

/**
 * <pre>
 *     desc   : 音频轨道实现源
 * </pre>
 */
public class AudiolineDelegate implements LayoutDelegate {
    private Context context;
    private AudioClipManager itemManager;
    /**
     * Read only for the total duration, which bounds the value computed in getTrackColor.
     */
    private MediaClipManager config;

    public AudiolineDelegate(Context context) {
        this.context = context;
        this.config = MediaClipManager.getInstance(context);
        this.itemManager = AudioClipManager.getInstance(context);
    }

    /**
     * Returns ClipTimelineUtils' offset for the clip, bounded by the total media duration.
     * bindViewHolder uses the result as the width of audio_track.
     */
    private int getTrackColor(VideoClip item) {
        return ClipTimelineUtils.getClipOffsetInRange(item, config.getTotalDuration());
    }

    /**
     * Only a GradientDrawable can be recolored here. Any other background, including none, is
     * first replaced with bg_audio_track_drawable.
     */
    private void setBackgroundTint(View view, int color) {
        Drawable background = view.getBackground();
        if (!(background instanceof GradientDrawable)) {
            //暂使用默认图片
            background = ContextCompat.getDrawable(context, R.drawable.bg_audio_track_drawable);
            view.setBackground(background);
        }
        // Checked again because the loaded resource may itself not be a GradientDrawable. In that
        // case the color is skipped and the view keeps the replaced background.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
    }

    @Override
    public void addListener(VideoEditListener listener) {
        this.itemManager.addListener(listener);
    }

    @Override
    public void removeListener(VideoEditListener listener) {
        this.itemManager.removeListener(listener);
    }

    @Override
    public void release() {}

    @Override
    public SliderParams createLayoutConfig() {
        // Starts from the default layout and changes only the renderer, so audio rows draw with
        // EmptyLineStyle.
        final SliderParams params = TrackUtils.createDefaultLayout(context);
        params.renderer = new EmptyLineStyle();
        return params;
    }

    @Override
    public TimelineClipProvider getDataSource() {
        return itemManager.getDataSource();
    }

    @Override
    public Typeface getTypeface(@Nullable RecyclerView.ViewHolder holder) {
        // Returns null when there is no holder or when the audio_track view is missing or GONE, so
        // callers must handle a missing typeface.
        if (holder == null)
            return null;
        TextView textView = (TextView) holder.itemView.findViewById(com.welrolin.screenrecorder.R.id.audio_track);
        if (textView == null || textView.getVisibility() == View.GONE)
            return null;
        return textView.getTypeface();
    }

    @Override
    public Drawable getIconDrawable(@Nullable RecyclerView.ViewHolder holder, VideoClip clip) {
        // The audio track shows no icon, so this returns null whatever holder or clip it is given.
        return null;
    }

    @Override
    public XBaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView attaches the item view itself.
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.welrolin.screenrecorder.R.layout.track_clip_item_layout, parent, false));
    }

    @Override
    public void bindViewHolder(TrackDragListener listener, XBaseViewHolder holder, VideoClip item) {
        // The tint comes from the clip's own color field. The width comes from getTrackColor, the
        // height from the default frame width, and the text from TimelineItemViews.
        setBackgroundTint(holder.getView(com.welrolin.screenrecorder.R.id.audio_track), item.color);
        holder.setLayoutWidth(com.welrolin.screenrecorder.R.id.audio_track, getTrackColor(item))
                .setLayoutHeight(com.welrolin.screenrecorder.R.id.audio_track, ClipTimelineUtils.getDefaultFrameWidth())
                .setCharText(com.welrolin.screenrecorder.R.id.audio_track, TimelineItemViews.getItemText(item));
    }

    @Override
    public void resetViewHolder(XBaseViewHolder holder, VideoClip item) {
        // Undoes the binding: the width goes back to the clip width from ClipTimelineUtils, the
        // background turns transparent and the tag is cleared to 0. The height stays at the
        // default frame width.
        holder.setLayoutWidth(com.welrolin.screenrecorder.R.id.audio_track, ClipTimelineUtils.getClipWidth(item))
                .setLayoutHeight(com.welrolin.screenrecorder.R.id.audio_track, ClipTimelineUtils.getDefaultFrameWidth())
                .setBackgroundColor(com.welrolin.screenrecorder.R.id.audio_track, Color.TRANSPARENT)
                .setTag(com.welrolin.screenrecorder.R.id.audio_track, 0);
    }
}
