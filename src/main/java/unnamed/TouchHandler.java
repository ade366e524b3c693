package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.graphicproc.graphicsitems.DoodleItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;

/**
 * Turns one-finger touches on a doodle view into strokes of the shared doodle item: a stroke
 * starts where the finger goes down and follows every move until it lifts. Without a doodle item
 * nothing is taken.
 */
public class TouchHandler {
    private final View view;

    public TouchHandler(View view) {
        this.view = view;
    }

    public boolean onTouchEvent(MotionEvent event) {
        DoodleItem doodleItem = ItemManager.getInstance(view.getContext().getApplicationContext()).getDoodleItem();
        // An event with two or more pointers is never taken.
        if (doodleItem == null || event.getPointerCount() > 1) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                doodleItem.startPath(event.getX(), event.getY());
                // The down position is also the stroke's first point.
                doodleItem.addPoint(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                // A batched move holds the positions between frames in its history. Adding them
                // before the current one keeps the stroke's points in order.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    doodleItem.addPoint(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                doodleItem.addPoint(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                doodleItem.addPoint(new PointF(event.getX(), event.getY()));
                break;
            // Cancel and every other action are not taken and do not redraw.
            default:
                return false;
        }
        view.invalidate();
        return true;
    }
}
