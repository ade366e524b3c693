/*
 * Holds the cells of a grid or collage, plus one shared background, and draws them as a single
 * item. updateLayout matches the cell list to a list of image paths and layout polygons: it
 * reuses, adds or removes cells, then gives each cell its shape. initItems or reloadImages then
 * load the cells' images. draw renders to the screen and drawToBitmap renders for export. Both
 * either scale everything about the canvas centre by the outer-border scale or, when frameClipType
 * is not 0, clip to each ShapePathFactory path in turn. saveState and restoreState keep the
 * template, clip type and selection in stateBundle and pass the call on to the background and to
 * every cell.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.ShapePathFactory;

/**
 * Group of grid cells; each cell's index holds its place in the list, which updateLayout and
 * removeItem keep in step with the list order.
 */
public class GridContainerItem extends ItemGroup<GridImageItem> {
    /**
     * Outer-border scale, read from GraphicsConfigFacade at construction. It is applied as a
     * canvas scale about the canvas centre: on a 1000x800 canvas, 0.9 shrinks the cells to 900x720
     * with a 50/40 margin on each side.
     */
    @SerializedName("GCI_1")
    private float scale;

    @SerializedName("GCI_2")
    private boolean gridFlag;

    @SerializedName("GCI_3")
    private int selectedTemplate;

    /**
     * List position of a cell that draw and drawBorder skip; -1 means no cell is skipped.
     */
    @SerializedName("GCI_4")
    private int excludedIndex = -1;

    /**
     * 0 draws the cells scaled only; any other value is passed to ShapePathFactory as the frame
     * shape to clip to.
     */
    @SerializedName("GCI_5")
    private int frameClipType = 0;

    /**
     * Transient, so Gson leaves it out and each new instance builds a fresh BackgroundItem in the
     * constructor.
     */
    private transient BackgroundItem backgroundItem;

    public GridContainerItem(Context context) {
        super(context);
        backgroundItem = new BackgroundItem(context);
        scale = GraphicsConfigFacade.getOuterBorder(context);
    }

    public void updateLayout(List<String> newPaths, PointF[][] newPoints) {
        // Both inputs must be non-null and equal in length, because cell i gets newPoints[i];
        // otherwise nothing changes.
        if (newPaths != null && newPoints != null && newPaths.size() == newPoints.length) {
            boolean isSameGridInfo = GridItemHelper.isSameState(newPaths,
                    GridItemHelper.getFilePaths(itemList), newPoints, GridItemHelper.getPointsArrays(itemList));
            // An unchanged path and point set returns before any cell is released, so the loaded
            // bitmaps stay.
            if (isSameGridInfo) {
                Logger.debug("GridContainerItem", "isSameGridInfo= true, and return");
                return;
            }

            int newPathSize = newPaths.size();
            // One image outside collage mode uses position mode 1; every other case uses 2.
            boolean isSingleMode = newPathSize == 1 && !GraphicsConfigFacade.isCollageMode(context);
            Logger.info("GridContainerItem", "Reset: Before remove item info: itemsSize=" + itemList.size());
            for (int i = 0; i < Math.min(newPaths.size(), itemList.size()); i++) {
                GridImageItem item = itemList.get(i);
                item.setIndex(i);
                item.setFileUri(newPaths.get(i));
                item.setPositionMode(isSingleMode ? 1 : 2);
                item.setOuterBorder(scale);
                // A reused cell may now point at a different file, so its cached bitmap is
                // released and the next initItems loads the new one.
                item.release();
            }

            Logger.info("GridContainerItem", "Before add or remove item info: itemsSize=" + itemList.size());
            int itemsSize = itemList.size();
            if (newPaths.size() > itemsSize) {
                // Cells created here start without bitmaps, so they are not released.
                for (int i = itemsSize; i < newPaths.size(); i++) {
                    GridImageItem item = new GridImageItem(context);
                    item.setIndex(i);
                    item.setFileUri(newPaths.get(i));
                    item.setPositionMode(isSingleMode ? 1 : 2);
                    item.setOuterBorder(scale);
                    itemList.add(item);
                }
                Logger.debug("GridContainerItem", "Add: newPaths.size()=" + newPaths.size()
                        + ", itemsSize=" + itemList.size());
            }
            // Removal goes by stored index, not by position: with 5 cells and 3 paths, cells whose
            // index is 3 or 4 are released and removed. This relies on the re-indexing loop
            // above having set index to 0..n-1.
            if (newPaths.size() < itemsSize) {
                Iterator<GridImageItem> iterator = itemList.iterator();
                while (iterator.hasNext()) {
                    GridImageItem item = iterator.next();
                    int startTime = item.getIndex();
                    if (startTime >= newPaths.size() && startTime < itemsSize) {
                        item.release();
                        iterator.remove();
                    }
                }
                Logger.info("GridContainerItem", "Remove: newPaths.size()=" + newPaths.size()
                        + ", itemsSize=" + itemList.size());
            }

            Logger.info("GridContainerItem", "mLayoutPoints.size= " + newPoints.length
                    + ", param newPaths.size()=" + newPaths.size());
            // After the add or remove, the list size equals newPoints.length, so every cell has a
            // polygon here.
            for (int i = 0; i < itemList.size(); i++) {
                GridImageItem item = itemList.get(i);
                item.setLayoutPath(Arrays.asList(newPoints[i]), getBorderSpacing(),
                        getCornerRadius(), layoutWidth, layoutHeight);
                item.setPositionMode(isSingleMode ? 1 : 2);
            }

            // The background gets the same layout size as the cells before its bitmaps are
            // prepared.
            backgroundItem.setLayoutWidth(layoutWidth);
            backgroundItem.setLayoutHeight(layoutHeight);
            backgroundItem.prepareBitmaps();
        } else {
            Logger.info("GridContainerItem", "All the conditions are not satisfied, and return");
        }
    }

