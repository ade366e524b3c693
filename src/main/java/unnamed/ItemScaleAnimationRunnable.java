/*
 * Animates the selected item's scale from startScale to endScale around pivotX and pivotY over 200
 * ms, doing one step per run and reposting itself until progress reaches 1.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.gestures.GestureHelper;

public class ItemScaleAnimationRunnable extends TouchAnimation {

    public ItemScaleAnimationRunnable(View targetView, float startScale, float endScale, float x, float y) {
        super(targetView, startScale, endScale, x, y);
    }

    private float getItemScale(Context context) {
        ImageItem imageItem = ItemManager.getInstance(context).getGridImageItem();
        if (imageItem == null) {
            return 1.0f;
        }
        return imageItem.getRelativeScaleX();
    }

    @Override
    public void run() {
        // When a grid container is selected, its own selected child is scaled instead. If there is
        // no item, the animation ends without reposting.
        BaseItem item = ItemManager.getInstance(view.getContext()).getSelectedItem();
        if (item instanceof GridContainerItem) {
            item = ((GridContainerItem) item).getSelectedItem();
        }
        if (item == null) {
            return;
        }
        float progress = getProgress();
        float scale = startScale + (endScale - startScale) * progress;
        // The interpolated value is divided by the grid image item's relative X scale, or by 1
        // when there is none, before scaleAround receives it.
        scale = scale / getItemScale(view.getContext());
        item.scaleAround(scale, pivotX, pivotY);
        view.invalidate();
        if (progress < 1.0f) {
            GestureHelper.post(view, this);
        }
    }

    @Override
    protected int getDuration() {
        return 200;
    }
}
