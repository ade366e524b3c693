/*
 * Turns touches into a tap on the front watermark item. A down inside the item starts tracking,
 * leaving the item during a move spoils the tap, and an up still inside dispatches the selection
 * to the listener. handleTouch returns true only for a down inside the item and for a completed
 * tap, so a caller can claim the gesture from the down.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.ItemEventDispatcher;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;

public class WaterMarkTouchHelper {

    private Context context;
    private View view;
    /**
     * inside and moved persist between events and are reset on each ACTION_DOWN.
     */
    private boolean inside;
    private boolean moved;

    public static WaterMarkTouchHelper create(Context context, View view){
        return new WaterMarkTouchHelper(context, view);
    }

    private WaterMarkTouchHelper(Context context, View view) {
        if (context == null || view == null) {
            throw new IllegalArgumentException("context or view may not be null");
        } else {
            this.context = context;
            this.view = view;
        }
    }

    public boolean handleTouch(MotionEvent event, ItemEventDispatcher listener) {
        if(listener == null || this.view == null || event == null){
            Logger.log("WaterMarkItemHelper", "mListener == null || event == null may not be null");
            return false;
        }
        WatermarkItem item = ItemManager.getInstance(this.context).getFrontItem();
        if(!ItemUtils.isFrontItem(item) || !item.isShown()){
            return false;
        }
        // Other actions, such as cancel, fall through to false without touching the tracking
        // state.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.inside = item.containsPoint(event.getX(), event.getY());
                this.moved = false;
                return this.inside;
            case MotionEvent.ACTION_MOVE:
                // Once moved is set, returning inside the item before the up no longer counts as a
                // tap.
                if (this.inside && !item.containsPoint(event.getX(), event.getY())) {
                    this.moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.inside && !this.moved && item.containsPoint(event.getX(), event.getY())) {
                    listener.dispatchItemSelected(this.view, item);
                    return true;
                }
                break;
        }
        return false;
    }
}
