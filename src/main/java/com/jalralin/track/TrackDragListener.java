package com.jalralin.track;

public interface TrackDragListener {
    void onItemMoved(int fromPosition, int toPosition);

    boolean canDrag();

    void onDragEnd();

    boolean isDragging();

    void reset();

    /**
     * Returns {row, column} of the dragged clip, and callers read both entries.
     */
    int[] getDraggedPosition();
}
