/*
 * Reorders RecyclerView items by long-press horizontal drag and removes them by swipe, forwarding
 * events to an ItemMoveListener. ItemTouchHelper calls onSelectedChanged when a gesture starts and
 * again with the idle state when it ends; onMove reports each step in between. Two fields keep the
 * start position and last target so one summary onItemMoved call covers the whole drag on release.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragSwipeCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener listener;
    /**
     * -1 means nothing is recorded; both fields return to -1 after a committed move.
     */
    private int fromPosition = -1;
    private int toPosition = -1;

    public DragSwipeCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (viewHolder == null || target == null) {
            return false;
        }
        // Items of different view types never swap, so dragging over another type is refused.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Only the latest target is kept: dragging from 2 over 3 then 4 sends onItemMove(2,3) and
        // (3,4), then onItemMoved(2,4) at release.
        toPosition = target.getAdapterPosition();
        listener.onItemMove(viewHolder.getAdapterPosition(), toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }


    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades the item as it slides: width 400 and dX -100 give alpha 0.75.
            float alpha = 1 - Math.abs(dX) / (viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.2f;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            fromPosition = viewHolder.getAdapterPosition();
            if (viewHolder instanceof DraggableViewHolder) {
                ((DraggableViewHolder) viewHolder).onItemSelected();
            }
        }
        if (listener != null && viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onDragStateChanged(viewHolder, viewHolder.getAdapterPosition(), actionState);
        }
        // The idle state marks release; a move is committed only if a target was reached, so a
        // swipe or a drag that crossed no item reports nothing here.
        if (listener != null && fromPosition != -1 && toPosition != -1 && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onItemMoved(fromPosition, toPosition);
            fromPosition = -1;
            toPosition = -1;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Swipe drawing set alpha directly, so it is restored before the view is reused.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof DraggableViewHolder) {
            ((DraggableViewHolder) viewHolder).onItemClear();
        }
    }
}