    /**
     * Each cell loads its image and computes its matrix from the layout set by updateLayout, so
     * call it after updateLayout.
     */
    public boolean initItems() {
        boolean isAtLeastOneSuccessful = false;
        for (int i = 0; i < itemList.size(); i++) {
            GridImageItem item = itemList.get(i);
            Logger.debug("GridContainerItem", item.getIndex() + " before init," +
                    "mMatrix=" + item.getMatrix().toString()
                    + ",viewRect=" + item.getPathInfo().getShapeBounds());
            isAtLeastOneSuccessful = item.initialize();
            Logger.debug("GridContainerItem", item.getIndex() + " after init," +
                    "mMatrix=" + item.getMatrix().toString()
                    + ",viewRect=" + item.getPathInfo().getShapeBounds());
        }
        backgroundItem.prepareBitmaps();
        return isAtLeastOneSuccessful;
    }

    @Override
    public void draw(Canvas canvas) {
        // Holds the class-wide lock for the whole pass. An empty list draws nothing, not even the
        // background.
        synchronized (GridContainerItem.class) {
            if (itemList == null || itemList.size() <= 0)
                return;

            switch (frameClipType) {
                case 0:
                    canvas.save();
                    canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
                    drawItems(canvas);
                    canvas.restore();
                    break;
                default:
                    // The shape is sized to the shorter side: a 1080x1920 canvas gives 1080.
                    final int shapeSize = Math.min(canvas.getWidth(), canvas.getHeight());
                    List<Path> paths = ShapePathFactory.createShapePaths(shapeSize,
                            frameClipType);
                    // Each path gives one full clipped pass over the cells, so with several paths
                    // each cell is drawn once per path.
                    for (Path p : paths) {
                        drawClipped(canvas, p, false);
                    }
                    break;
            }
        }
    }

    private void drawItems(Canvas canvas) {
        for (int i = 0; i < itemList.size(); i++) {
            GridImageItem item = itemList.get(i);
            // The skipped cell leaves a gap; drawBorder skips the same cell.
            if (i != excludedIndex)
                item.draw(canvas);
        }
    }

