/*
 * Re-lays out grid cells, text items, border items and the doodle item after the display area
 * changes size. adjust checks the new rect, reports the size to the callback and sets the canvas
 * size. It then passes width and height in turn to each kind. Grid cells are rebuilt from their
 * own vertices using the stored grid spacing and margin. The other kinds are moved so each centre
 * keeps its relative position, and are scaled by the change in the shorter side. All item state
 * comes from the ItemManager instance for the context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.exception.ResetItemRatioException;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.DoodleItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.PhotoGridManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.VideoPathInfo;

import java.util.List;

public class ItemRatioAdjuster {
    private Context context;
    private ItemManager itemsManager;
    private GridContainerItem containerItem;
    /**
     * Despite the names, screenWidth holds the grid spacing and screenHeight the grid margin; both
     * are re-read on each adjust and passed to setLayoutPath.
     */
    private float screenWidth;
    private float screenHeight;
    private ItemRatioAdjuster.SizeCallback callback;

    public static ItemRatioAdjuster create(Context context, ItemRatioAdjuster.SizeCallback callback) {
        return new ItemRatioAdjuster(context, callback);
    }

    private ItemRatioAdjuster(Context context, ItemRatioAdjuster.SizeCallback callback) {
        if (context != null || callback != null) {
            this.context = context;
            this.callback = callback;
            this.itemsManager = ItemManager.getInstance(this.context);
            this.containerItem = this.itemsManager.getGridContainer();
            this.screenWidth = ItemUtils.getGridSpacing(this.context);
            this.screenHeight = ItemUtils.getGridMargin(this.context);
        } else {
            throw new IllegalArgumentException("context or callback may not be null");
        }
    }

    private boolean isEmptyRect(Rect displayRect) {
        if (displayRect == null) {
            return true;
        } else {
            // A rect counts as empty when either width or height is zero or negative; both sides
            // must be positive to go on.
            return displayRect.width() <= 0 || displayRect.height() <= 0;
        }
    }

    /**
     * Builds a ResetItemRatioException only for its message, naming either the null rect or its
     * width and height; any Throwable during logging is printed and swallowed, so adjust returns
     * normally.
     */
    private void logRectError(Rect displayRect) {
        try {
            Logger.log("ItemAdjustRatioHelper",
                    (displayRect == null ? new ResetItemRatioException("displayRect is null") :
                            new ResetItemRatioException("width=" +
                                    displayRect.width() + ", " +
                                    "height=" +
                                    displayRect.height())).getMessage());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * With a null or empty rect only a log entry is written and no item changes; otherwise the
     * order is callback, canvas size, grid, text, border, doodle, and the boolean results of the
     * item passes are dropped. resetItemSize decides whether text and border items are rescaled.
     */
    public void adjust(Rect displayRect, boolean resetItemSize) {
        // The container is fetched again if it was null at construction.
        if (this.containerItem == null) {
            this.containerItem = this.itemsManager.getGridContainer();
        }

        if (this.isEmptyRect(displayRect)) {
            this.logRectError(displayRect);
        } else {
            this.screenWidth = ItemUtils.getGridSpacing(this.context);
            this.screenHeight = ItemUtils.getGridMargin(this.context);
            if (this.callback != null) {
                this.callback.onSizeChanged(displayRect.width(), displayRect.height());
            }

            PhotoGridManager.setCanvasSize(displayRect.width(), displayRect.height());
            this.adjustGridItems(displayRect.width(), displayRect.height(), resetItemSize);
            this.adjustTextItems(displayRect.width(), displayRect.height(), resetItemSize);
            this.adjustBorderItems(displayRect.width(), displayRect.height(), resetItemSize);
            this.adjustDoodleItem(displayRect.width(), displayRect.height(), resetItemSize);
        }
    }

    private boolean adjustGridItems(int width, int height, boolean keepRatio) {
        if (this.containerItem == null) {
            return false;
        } else {
            // The container gets the new layout size before its cells are rebuilt.
            this.containerItem.setLayoutWidth(width);
            this.containerItem.setLayoutHeight(height);
            List<GridImageItem> gridImageItems = this.containerItem.getItems();
            if (gridImageItems != null && gridImageItems.size() > 0) {
                for (GridImageItem imageItem : gridImageItems) {
                    VideoPathInfo pathInfo = imageItem.getPathInfo();
                    // Old shape centre and scale are taken before setLayoutPath replaces the path,
                    // since both change with it; the final translate moves the content by the
                    // centre's shift, e.g. from (100, 100) to (150, 120) is a move of (50, 20).
                    RectF prev = pathInfo.getShapeBounds();
                    float prevScaledValue = (float) imageItem.getScale();
                    float cx = prev.centerX();
                    float cy = prev.centerY();
                    imageItem.setLayoutPath(pathInfo.copyVertices(), this.screenWidth, this.screenHeight, width, height);
                    RectF newRect = imageItem.getPathInfo().getShapeBounds();
                    float newCx = newRect.centerX();
                    float newCy = newRect.centerY();
                    // The content is scaled by the ratio of new to old scale about the old centre,
                    // then moved so that centre follows the cell; e.g. scale 2 to 3 gives a rate
                    // of 1.5. Only the matrix is scaled: the item's scale already is the new one.
                    float scaleRate = (float) imageItem.getScale() / prevScaledValue;
                    imageItem.getMatrix().postScale(scaleRate, scaleRate, cx, cy);
                    imageItem.translate(newCx - cx, newCy - cy);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    public boolean adjustTextItems(int width, int height, boolean resetSize) {
        List<BaseItem> textItems = this.itemsManager.getTextItems();
        if (textItems != null && textItems.size() > 0) {
            for (BaseItem item : textItems) {
                TextItem textItem = (TextItem) item;
                // Bounds and old layout size are read before setLayoutWidth and setLayoutHeight
                // overwrite the layout size.
                RectF previousRect = textItem.getBoundsRect();
                float layoutWidth = textItem.getLayoutWidth();
                float layoutHeight = textItem.getLayoutHeight();
                float cx = previousRect.centerX();
                float cy = previousRect.centerY();
                // px and py are the new layout size over the old, per axis; translating by (px -
                // 1) times the centre moves the centre to cx * px, e.g. width 500 to 1000 with cx
                // 100 shifts it by 100 to 200. newRatio compares the shorter sides, e.g. 1000 by
                // 800 after 500 by 600 gives 800 / 500 = 1.6.
                float px = (float) width / layoutWidth;
                float py = (float) height / layoutHeight;
                float newRatio =
                        (float) Math.min(width, height) / Math.min(layoutWidth, layoutHeight);
                textItem.setLayoutWidth(width);
                textItem.setLayoutHeight(height);
                textItem.translate((px - 1.0F) * cx, (py - 1.0F) * cy);
                // When asked, scaling is about the centre after the move, so the centre stays
                // where the shift put it.
                if (resetSize) {
                    RectF newRect = textItem.getBoundsRect();
                    textItem.scaleAround(newRatio, newRect.centerX(), newRect.centerY());
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same centre shift and shorter-side ratio as for text items, but resetSize is not
     * read: after the item moves, its paths are always transformed with that shift and newRatio on
     * both axes about the moved centre.
     */
    private boolean adjustDoodleItem(int width, int height, boolean resetSize) {
        DoodleItem doodleItem = this.itemsManager.getDoodleItem();
        // Returns false when ItemUtils.isDoodle rejects the manager's doodle item.
        if (!ItemUtils.isDoodle(doodleItem)) {
            return false;
        } else {
            RectF previousRect = doodleItem.getBoundsRect();
            float layoutWidth = doodleItem.getLayoutWidth();
            float layoutHeight = doodleItem.getLayoutHeight();
            float cx = previousRect.centerX();
            float cy = previousRect.centerY();
            float px = (float) width / layoutWidth;
            float py = (float) height / layoutHeight;
            float dx = cx * (px - 1.0F);
            float dy = cy * (py - 1.0F);
            float newRatio =
                    (float) Math.min(width, height) / Math.min(layoutWidth, layoutHeight);
            doodleItem.setLayoutWidth(width);
            doodleItem.setLayoutHeight(height);
            doodleItem.translate(dx, dy);
            RectF newRect = doodleItem.getBoundsRect();
            doodleItem.transformPaths(dx, dy, newRatio, newRatio, newRect.centerX(), newRect.centerY());
            return true;
        }
    }

    public boolean adjustBorderItems(int width, int height, boolean resetSize) {
        // Each aux item gets the text-item shift and optional rescale, then is cast to BorderItem,
        // so every entry must be a BorderItem or the cast throws; updateBorder runs after the move
        // and rescale.
        List<BaseItem> borderItems = this.itemsManager.getAuxItems();
        if (borderItems != null && borderItems.size() > 0) {
            for (BaseItem item : borderItems) {
                RectF previousRect = item.getBoundsRect();
                float layoutWidth = item.getLayoutWidth();
                float layoutHeight = item.getLayoutHeight();
                float cx = previousRect.centerX();
                float cy = previousRect.centerY();
                float px = (float) width / layoutWidth;
                float py = (float) height / layoutHeight;
                float newRatio =
                        (float) Math.min(width, height) / Math.min(layoutWidth, layoutHeight);
                item.setLayoutWidth(width);
                item.setLayoutHeight(height);
                item.translate((px - 1.0F) * cx, (py - 1.0F) * cy);
                if (resetSize) {
                    RectF newRect = item.getBoundsRect();
                    item.scaleAround(newRatio, newRect.centerX(), newRect.centerY());
                }

                BorderItem borderItem = (BorderItem) item;
                borderItem.updateBorder();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives the display rect's width and height before any item is adjusted.
     */
    public interface SizeCallback {
        void onSizeChanged(int width, int height);
    }
}
