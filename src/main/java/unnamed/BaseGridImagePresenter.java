/*
 * Keeps one grid container of images in the shared graphic item manager and edits it for
 * grid-based presenters: selecting, rotating and laying out images, then asking the view to
 * render. The selected image index survives recreation: onSaveInstanceState writes it,
 * onRestoreInstanceState reads it back and onCreate reselects it. Rotation and mode changes both
 * end the same way, rebuilding the container layout from its file paths and point arrays and then
 * requesting a render.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.BackgroundItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.TextItem;

public abstract class BaseGridImagePresenter<V extends GridView> extends BaseEditPresenter<V> {

    /**
     * Index of the image to reselect after recreation. -1 means none, and onCreate ignores any
     * value outside the container's item range.
     */
    int currentImageIndex = -1;
    ImageSelectionState selectionState;
    BackgroundItem backgroundItem;

    GridContainerItem gridContainer;

    public BaseGridImagePresenter(@NonNull V view) {
        super(view);
        selectionState = new ImageSelectionState();

        // The container is shared through the item manager, so an existing one is reused. A new
        // one is created and registered only when the manager has none, which lets the methods
        // below use gridContainer without a null check.
        gridContainer = graphicItemManager.getGridContainer();
        if (gridContainer == null) {
            gridContainer = new GridContainerItem(appContext);
            graphicItemManager.addItem(gridContainer);
            backgroundItem = gridContainer.getBackgroundItem();
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.onCreate(intent, extras, savedInstanceState);

        // The bounds check drops a stale index, for example a saved index of 3 when the container
        // now holds only 2 images. The container is made the selected item before one of its
        // images is selected.
        if (currentImageIndex >= 0 && currentImageIndex < gridContainer.getItemCount()) {
            setSelectedItem(gridContainer);

            gridContainer.selectItemAt(currentImageIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The index is refreshed only when an image is actually selected. Otherwise the value
        // already held, possibly -1, is saved unchanged.
        GridImageItem item = gridContainer.getSelectedItem();
        if (item != null && item.isSelected()) {
            currentImageIndex = gridContainer.getSelectedIndex();
        }

        // This key must match the one read in onRestoreInstanceState.
        outState.putInt("mCurrentImageItemIndex", currentImageIndex);
        Logger.info("BaseImagePresenter", "saveInstanceState, mCurrentImageItemIndex=" +
                currentImageIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A bundle without the key yields -1, so onCreate reselects nothing.
        currentImageIndex = savedInstanceState.getInt("mCurrentImageItemIndex", -1);
    }

    boolean hasOriginalRatioContainer() {
        // Reads the container from the item manager again rather than using the gridContainer
        // field, and returns false when the manager holds none.
        GridContainerItem item = graphicItemManager.getGridContainer();
        return item != null && item.getPositionMode() == 7;
    }

    /**
     * @return get the aspect ratio of current working image
     */
    float getCurrentImageRatio() {
        // The image's own aspect ratio is used only for a single-image grid whose container is in
        // position mode 7 and holds a grid image. Every other case falls back to the ratio stored
        // in preferences.
        if (ItemUtils.isSingleGridMode(appContext) && hasOriginalRatioContainer()) {
            GridImageItem item = graphicItemManager.getGridImageItem();
            if (ItemUtils.isGridImage(item)) {
                return ItemUtils.getImageAspectRatio(item);
            }
        }
        return com.jalralin.instashot.data.AppPreferences.getImageRatio(appContext);
    }

    boolean isOriginalRatioMode() {
        return gridContainer != null && gridContainer.getPositionMode() == 7;
    }

    public void rotateImage() {
        GridImageItem item = gridContainer.getSelectedItem();
        if (ItemUtils.isGridImage(item)) {
            item.rotate90();
            item.rotateImage(90);
        }

        // A single image in mode 7: resize the display to the rotated image's ratio
        if (gridContainer.getItemCount() == 1 && isOriginalRatioMode() && ItemUtils.isGridImage(item)) {
            // Resets the container selection and reapplies the current position mode before the
            // display rectangle is recomputed.
            gridContainer.resetSelection();
            applyGridMode(gridContainer.getPositionMode());

            // A rotation of 90 or 270 degrees swaps the sides. An image 400 wide and 300 high at
            // rotation 90 gives 300 / 400 = 0.75, while at 0 or 180 it gives 400 / 300 ≈ 1.33.
            float ratio = (item.getRotation() % 180) != 0 ? (float) item.getHeight() / item.getWidth() : (float) item.getWidth() / item.getHeight();
            Rect rectF = clipManager.calculateDisplayRect(ratio);
            lifecycleHelper.adjust(rectF, true);
        }

        // Runs whether or not an image was rotated, so the layout is rebuilt and a render
        // requested even when no grid image is selected.
        gridContainer.updateLayout(gridContainer.getFilePaths(), gridContainer.getPointsArrays());
        ((GridView) view).requestRender(31);
    }

    public void onItemChanged(BaseItem oldItem, BaseItem item) {
        // Any item other than a TextItem, including null, clears the view's text-selected state.
        if (item instanceof TextItem) {
            ((GridView) view).setTextItemSelected(true);
        } else {
            ((GridView) view).setTextItemSelected(false);
        }
    }

    void onDisplaySizeChanged(Rect displaySize) {
        // A null rectangle is logged and ignored, so the display is neither adjusted nor
        // re-rendered.
        if (displaySize == null) {
            Logger.info(getTag(), "changedDisplaySize failed: displaySize == null || ratio <= 0");
            return;
        }

        lifecycleHelper.adjust(displaySize, true);
        ((GridView) view).requestRender(1);
    }

    void applyGridMode(int mode) {
        GridImageItem currentItem = gridContainer.getSelectedItem();
        // Without a selected image nothing changes, neither the scales nor the position-used flag.
        if (currentItem == null) {
            return;
        }

        // Mode 7 removes padding and resets the scale to 1 before the mode is applied. No padding
        // is the outer border at its full scale, 1.
        boolean fitFrame = (7 == mode);
        if (fitFrame) {
            gridContainer.setGridScale(1f);
            gridContainer.setScale(1f);
        }

        // Sets the mode on the selected image, then recomputes its mapped points, so the layout
        // rebuilt next reads points for the new mode.
        currentItem.setPositionMode(mode);
        currentItem.updateMappedPoints();
        gridContainer.updateLayout(gridContainer.getFilePaths(), gridContainer.getPointsArrays());
        // Records in the graphics configuration that a position mode has been used.
        com.jalralin.graphicproc.GraphicsConfigFacade.setPositionUsed(appContext, true);
        ((GridView) view).requestRender(31);
    }

    /**
     * Returns false in this base class; a subclass may override it.
     */
    public boolean isCropSupported() {
        return false;
    }

}
