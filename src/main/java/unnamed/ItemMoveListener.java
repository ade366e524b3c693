/*
 * Receives DragSwipeCallback events: each live move step, swipes, selection state changes, and the
 * one summary move at release.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position);

    void onDragStateChanged(RecyclerView.ViewHolder holder, int position, int state);

    void onItemMoved(int fromPosition, int toPosition);
}
