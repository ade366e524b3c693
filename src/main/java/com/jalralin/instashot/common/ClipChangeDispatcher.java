package com.jalralin.instashot.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands each change of the clip list on to the listeners, in the order they were added.
 */
class ClipChangeDispatcher {
    private final List<ClipChangeListener> listeners = new ArrayList<>();
    private boolean muted;

    void add(ClipChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void remove(ClipChangeListener listener) {
        listeners.remove(listener);
    }

    /** Stops the per-clip callbacks until the next {@link #dispatch(List)}. */
    void clear() {
        muted = true;
    }

    /** Replays the whole list and turns the per-clip callbacks back on. */
    void dispatch(List<MediaClip> clips) {
        muted = false;
        List<MediaClip> copy = new ArrayList<>(clips);
        for (ClipChangeListener l : new ArrayList<>(listeners)) {
            l.onItemAllInserted(copy);
        }
    }

    void onInserted(int index, MediaClip clip) {
        if (!muted) {
            for (ClipChangeListener l : new ArrayList<>(listeners)) {
                l.onItemInserted(index, clip);
            }
        }
    }

    void onRemoved(int index, MediaClip clip) {
        if (!muted) {
            for (ClipChangeListener l : new ArrayList<>(listeners)) {
                l.onItemRemoved(index, clip);
            }
        }
    }

    void onMoved(MediaClip clip, int fromIndex, int toIndex) {
        if (!muted) {
            for (ClipChangeListener l : new ArrayList<>(listeners)) {
                l.onItemMoved(clip, fromIndex, toIndex);
            }
        }
    }

    void onUpdated(int index, MediaClip clip) {
        if (!muted) {
            for (ClipChangeListener l : new ArrayList<>(listeners)) {
                l.onItemChanged(index, clip);
            }
        }
    }

    /** The list was emptied. */
    void onCleared() {
        for (ClipChangeListener l : new ArrayList<>(listeners)) {
            l.onItemAllInserted(Collections.<MediaClip>emptyList());
        }
    }
}
