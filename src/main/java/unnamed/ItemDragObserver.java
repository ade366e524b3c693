/*
 * Observer for drag events: selection state changes, a committed move from one position to
 * another, and item clearing.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemDragObserver {
    void onItemStateChanged(RecyclerView.ViewHolder holder, int position, int state);

    void onItemMoveCommitted(int fromPosition, int toPosition);

    void onItemClear(RecyclerView.ViewHolder holder);
}
