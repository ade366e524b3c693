/*
 * Drives a long-press-and-drag swap of two cells in the grid container. startLongPress arms a
 * delayed task; if it fires while the container is selected and holds more than one cell, the
 * selected cell becomes swapItem, the grid flag is set and a translucent copy is added to the item
 * manager. onMove drags that copy and highlights the cell under the finger. On release, finishSwap
 * exchanges swapItem with that cell or plays a return animation. longPressed, swapItem and the
 * container's grid flag carry the state between these calls.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.TranslucentImageItem;

public class ItemSwapHelper {
    private boolean longPressed = false;
    private Context context;
    private SwapCallback callback;
    private View itemView;
    private ItemManager itemsManager;
    private GridContainerItem containerItem;
    private GridImageItem swapItem;
    private Runnable longPressRunnable;
    private View displayView;

    private ItemSwapHelper(Context context, View itemView, SwapCallback callback) {
        if(context == null || callback == null || itemView == null) {
            throw new IllegalArgumentException("mContext or callback, displayView may not be null");
        }

        this.context = context;
        this.callback = callback;
        this.itemView = itemView;
        // displayView and itemView are the same view, so invalidateViews invalidates it twice.
        this.displayView = itemView;
        this.itemsManager = ItemManager.getInstance(context);
        this.containerItem = this.itemsManager.getGridContainer();
        this.longPressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Set before any check, so finishSwap reports true once the timeout has passed
                    // even if no swap could start.
                    longPressed = true;
                    // A swap starts only when the container is the manager's selected item and has
                    // at least two cells.
                    if (containerItem != null && containerItem.getItemCount() > 1 && itemsManager.getSelectedItem() instanceof GridContainerItem) {
                        GridImageItem imageItem = containerItem.getSelectedItem();
                        imageItem.setSelected(true);
                        imageItem.setHighlighted(true);
                        swapItem = imageItem;
                        containerItem.setGridFlag(true);
                        containerItem.selectItem(imageItem);
                        TranslucentImageItem specialItem = TranslucentImageItem.fromImageItem(ItemSwapHelper.this.context, imageItem);
                        itemsManager.addItem(specialItem);
                        if (callback != null) {
                            callback.onItemSelected(itemsManager.getGridContainer());
                        }
                        notifySwapStarted();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Logger.error("ItemAdjustSwapHelper", "LongPressedRunnable occur exception", throwable);
                }

            }
        };
    }

    public static ItemSwapHelper create(Context context, View itemView, SwapCallback callback) {
        return new ItemSwapHelper(context, itemView, callback);
    }

    public boolean startLongPress(MotionEvent event) {
        if(itemView != null && callback != null && event != null) {
            if(this.containerItem == null) {
                this.containerItem = this.itemsManager.getGridContainer();
            }

            // A previous long press is forgotten, so the next finishSwap reports only this
            // gesture.
            if(longPressed) {
                longPressed = false;
            }

            // Removing first keeps at most one long-press task pending, so each call restarts the
            // full timeout from ViewConfiguration.
            itemView.removeCallbacks(longPressRunnable);
            this.itemView.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());

            return true;
        } else {
            Logger.log("ItemAdjustSwapHelper", "mItemView == null || mCallback == null || " +
                    "ev == null may not be null");
            return false;
        }
    }

    public boolean onSecondPointerDown(MotionEvent event) {
        if(itemView != null && event != null) {
            // Action 5 is MotionEvent.ACTION_POINTER_DOWN: a second finger cancels the pending
            // long press, and other actions return false with nothing changed.
            if(MotionEventCompat.getActionMasked(event) == 5) {
                itemView.removeCallbacks(longPressRunnable);
                this.invalidateViews();
                return true;
            } else {
                return false;
            }
        } else {
            Logger.log("ItemAdjustSwapHelper", "mItemView == null || ev == null may not be null");
            return false;
        }
    }

    /**
     * Needs both a translucent copy and the grid flag; otherwise nothing moves and false is
     * returned.
     */
    public boolean onMove(MotionEvent event, float dx, float dy) {
        GridContainerItem containerItem = this.itemsManager.getGridContainer();
        if(this.itemsManager.getSpecialItem() == null || containerItem == null) {
            return false;
        } else if(!containerItem.isGridFlag()) {
            return false;
        } else {
            TranslucentImageItem specialItem = this.itemsManager.getSpecialItem();
            specialItem.translate(dx, dy);

            // Scans from the highest index down, so the topmost grid container under the finger
            // wins; its selected cell is highlighted and true returned, while a miss only redraws
            // the display view and returns false.
            for(int i = this.itemsManager.getItemCount() - 1; i >= 0; --i) {
                BaseItem item = this.itemsManager.getItemAt(i);
                if(item.containsPoint(event.getX(), event.getY()) && item instanceof GridContainerItem) {
                    ((GridContainerItem) item).getSelectedItem().setHighlighted(true);
                    this.invalidateViews();
                    return true;
                }
            }

            this.invalidateDisplayView();
            return false;
        }
    }

    public boolean finishSwap(MotionEvent event) {
        if(itemView != null && event != null) {
            // The pending task is removed first, so a release before the timeout never starts a
            // swap.
            itemView.removeCallbacks(longPressRunnable);
            boolean hasSwapt = false;
            BaseItem touchItem = null;
            if(this.containerItem != null && this.containerItem.isGridFlag() && this.swapItem != null) {
                for(int i = this.itemsManager.getItemCount() - 1; i >= 0; --i) {
                    BaseItem item = this.itemsManager.getItemAt(i);
                    if(item.containsPoint(event.getX(), event.getY()) && item instanceof GridContainerItem) {
                        touchItem = ((GridContainerItem)item).getSelectedItem();
                        break;
                    }
                }

                // Exchanges only when the finger ends on a different cell and a callback is set;
                // the callback still hears about a drop on the same cell or nowhere, with
                // touchItem as found or null.
                if(touchItem != null && touchItem != this.swapItem && this.callback != null) {
                    Logger.log("ItemAdjustSwapHelper", "start swap grid");
                    this.containerItem.exchangeItem(this.swapItem, (GridImageItem) touchItem);
                    this.itemsManager.clearSelection();
                    Logger.log("ItemAdjustSwapHelper", "finished swap grid");
                    hasSwapt = true;
                }

                // Selection, grid flag and highlights are cleared whether or not the exchange
                // happened.
                this.containerItem.setSelected(false);
                this.containerItem.setGridFlag(false);
                this.containerItem.setItemsHighlighted(false);
                this.callback.onItemSwapped(this.swapItem, touchItem);
                this.callback.onActionChanged(2);
            }

            TranslucentImageItem specialItem = this.itemsManager.getSpecialItem();
            // The translucent copy is deleted here only after a real exchange; otherwise
            // notifySwapCancelled runs, which posts the return animation when a copy and a
            // grid-image swapItem exist.
            if(ItemUtils.isSpecialItem(specialItem) && hasSwapt) {
                if(this.containerItem != null) {
                    this.containerItem.clearSelection();
                }

                this.itemsManager.deleteItem(specialItem);
            } else {
                this.notifySwapCancelled();
            }

            this.invalidateViews();
            // True when an exchange happened or the long-press task had run.
            return hasSwapt || this.longPressed;
        } else {
            Logger.log("ItemAdjustSwapHelper", "mItemView == null || ev == null may not be null");
            return false;
        }
    }

    private void invalidateDisplayView() {
        if(this.displayView != null) {
            this.displayView.invalidate();
        }

    }

    private void invalidateViews() {
        if(this.displayView != null) {
            this.displayView.invalidate();
        }

        if(this.itemView != null) {
            this.itemView.invalidate();
        }

    }

    /**
     * Posts the long-touch animation only when the copy exists, both views are set and swapItem is
     * a grid image; onItemReleased is called with swapItem even when the animation is skipped.
     */
    private void notifySwapStarted() {
        TranslucentImageItem specialItem = this.itemsManager.getSpecialItem();
        if(this.displayView != null && ItemUtils.isSpecialItem(specialItem) && this.itemView != null && ItemUtils.isGridImage(this.swapItem)) {
            this.displayView.post(new SwapLongTouchAnimationRunnable(this.displayView, this.itemView, this.swapItem, specialItem));
        }

        if(this.callback != null) {
            this.callback.onItemReleased(this.swapItem);
        }

    }

    private void notifySwapCancelled() {
        TranslucentImageItem specialItem = this.itemsManager.getSpecialItem();
        if(this.displayView != null && ItemUtils.isSpecialItem(specialItem) && this.itemView != null && ItemUtils.isGridImage(this.swapItem)) {
            this.displayView.post(new SwapUpTouchAnimation(this.context, this.displayView, this.itemView, this.swapItem, specialItem));
            if(this.callback != null) {
                this.callback.onItemSwapped(this.swapItem, null);
            }
        }

    }

    /**
     * Non-grid-image items are ignored and the earlier swapItem stays.
     */
    public void setSwapItem(BaseItem item) {
        Logger.log("ItemAdjustSwapHelper", "set swap image item=" + item);
        if(ItemUtils.isGridImage(item)) {
            this.swapItem = (GridImageItem)item;
        }

    }

    /**
     * The log only reports; longPressed is cleared and the task removed in every case.
     */
    public void cancelLongPress() {
        if(this.longPressRunnable == null || this.itemView == null || this.longPressed) {
            Logger.log("ItemAdjustSwapHelper","remove runnable failed: mLongPressedRunnable == null || " +
                    "mItemView == null");
        }
        this.longPressed = false;
        this.itemView.removeCallbacks(this.longPressRunnable);

    }

    /**
     * Clears the grid flag only while no long press has fired, leaving an active drag's flag in
     * place.
     */
    public void resetGridState() {
        GridContainerItem container = this.itemsManager.getGridContainer();
        if(!this.longPressed && ItemUtils.isGridContainer(container)) {
            container.setGridFlag(false);
        }

    }

    public interface SwapCallback {
        void onActionChanged(int newState);

        void onItemSelected(BaseItem item);

        void onItemSwapped(BaseItem from, BaseItem to);

        void onItemReleased(BaseItem item);
    }
}
