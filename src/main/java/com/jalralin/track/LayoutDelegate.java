package com.jalralin.track;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.VideoEditListener;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.layouts.SliderParams;

import unnamed.TimelineClipProvider;

/**
 * Supplies one track type's layout settings, data source, listener hookup and view holders.
 */
public interface LayoutDelegate {

    /**
     * 获取布局配置信息
     *
     * @return 配置信息
     */
    SliderParams createLayoutConfig();

    /**
     * Gets the data source.
     *
     * @return the data source
     */
    TimelineClipProvider getDataSource();

    /**
     * Add  listener.
     *
     * @param listener the listener
     */
    void addListener(VideoEditListener listener);
    
    /**
     * Remove listener.
     *
     * @param listener the listener
     */
    void removeListener(VideoEditListener listener);

    /**
     * 释放资源
     */
    void release();

    /**
     * 获取ViewHolder中text文本的typeface
     *
     * @param holder ViewHolder中text文本
     * @return typeface
     */
    Typeface getTypeface(@Nullable RecyclerView.ViewHolder holder);

    /**
     * 获取ViewHolder中icon图片的drawable，空图片时可能对icon重新加载图片
     *
     * @param holder ViewHolder中图片
     * @return drawable
     */
    Drawable getIconDrawable(@Nullable RecyclerView.ViewHolder holder, VideoClip clip);

    /**
     * AudiolineDelegate and TimelineDelegate ignore viewType and inflate a single layout.
     */
    XBaseViewHolder createViewHolder(ViewGroup parent, int viewType);

    /**
     * The listener provides the dragged {row, column}. TimelineDelegate compares it with the clip
     * to set alpha.
     */
    void bindViewHolder(TrackDragListener listener, XBaseViewHolder holder, VideoClip clip);

    /**
     * Implementations restore the plain clip-width layout with a transparent background and tag 0.
     */
    void resetViewHolder(XBaseViewHolder holder, VideoClip clip);
}