    @Override
    public void drawToBitmap(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        switch (frameClipType) {
            case 0:
                drawItemsToBitmap(bitmap, canvas);
                break;
            default:
                // In clipped mode the background is drawn unclipped and only the cells are limited
                // to the frame shapes.
                backgroundItem.onSizeChanged(canvas.getWidth(), canvas.getHeight());
                backgroundItem.drawToBitmap(bitmap);
                final int shapeSize = Math.min(canvas.getWidth(), canvas.getHeight());
                final List<Path> paths = ShapePathFactory.createShapePaths(shapeSize, frameClipType);
                for (Path p : paths) {
                    drawClipped(canvas, p, true);
                }
                break;
        }
    }

    private void drawItemsToBitmap(Bitmap bitmap, Canvas canvas) {
        // The background is drawn before save and scale, so it fills the whole bitmap at full size
        // while the cells are shrunk by scale.
        backgroundItem.onSizeChanged(canvas.getWidth(), canvas.getHeight());
        backgroundItem.drawToBitmap(bitmap);
        canvas.save();
        canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        try {
            // Unlike drawItems, every cell is drawn here, whatever excludedIndex holds.
            for (int i = 0; i < itemList.size(); i++) {
                itemList.get(i).drawItem(canvas, true);
            }
        } catch (Exception e) {
            // The catch does not rethrow, so restore below still runs and save and restore stay
            // paired.
            ErrorReporter.reportError(context, e, false, java.util.Collections.singletonList("draw frame exception"), false);
        }
        canvas.restore();
    }

    /**
     * Clips to one frame shape and then draws the cells inside it; ignoreCrop is passed on to each
     * cell's drawItem.
     */
    private void drawClipped(Canvas canvas, Path clip, boolean ignoreCrop) {
        canvas.save();
        Path path = GridItemHelper.transformPath(clip, canvas.getWidth(), canvas.getHeight(), scale);
        // The clip is set before canvas.scale, so the scale does not shrink it; transformPath is
        // given the canvas size and scale to place the shape.
        canvas.clipPath(path);
        canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        try {
            for (int i = 0; i < itemList.size(); i++) {
                GridImageItem bi = itemList.get(i);
                if (i != excludedIndex)
                    bi.drawItem(canvas, ignoreCrop);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(context, e, false, java.util.Collections.singletonList("draw frame exception"), false);
        }
        canvas.restore();
    }

    @Override
    public RectF getBoundsRect() {
        // The whole layout area from the origin, whatever the cells cover.
        return new RectF(0, 0, layoutWidth, layoutHeight);
    }

    @Override
    public void release() {
        super.release();
        if (backgroundItem != null) {
            backgroundItem.release();
        }
    }

    @Override
    public boolean isActiveAt(long timestamp) {
        // Visible at every timestamp.
        return true;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // selectItem returns a pair: element 0 counts the cells hit and element 1 is the index
        // that becomes selectedIndex. The index is stored even when nothing is hit.
        int[] select_item = GridItemHelper.selectItem(itemList, x, y);
        int selectedItems = select_item[0];
        selectedIndex = select_item[1];
        return selectedItems > 0;
    }

    private float getBorderSpacing() {
        // A single cell gets no inner spacing; two or more use the configured percentage.
        return itemList.size() > 1 ?
                GraphicsConfigFacade.getPercentageBorder(context) : 0;
    }

    private float getCornerRadius() {
        return GraphicsConfigFacade.getPercentageRadius(context);
    }

    @Override
    public int onSizeChanged(int width, int height) {
        int status = 0;
        // Runs from last to first, so the status returned is the one from the cell at position 0,
        // or 0 when the list is empty.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            status = itemList.get(i).onSizeChanged(width, height);
        }

        // update background
        backgroundItem.onSizeChanged(width, height);
        return status;
    }

