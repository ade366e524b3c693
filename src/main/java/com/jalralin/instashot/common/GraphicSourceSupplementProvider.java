/*
 * Adapts the shared ItemManager's list of canvas items to the timeline's track data provider
 * interface. Every lookup goes straight to the ItemManager instance for the given context, so the
 * provider holds no list of its own and always reflects the manager's current items and selection.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.BaseTrackDataProvider;

import java.util.List;

/**
 * The texts and stickers on the video as a timeline data source, laid against the video track.
 */
public class GraphicSourceSupplementProvider extends BaseTrackDataProvider {
    private final ItemManager itemManager;

    public GraphicSourceSupplementProvider(Context context) {
        super(context);
        itemManager = ItemManager.getInstance(context);
    }

    @Override
    public VideoClip getClipAt(int position) {
        return itemManager.getItemAt(position);
    }

    @Override
    public int indexOf(VideoClip clip) {
        // Anything that is not a BaseItem, null included since instanceof is false for null, gets
        // -1 rather than being passed to the manager.
        return clip instanceof BaseItem ? itemManager.indexOfItem((BaseItem) clip) : -1;
    }

    @Override
    public VideoClip getCurrentClip() {
        return itemManager.getSelectedItem();
    }

    @Override
    public int getClipCount() {
        return itemManager.getItemCount();
    }

    @Override
    public List<? extends VideoClip> getClips() {
        return itemManager.getItems();
    }
}
