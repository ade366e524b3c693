/*
 * Finds, for a grid image item, the anchor point at the middle of the left, top, right or bottom
 * side of its shape bounds, and tests whether a side of its plain bounds, rounded, lies strictly
 * between 0 and 100. Every lookup first checks that the item is a grid image with path info, and
 * returns null or false otherwise. Anchor lookup takes the side midpoint and scans the path's
 * segments for the first anchor whose box covers it.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.VideoPathInfo;

import java.util.List;

class GridAnchorHelper {
    /**
     * Scales the point by 1/scale about the centre of a width by height area; e.g. 200 by 100 at
     * scale 2 maps point (200, 100) to (150, 75).
     */
    static float[] scalePoint(float width, float height, float scale, float x, float y) {
        Matrix matrix2 = new Matrix();
        float sc = 1.0F / scale;
        matrix2.postScale(sc, sc, width / 2.0F, height / 2.0F);
        float[] array = new float[]{x, y};
        float[] resultPoints = new float[2];
        matrix2.mapPoints(resultPoints, array);
        return resultPoints;
    }

    /**
     * Takes the side midpoint from the shape bounds; top, right and bottom do the same with their
     * own side.
     */
    static AnchorPoint findLeftAnchor(BaseItem item) {
        RectF rect = getItemRect(item);
        if(rect == null) {
            return null;
        }
        return findAnchorAt(item, rect.left, rect.centerY());
    }

    static AnchorPoint findTopAnchor(BaseItem item) {
        RectF rect = getItemRect(item);
        if(rect == null) {
            return null;
        }
        return findAnchorAt(item, rect.centerX(), rect.top);
    }

    static AnchorPoint findRightAnchor(BaseItem item) {
        RectF rect = getItemRect(item);
        if(rect == null) {
            return null;
        }
        return findAnchorAt(item, rect.right, rect.centerY());
    }

    static AnchorPoint findBottomAnchor(BaseItem item) {
        RectF rect = getItemRect(item);
        if(rect == null) {
            return null;
        }
        return findAnchorAt(item, rect.centerX(), rect.bottom);
    }

    static boolean isLeftEdgeNear(BaseItem item) {
        RectF imageRect = getItemBounds(item);
        if(imageRect == null) {
            return false;
        }
        // Rounds before comparing, so 0.4 counts as 0 and 99.6 as 100, both outside the open
        // range; the other three sides use the same test on their own edge.
        float x = Math.round(imageRect.left);
        return x > 0.0F && x < 100.0F;
    }

    static boolean isTopEdgeNear(BaseItem item) {
        RectF imageRect = getItemBounds(item);
        if(imageRect == null) {
            return false;
        }
        float x = Math.round(imageRect.top);
        return x > 0.0F && x < 100.0F;
    }

    static boolean isRightEdgeNear(BaseItem item) {
        RectF imageRect = getItemBounds(item);
        if(imageRect == null) {
            return false;
        }
        float x = Math.round(imageRect.right);
        return x > 0.0F && x < 100.0F;
    }

    static boolean isBottomEdgeNear(BaseItem item) {
        RectF imageRect = getItemBounds(item);
        if(imageRect == null) {
            return false;
        }
        float x = Math.round(imageRect.bottom);
        return x > 0.0F && x < 100.0F;
    }

    private static RectF getItemRect(BaseItem item) {
        if (!ItemUtils.isGridImage(item)) {
            return null;
        }
        VideoPathInfo pathInfo = ((GridImageItem) item).getPathInfo();
        if(pathInfo == null) {
            return null;
        }
        return pathInfo.getShapeBounds();
    }

    /**
     * Same checks as getItemRect, but returns the path's plain bounds instead of its shape bounds;
     * the edge tests use this one.
     */
    private static RectF getItemBounds(BaseItem item) {
        if (!ItemUtils.isGridImage(item)) {
            return null;
        }
        VideoPathInfo imageItem = ((GridImageItem) item).getPathInfo();
        if(imageItem == null) {
            return null;
        }
        return imageItem.getBounds();
    }

    /**
     * Returns the first anchor in segment order that covers (x, y), or null when none does or the
     * item has no segments.
     */
    private static AnchorPoint findAnchorAt(BaseItem item, float x, float y) {
        List<AnchorPoint> anchorPoints = getGridPoints(item);
        if (anchorPoints != null && anchorPoints.size() > 0) {
            for (int i = 0; i < anchorPoints.size(); ++i) {
                AnchorPoint point = anchorPoints.get(i);
                float cx = point.getCenter().x; //anchor at the center of item
                float cy = point.getCenter().y;

                float height = point.getHeight();
                float width = point.getWidth();

                // An anchor with a usable size (non-zero, not NaN, not hidden, not invalid)
                // matches within half its width and height plus one unit, e.g. width 10 at x 50
                // covers 44 to 56; any other anchor must lie within one unit of the point. A NaN
                // size passes the first test but fails isNaN, so it takes the tight branch.
                if (point.getSize() != 0.0F && !point.isHidden() && !Float.isNaN(point.getSize()) && !point.isInvalid()) {
                    if (Math.abs(x - cx) <= width / 2.0F + 1.0F && Math.abs(y - cy) <= height / 2.0F + 1.0F) {
                        return point;
                    }
                } else if (Math.abs(x - cx) <= 1.0F && Math.abs(y - cy) <= 1.0F) {
                    return point;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    private static List<AnchorPoint> getGridPoints(BaseItem item) {
        if (!ItemUtils.isGridImage(item)) {
            return null;
        }
        VideoPathInfo imageItem = ((GridImageItem) item).getPathInfo();
        if(imageItem == null) {
            return null;
        }

        List<AnchorPoint> anchorPoints = imageItem.getSegments();
        // Reports an empty segment list as null, the same as a missing one.
        return anchorPoints != null && anchorPoints.size() > 0?anchorPoints:null;
    }
}
