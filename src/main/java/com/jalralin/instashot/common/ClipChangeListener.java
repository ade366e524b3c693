package com.jalralin.instashot.common;

import java.util.List;

/**
 * Told of every change of the video track's clip list.
 */
public interface ClipChangeListener {
    /** The whole list was replaced by {@code clips}. */
    void onItemAllInserted(List<MediaClip> clips);

    void onItemInserted(int index, MediaClip clip);

    void onItemRemoved(int index, MediaClip clip);

    void onItemMoved(MediaClip clip, int fromIndex, int toIndex);

    void onItemChanged(int index, MediaClip clip);
}
