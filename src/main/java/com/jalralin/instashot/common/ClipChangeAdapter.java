package com.jalralin.instashot.common;

import java.util.List;

/**
 * A {@link ClipChangeListener} that ignores every change; listeners override what they need.
 */
public class ClipChangeAdapter implements ClipChangeListener {
    @Override
    public void onItemAllInserted(List<MediaClip> clips) {
    }

    @Override
    public void onItemInserted(int index, MediaClip clip) {
    }

    @Override
    public void onItemRemoved(int index, MediaClip clip) {
    }

    @Override
    public void onItemMoved(MediaClip clip, int fromIndex, int toIndex) {
    }

    @Override
    public void onItemChanged(int index, MediaClip clip) {
    }
}
