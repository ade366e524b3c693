/*
 * Animates a translucent item from its own bounds into a grid item's slot, one frame per run. Each
 * frame interpolates position and scale by progress, moves and scales the source item, and mirrors
 * that on a tracked copy of its bounds that is written back to the item. Frames re-post themselves
 * on the view until progress reaches 1; at that point the source item is deleted, grid
 * highlighting is cleared and the overlay is invalidated. The start centre is fixed at
 * construction, while the target bounds are shifted once on the first frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.gestures.AnimationCompat;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.TranslucentImageItem;

public class SwapUpTouchAnimation extends TouchAnimation {

    /**
     * Reused per frame and reset before each use, so scaling never accumulates across frames.
     */
    private Matrix matrix = new Matrix();
    private boolean offsetApplied = false;
    private RectF startBounds = new RectF();
    private RectF targetBounds = new RectF();
    private float startCenterX;
    private float startCenterY;
    private View overlayView;
    private TranslucentImageItem sourceItem;
    private GridImageItem targetItem;
    private ItemManager itemManager;
    private GridContainerItem container;

    /**
     * Passes the source scale as start, the target scale as end and the target centre to the base
     * animation. Both bounds are copied by value, so later changes to the items' own rectangles do
     * not alter them.
     */
    public SwapUpTouchAnimation(Context context,
                                View view,
                                View overlayView,
                                GridImageItem targetItem,
                                TranslucentImageItem sourceItem) {
        super(view,
                sourceItem.getScale(),
                targetItem.getScale(),
                targetItem.getBoundsRect().centerX(),
                targetItem.getBoundsRect().centerY());
        this.startCenterX = sourceItem.getBoundsRect().centerX();
        this.startCenterY = sourceItem.getBoundsRect().centerY();
        this.overlayView = overlayView;
        this.targetItem = targetItem;
        this.sourceItem = sourceItem;
        this.targetBounds.set(targetItem.getBoundsRect());
        this.startBounds.set(sourceItem.getBoundsRect());
        itemManager = ItemManager.getInstance(context.getApplicationContext());
        container = itemManager.getGridContainer();
    }

    @Override
    public void run() {
        if (!ItemUtils.isSpecialItem(sourceItem) || view == null || overlayView == null || !ItemUtils.isGridImage(targetItem)) {
            return;
        }
        matrix.reset();
        float newProgress = getProgress();
        // Divides the interpolated absolute scale by the source's current scale, giving the
        // relative factor that brings the item to that scale on this frame.
        float newZoom = (float) ((startScale + (endScale - startScale) * newProgress) / sourceItem.getScale());
        if (!offsetApplied) {
            // Done once: shifts the target by half the size difference between the view and the
            // overlay view.
            offsetApplied = true;
            float dx = (view.getWidth() - overlayView.getWidth()) / 2F;
            float dy = (view.getHeight() - overlayView.getHeight()) / 2F;
            targetBounds.offset(dx, dy);
        }
        RectF sourceRect = sourceItem.getBoundsRect();
        // Target displacement for this progress minus what has already been applied. For example,
        // start x 100, target 300, progress 0.5 and current centre 150 give 100 - 50 = 50, which
        // lands the centre at 200.
        float translateX = (targetBounds.centerX() - startCenterX) * newProgress -
                (sourceRect.centerX() - startCenterX);
        float translateY = (targetBounds.centerY() - startCenterY) * newProgress -
                (sourceRect.centerY() - startCenterY);
        sourceItem.translate(translateX, translateY);
        sourceItem.scaleAround(newZoom, sourceRect.centerX(), sourceRect.centerY());
        startBounds.offset(translateX, translateY);
        matrix.postScale(newZoom, newZoom, sourceRect.centerX(), sourceRect.centerY());
        RectF dstBounds = new RectF();
        matrix.mapRect(dstBounds, startBounds);
        startBounds.set(dstBounds);
        sourceItem.getBoundsRect().set(dstBounds);
        // Re-posting stops on the frame where progress reaches 1, and that same frame does the
        // clean-up below.
        if (newProgress < 1F) {
            AnimationCompat.postOnAnimation(view, this);
        }
        if (newProgress >= 1F) {
            itemManager.deleteItem(sourceItem);
            if (container != null) {
                container.setItemsHighlighted(false);
            }
            ViewCompat.postInvalidateOnAnimation(overlayView);
            Logger.log("SwapUpTouchAnimationRunnable", "Finished delete TranslucentImageItem-swap up touch animation");
        }
        ViewCompat.postInvalidateOnAnimation(view);
    }

    @Override
    protected int getDuration() {
        return 300;
    }
}
