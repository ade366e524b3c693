/*
 * Provides static predicates and measurements over graphic items. Most helpers are instanceof type
 * tests. The rest read the shared ItemManager and GraphicsConfigFacade to derive grid spacing and
 * margin and to compute a grid image's aspect ratio. Others detect user-entered text and hit-test
 * non-image items.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.GraphicsConfigFacade;

import java.util.List;

import unnamed.TemplateUtils;

public class ItemUtils {

    public static boolean isFrontItem(BaseItem item) {
        return item != null && item instanceof WatermarkItem;
    }

    public static boolean isGridContainer(BaseItem item) {
        return item instanceof GridContainerItem;
    }

    public static boolean isDoodle(BaseItem item) {
        return item != null && item instanceof DoodleItem;
    }

    public static boolean isText(BaseItem item) {
        return item != null && item instanceof TextItem;
    }

    public static boolean isBorder(BaseItem item) {
        return item != null && item instanceof BorderItem;
    }

    /**
     * isExcluded always returns false, so this is true exactly for text, sticker and animation
     * items.
     */
    public static boolean isOverlayItem(BaseItem item) {
        return ItemUtils.isText(item)
                || ItemUtils.isSticker(item)
                || ItemUtils.isAnimation(item)
                || ItemUtils.isExcluded(item);
    }

    /**
     * Covers the same types as isOverlayItem and also requires item.isEnabled(). Short-circuiting
     * means isEnabled is never called on null.
     */
    public static boolean isOverlayAdjustable(BaseItem item) {
        return (ItemUtils.isSticker(item)
                || ItemUtils.isAnimation(item)
                || ItemUtils.isText(item)
                || ItemUtils.isExcluded(item))
                && item.isEnabled();
    }

    public static boolean isSticker(BaseItem item) {
        return item != null && item instanceof StickerItem;
    }

    public static boolean isAnimation(BaseItem item) {
        return item != null && item instanceof AnimationItem;
    }

    public static boolean isExcluded(BaseItem item) {
        return false;
    }

    public static boolean isImageItem(BaseItem item) {
        return item != null && (item instanceof GridImageItem || item instanceof ImageItem);
    }

    public static boolean isBackground(BaseItem item) {
        return item != null && item instanceof BackgroundItem;
    }

    public static boolean isGridImage(BaseItem item) {
        return item instanceof GridImageItem;
    }

    public static boolean isSpecialItem(BaseItem item) {
        return item instanceof TranslucentImageItem;
    }

    /**
     * True only when a grid container exists and holds exactly one cell.
     */
    public static boolean isSingleGridMode(Context context) {
        GridContainerItem item = ItemManager.getInstance(context).getGridContainer();
        return item != null && item.getItemCount() == 1;
    }

    /**
     * A single-cell grid gets no spacing; otherwise the configured percentage border applies.
     */
    public static float getGridSpacing(Context context) {
        return isSingleGridMode(context) ? 0 : GraphicsConfigFacade.getPercentageBorder(context);
    }

    /**
     * Returns 0 unless the grid holds 1 to 9 cells, collage mode is on and the template for that
     * count is not missing. In that case it returns the configured percentage radius.
     */
    public static float getGridMargin(Context context) {
        int gridCount = ItemManager.getInstance(context).getGridSize();
        if (gridCount <= 0 || gridCount > 9) {
            return 0;
        }
        int templateId = GraphicsConfigFacade.getTemplateDrawableId(context, gridCount);
        boolean isTemplateLost = TemplateUtils.isTemplateMissing(templateId);
        return GraphicsConfigFacade.isCollageMode(context)
                && !isTemplateLost
                ? GraphicsConfigFacade.getPercentageRadius(context) : 0;
    }

    /**
     * Non-grid or null items give 1.0. Width over height comes from the item, or from the file's
     * measured size if either dimension is 0. A rotation not divisible by 180 inverts the ratio,
     * so 400×300 rotated 90 gives 0.75.
     */
    public static float getImageAspectRatio(GridImageItem item) {
        if (!ItemUtils.isGridImage(item)) {
            return 1.0f;
        }

        float imageRatio;
        if (item.getWidth() == 0 || item.getHeight() == 0) {
            Logger.log("ItemUtils",
                    "imageItem.getSampleImageWidth() == 0 " +
                            "|| imageItem.getSampleImageHeight() == 0");
            imageRatio = ImageUtils.getAspectRatio(
                    ImageUtils.getImageSize(item.getFileUri()));
        } else {
            imageRatio = (float) item.getWidth() / item.getHeight();
        }

        if (item.getRotation() % 180 != 0) {
            imageRatio = 1.0f / imageRatio;
        }

        return imageRatio;
    }

    /**
     * True only for a TextItem whose text is non-empty and differs from the placeholder returned
     * by TextItem.getEmptyText.
     */
    public static boolean hasCustomText(Context context, BaseItem item) {
        if (isText(item)) {
            TextItem textItem = (TextItem) item;
            if (!TextUtils.equals(textItem.getText(), TextItem.getEmptyText(context))
                    && !TextUtils.isEmpty(textItem.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every item except image items and returns true on the first one that contains (x, y).
     * An empty list gives false.
     */
    public static boolean hasItemAtPoint(Context context, float x, float y) {
        List<BaseItem> items = ItemManager.getInstance(context).getItems();
        if (items == null || items.size() <= 0) {
            return false;
        }
        for (BaseItem item : items) {
            if (ItemUtils.isImageItem(item)) {
                continue;
            }
            if (item != null && item.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public static flag, false until some caller sets it.
     */
    public static boolean enabled = false;
}
