/*
 * Enlarges a TranslucentImageItem over 200 ms, from its current relative scale to 1.3 times that,
 * while a grid image is selected for a swap. On the first frame it shifts the item by half the
 * size difference between view and containerView. Each frame then scales the item and previousRect
 * by the same factor around previousRect's center, and writes the result into the item's bounds
 * rect. It reposts itself until progress reaches 1.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.gestures.GestureHelper;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.TranslucentImageItem;

public class SwapLongTouchAnimationRunnable extends TouchAnimation {
    private View containerView;
    private TranslucentImageItem targetItem;
    private GridImageItem selectedGridItem;

    private Matrix transformMatrix = new Matrix();

    private boolean offsetApplied = false;

    private RectF previousRect = new RectF();

    public SwapLongTouchAnimationRunnable(View view, View containerView, GridImageItem srcGridItem, TranslucentImageItem targetItem) {
        // The pivot handed to the superclass is the bounds center at construction; run uses
        // previousRect's center instead.
        super(view,
                targetItem.getRelativeScaleX(),
                targetItem.getRelativeScaleX() * 1.3f,
                targetItem.getBoundsRect().centerX(),
                targetItem.getBoundsRect().centerY());
        this.containerView = containerView;
        this.selectedGridItem = srcGridItem;
        this.targetItem = targetItem;

        previousRect.set(targetItem.getBoundsRect());
    }

    @Override
    public void run() {
        // Any failed check ends the animation with no repost.
        if (!ItemUtils.isSpecialItem(targetItem) || view == null || containerView == null || !ItemUtils.isGridImage(selectedGridItem)) {
            return;
        }

        // Reset each frame so the matrix holds only this frame's scale.
        transformMatrix.reset();

        float progress = getProgress();
        float scale = startScale + (endScale - startScale) * progress;
        scale = scale / targetItem.getRelativeScaleX();
        // 在第一次执行的时候应用移动偏移
        if (!offsetApplied) {
            // Set first so the shift happens on the first frame only.
            offsetApplied = true;
            // With a 1080-pixel view and a 1000-pixel container, offsetX is 40. previousRect and
            // the item's matrix are moved by the same amount so they stay in step.
            float offsetX = (view.getWidth() - containerView.getWidth()) / 2.0f;
            float offsetY = (view.getHeight() - containerView.getHeight()) / 2.0f;
            Logger.logDebug("SwapLongTouchAnimationRunnable", "offsetX=" + offsetX + ", offsetY=" + offsetY);
            previousRect.offset(offsetX, offsetY);
            targetItem.getMatrix().postTranslate(offsetX, offsetY);
            Logger.logDebug("SwapLongTouchAnimationRunnable",
                    "mPreviousDisplayRectF=" + previousRect + ", mSelectedRect=" + selectedGridItem.getBoundsRect());
        }
        // 进行缩放
        float pivotX = previousRect.centerX();
        float pivotY = previousRect.centerY();
        targetItem.scaleAround(scale, pivotX, pivotY);
        transformMatrix.postScale(scale, scale, pivotX, pivotY);
        RectF tempRect = new RectF();
        transformMatrix.mapRect(tempRect, previousRect);
        previousRect.set(tempRect);
        targetItem.getBoundsRect().set(tempRect);

        view.invalidate();
        containerView.invalidate();

        if (progress < 1.0f) {
            GestureHelper.post(view, this);
        }
    }

    @Override
    protected int getDuration() {
        return 200;
    }
}