    /**
     * Remaining cells are re-indexed so index again equals list position; template and
     * selection reset to 0.
     */
    public boolean removeItem(GridImageItem item) {
        if (!itemList.remove(item)) {
            Logger.info("GridContainerItem", "remove item failed: mItemList not contain removedItem");
            return false;
        }

        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setIndex(i);
        }
        selectedTemplate = 0;
        selectedIndex = 0;
        return true;
    }

    /**
     * Swaps two cells: each takes the other's shape, list slot and index. Nothing happens if
     * either cell is not in the list.
     */
    public void exchangeItem(GridImageItem selectedItem, GridImageItem exchangeItem) {
        // Kept only for the log line at the end.
        int selectedItemOldId = selectedItem.getIndex();
        int exchangeItemOldId = exchangeItem.getIndex();
        int selectedItemIndex = itemList.indexOf(selectedItem);
        int exchangeItemIndex = itemList.indexOf(exchangeItem);
        // indexOf gives -1 for a cell not in the list, so one missing cell stops the whole swap
        // before anything changes.
        if (selectedItemIndex < 0 || selectedItemIndex >= itemList.size()
                || exchangeItemIndex < 0 || exchangeItemIndex >= itemList.size()) {
            Logger.info("GridContainerItem", "exchangeItem failed, listSize=" + itemList.size() + ", selectedItemIndex=" + selectedItemIndex + ", exchangeItemIndex=" + exchangeItemIndex);
            return;
        }

        selectedItem.setSelected(!selectedItem.isSelected());
        exchangeItem.setSelected(!exchangeItem.isSelected());

        // Kept before the first setLayoutPath, which replaces selectedItem's pathInfo with a new
        // object, so the old vertices can still be read for exchangeItem.
        final VideoPathInfo newClipInfo = selectedItem.getPathInfo();
        selectedItem.setLayoutPath(exchangeItem.getPathInfo().copyVertices(),
                getBorderSpacing(), getCornerRadius(), layoutWidth, layoutHeight);
        exchangeItem.setLayoutPath(newClipInfo.copyVertices(),
                getBorderSpacing(), getCornerRadius(), layoutWidth, layoutHeight);

        Collections.swap(itemList, selectedItemIndex, exchangeItemIndex);

        // Read after the swap but before either setter, so the two index values are exchanged
        // rather than both set to one value.
        int exchangeStartTime = exchangeItem.getIndex();
        int selectedStartTime = selectedItem.getIndex();
        selectedItem.setIndex(exchangeStartTime);
        selectedItem.setExtraFlagA(true);
        // Both cells go to position mode 2 and save their state, so a later restoreState keeps the
        // new arrangement.
        selectedItem.setPositionMode(2);
        selectedItem.updateMappedPoints();
        selectedItem.saveState();

        exchangeItem.setIndex(selectedStartTime);
        exchangeItem.setExtraFlagA(true);
        exchangeItem.setPositionMode(2);
        exchangeItem.updateMappedPoints();
        exchangeItem.saveState();

        // Selection goes back to position 0 after a swap.
        resetSelection();
        Logger.info("GridContainerItem", "exchangeItem,"
                + " selectedItemOldId=" + selectedItemOldId
                + ", exchangeItemOldId=" + exchangeItemOldId
                + ", selectedItemIndex=" + selectedItemIndex
                + ", exchangeItemIndex=" + exchangeItemIndex);
    }

    public BackgroundItem getBackgroundItem() {
        return backgroundItem;
    }

    public void setBackgroundItem(BackgroundItem item) {
        backgroundItem = item;
    }

    public void setExcludedItem(GridImageItem item) {
        if (item != null) {
            // A null item clears the exclusion, so every cell is drawn again.
            excludedIndex = indexOfItem(item);
        } else {
            excludedIndex = -1;
        }
    }

    /**
     * For background type 2 with no source cell or picture of its own yet, the first cell becomes
     * the background source.
     */
    public void updateBackground() {
        // Whether or not a source is assigned, prepareBitmaps runs afterwards.
        if (backgroundItem.getBackgroundType() == 2) {
            if (backgroundItem.getGridItem() == null
                    && backgroundItem.getUri() == null
                    && itemList.size() > 0) {
                backgroundItem.setGridItem(itemList.get(0));
            }
        }
        backgroundItem.prepareBitmaps();
    }

    public boolean reloadImages() {
        // The background is released before the cells and prepared only after every cell has
        // refreshed, so it is rebuilt from the reloaded images.
        backgroundItem.release();
        boolean result = false;
        for (int i = 0; i < itemList.size(); i++) {
            GridImageItem item = itemList.get(i);
            item.release();
            result = item.refreshImage();
            Logger.info("GridContainerItem", "index=" + item.getIndex() + ", reloadImage, oldItem-reloadImage");
        }
        backgroundItem.prepareBitmaps();
        return result;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // With nothing saved yet, the method stops here, and neither the background nor any cell
        // is restored.
        if (stateBundle.size() <= 0) {
            return;
        }

        backgroundItem.restoreState();
        // The keys and defaults must match those written in saveState below.
        frameClipType = stateBundle.getInt("mFrameClipType", 0);
        selectedTemplate = stateBundle.getInt("selectedCollageTemplate", 0);
        selectedIndex = stateBundle.getInt("mSelectedItemIndex", 0);
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).restoreState();
        }
    }

    @Override
    public void saveState() {
        super.saveState();
        backgroundItem.saveState();
        // Writes the three keys restoreState reads, then saves the background and each cell.
        stateBundle.putInt("selectedCollageTemplate", selectedTemplate);
        stateBundle.putInt("mFrameClipType", frameClipType);
        stateBundle.putInt("mSelectedItemIndex", selectedIndex);
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).saveState();
        }
    }

    void resetPositionMode() {
        for (int i = 0; i < itemList.size(); i++) {
            // Sets every cell back to position mode 2, the multi-cell mode.
            itemList.get(i).setPositionMode(2);
        }
    }

    public void resetSelection() {
        selectedIndex = 0;
    }

    public int getPositionMode() {
        GridImageItem item = getSelectedItem();
        // Position mode 2 is reported when no cell is selected.
        return item != null ? item.getPositionMode() : 2;
    }

    @Override
    public void setLayoutWidth(int width) {
        super.setLayoutWidth(width);
        // Keeps the background's size in step with the container's.
        backgroundItem.setLayoutWidth(width);
    }

    @Override
    public void setLayoutHeight(int height) {
        super.setLayoutHeight(height);
        backgroundItem.setLayoutHeight(height);
    }

    @Override
    public void normalizeRotation() {
        // Resets the container's own rotation and each cell's.
        rotation = 0;
        for (int i = 0; i < itemList.size(); i++) {
            GridImageItem item = itemList.get(i);
            item.normalizeRotation();
        }
    }

    void resetBackground() {
        backgroundItem.resetMatrix();
    }

    public void setGridFlag(boolean gridFlag) {
        this.gridFlag = gridFlag;
    }

    public void setItemsHighlighted(boolean highlighted) {
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setHighlighted(highlighted);
        }
    }

    public boolean isGridFlag() {
        return gridFlag;
    }

    @Override
    public void drawBorder(Canvas canvas) {
        // A single cell or an unselected container draws no cell outlines.
        if (itemList.size() == 1 || !selected) {
            return;
        }

        for (int i = 0; i < itemList.size(); i++) {
            GridImageItem item = itemList.get(i);
            if (i != excludedIndex)
                item.drawBorder(canvas);
        }
    }

    public ArrayList<String> getFilePaths() {
        return GridItemHelper.getFilePaths(itemList);
    }

    public PointF[][] getPointsArrays() {
        return GridItemHelper.getPointsArrays(itemList);
    }

    public void setFrameClipType(int type) {
        frameClipType = type;
    }

    public int getFrameClipType() {
        return frameClipType;
    }

    public void setGridScale(float scale) {
        this.scale = scale;
        for (GridImageItem ii : itemList) {
            ii.setOuterBorder(scale);
        }
        // Also stored in GraphicsConfigFacade, so the constructor of later containers starts with
        // this scale.
        GraphicsConfigFacade.setOuterBorder(context, scale);
    }

    public float getGridScale() {
        return scale;
    }
}
