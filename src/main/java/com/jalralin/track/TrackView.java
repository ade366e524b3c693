/*
 * Exposes a track's RecyclerView, container and zoom factor, takes dense lines and a drag
 * listener, and reports range times per index and timestamps.
 */
package com.jalralin.track;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <pre>
 *     desc   : 轨道控件封装
 * </pre>
 */
public interface TrackView {
    RecyclerView getRecyclerView();

    ViewGroup getContainer();

    float getZoomFactor();

    void addLine(AbstractDenseLine line);

    void setListener(TrackDragListener listener);

    long[] getRangeTimes(int index);

    long[] getTimestamps();
}
