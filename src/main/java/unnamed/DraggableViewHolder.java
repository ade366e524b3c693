package unnamed;

/**
 * A list cell that shows when it is picked up for dragging and when it is put down
 * (DragSwipeCallback tells it).
 */
public interface DraggableViewHolder {
    void onItemSelected();

    /**
     * Undoes what onItemSelected showed, once the cell is put down.
     */
    void onItemClear();
}
