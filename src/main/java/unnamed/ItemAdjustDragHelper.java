/*
 * Lets the user drag the edges of the selected cell in a grid collage. draw paints up to four edge
 * handles around that cell and stores where they are, onTouchDown hit-tests those spots to pick
 * the active handle, onTouchMove turns the touch into percent-of-container coordinates and moves
 * the matching edge, and onTouchUp releases the handle, so draw has to run before a touch-down for
 * the hit test to see current handles. On the first move of a gesture a snap method works out
 * which cells share the dragged edge and keeps them in alignedItems; later moves reuse that set
 * until the next touch-down clears it. Each move rewrites the shared corner vertices, rejects
 * steps that would bring a vertex within 12 units of its neighbour, and lays the affected cells
 * out again through updateAlignedItems.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.R;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.VideoPathInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Instances come only from create. activeHandle, alignedItems and the container size are
 * per-gesture state shared by the three touch methods, while the visibility flags and hit
 * rectangles are written by the draw methods and read by detectTouchedHandle.
 */
public class ItemAdjustDragHelper {

    // handle codes: 1 left, 2 right, 4 top, 8 bottom, 16 none
    private int adjustDirection = 16;

    /**
     * Filled from ItemUtils.getGridMargin on each touch-down and passed to setLayoutPath as its
     * vertical margin argument.
     */
    private float marginY;
    /**
     * Filled from ItemUtils.getGridSpacing on each touch-down and passed to setLayoutPath as its
     * horizontal margin argument.
     */
    private float marginX;

    private float touchDownY;
    private float touchDownX;
    /**
     * Code of the handle grabbed at touch-down, or 16 when none. It is set only by
     * detectTouchedHandle and reset to 16 by onTouchUp, and onTouchMove ignores events while it is
     * 16.
     */
    private int activeHandle = 16;
    /**
     * Cells moved together with the dragged edge. It is emptied on ACTION_DOWN, filled by
     * whichever snap method runs on the first move, and then reused for every later move of the
     * same gesture, because the snap methods rebuild it only when it is empty.
     */
    private HashSet<GridImageItem> alignedItems = new HashSet<>();
    private long touchDownTime;
    /**
     * Shared ItemManager for this context; it supplies the grid container, the grid size and the
     * selected grid image item.
     */
    private ItemManager containerHelper;

    private Context context;
    /**
     * Layout width of the grid container, captured on touch-down. onTouchMove uses it for its
     * bounds check, dragHandleEdge uses it to turn touch x into a percentage, and setLayoutPath
     * receives it.
     */
    private int containerWidth;
    /**
     * Layout height counterpart of containerWidth, captured together with it.
     */
    private int containerHeight;

    /**
     * Toggled by setEnabled; when false, canAdjust fails and draw paints no handles.
     */
    private boolean enabled = true;
    /**
     * Bitmap for the left and right handles. Both handle bitmaps are decoded from the same
     * resource, and canAdjust refuses to draw if either one is null.
     */
    private Bitmap horizontalHandleBitmap;
    /**
     * Bitmap for the top and bottom handles.
     */
    private Bitmap verticalHandleBitmap;

    /**
     * Recomputed by drawLeftHandle on every draw that passes canAdjust; detectTouchedHandle tests
     * leftRect only while this is true.
     */
    private boolean leftVisible = false;
    private boolean topVisible = false;
    private boolean rightVisible = false;
    private boolean bottomVisible = false;

    /**
     * Box of the left handle bitmap in unzoomed container coordinates, centred on its anchor
     * point. Touch points are mapped into the same space by GridAnchorHelper.scalePoint before
     * they are tested against it.
     */
    private RectF leftRect = new RectF();
    private RectF topRect = new RectF();
    private RectF rightRect = new RectF();
    private RectF bottomRect = new RectF();

    /**
     * Fails fast on a null context, because the resources and the ItemManager instance both come
     * from it.
     */
    private ItemAdjustDragHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }

        this.context = context;
        containerHelper = ItemManager.getInstance(this.context);
        // A failed decode leaves the field null, which only turns off drawing through canAdjust.
        horizontalHandleBitmap = ImageUtils.decodeResourceDefault(context.getResources(), R.drawable.handle_adjust_top_bottom);
        verticalHandleBitmap = ImageUtils.decodeResourceDefault(context.getResources(), R.drawable.handle_adjust_top_bottom);
    }

    /**
     * Factory for this helper; the constructor is private.
     */
    public static ItemAdjustDragHelper create(Context context) {
        return new ItemAdjustDragHelper(context);
    }

    /**
     * Returns null when there is no grid container, otherwise that container's item list.
     */
    private List<GridImageItem> getContainerItems() {
        GridContainerItem mContainerItem = containerHelper.getGridContainer();
        return mContainerItem != null ? mContainerItem.getItems() : null;
    }

    /**
     * Only ACTION_DOWN is handled. It resets the gesture state and returns true only if the touch
     * lands on a visible handle; an empty grid or a join-shape template returns false before any
     * state changes.
     */
    public boolean onTouchDown(MotionEvent event) {
        int mGridSize = containerHelper.getGridSize();
        if (mGridSize == 0) {
            return false;
        }

        // Edge dragging is turned off for join-shape templates; canAdjust applies the same test so
        // no handles are drawn there either.
        if (TemplateUtils.isJoinShape(GraphicsConfigFacade.getTemplateDrawableId(context, containerHelper.getGridSize()))) {
            Logger.log("ItemAdjustDragHelper", "The template is not supported adjust drag!");
            return false;
        }

        // With no container the size from the previous gesture is kept.
        GridContainerItem mContainerItem = containerHelper.getGridContainer();
        if (mContainerItem != null) {
            containerWidth = mContainerItem.getLayoutWidth();
            containerHeight = mContainerItem.getLayoutHeight();
        }

        boolean processed = false;
        final int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            // Emptying the set makes the first move of this gesture recompute which cells share
            // the dragged edge.
            alignedItems.clear();
            touchDownTime = System.currentTimeMillis();
            // Spacing and margin are read again on each gesture, so a change between gestures is
            // used at the next relayout.
            marginX = ItemUtils.getGridSpacing(context);
            marginY = ItemUtils.getGridMargin(context);
            processed = detectTouchedHandle(event);
        }

        return processed;
    }

    /**
     * Returns false when no cell is selected or no handle was grabbed, so the caller can treat the
     * event some other way. Touches on or past the container border are consumed without moving
     * anything, which stops an edge from being dragged out of the container; for example, with
     * containerWidth 1000, x = 1000 returns true and nothing is moved.
     */
    public boolean onTouchMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        final int action = MotionEventCompat.getActionMasked(event);

        GridImageItem item = containerHelper.getGridImageItem();
        if (item == null || activeHandle == 16) {
            return false;
        }
        if (x <= 0 || x >= containerWidth || y <= 0 || y >= containerHeight) {
            return true;
        }
        // Sets a static flag in ItemUtils before any edge is moved.
        ItemUtils.enabled = true;
        boolean handledEvent = false;
        // ACTION_MOVE is the only action that drags; any other action that reaches this point is
        // only consumed.
        boolean isMoving = action == MotionEvent.ACTION_MOVE && activeHandle != 16;
        if (isMoving) {
            handledEvent = dragHandleEdge(item, event);
        }


        //continue event until handle up
        if (!handledEvent || activeHandle != 16) {
            // activeHandle was checked above and dragging does not change it, so every event that
            // gets this far returns true and the gesture stays claimed until onTouchUp.
            return true;
        }
        return false;
    }

    /**
     * Returns true only for ACTION_UP while a handle is active, and releases the handle.
     * alignedItems stays as it is until the next touch-down clears it.
     */
    public boolean onTouchUp(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        boolean handled = false;
        boolean isMovingUp = action == MotionEvent.ACTION_UP && activeHandle != 16;
        if (isMovingUp) {
            activeHandle = 16;
            handled = true;
        }
        return handled;
    }

    /**
     * The touch is mapped from zoomed view space into container space with the container's layout
     * size and grid scale, then tested against the visible handle boxes in the order left, top,
     * right, bottom. Where boxes overlap the first match wins, e.g. a point inside both leftRect
     * and topRect selects the left handle (code 1).
     */
    private boolean detectTouchedHandle(MotionEvent event) {
        GridContainerItem mContainerItem = containerHelper.getGridContainer();
        // A selected item that is not a grid container cannot show handles, so any old handle
        // selection is cleared.
        if (!ItemUtils.isGridContainer(mContainerItem)) {
            activeHandle = 16;
            return false;
        }
        float[] touchPoint = GridAnchorHelper.scalePoint(
                mContainerItem.getLayoutWidth(), mContainerItem.getLayoutHeight(), mContainerItem.getGridScale(), event.getX(), event.getY());

        if (leftVisible && leftRect.contains(touchPoint[0], touchPoint[1])) {
            Logger.log("ItemAdjustDragHelper", "drag left:1");
            activeHandle = 1;
            return true;
        }

        if (topVisible && topRect.contains(touchPoint[0], touchPoint[1])) {
            Logger.log("ItemAdjustDragHelper", "drag top:4");
            activeHandle = 4;
            return true;
        }

        if (rightVisible && rightRect.contains(touchPoint[0], touchPoint[1])) {
            Logger.log("ItemAdjustDragHelper", "drag right:2");
            activeHandle = 2;
            return true;
        }

        if (bottomVisible && bottomRect.contains(touchPoint[0], touchPoint[1])) {
            Logger.log("ItemAdjustDragHelper", "drag bottom:8");
            activeHandle = 8;
            return true;
        }

        activeHandle = 16;
        return false;
    }

    /**
     * Moves one edge of the selected cell to follow the finger. The path's vertices are taken as
     * corners 0 to 3, which canAdjust guarantees exist, and the touch is converted into the
     * percent space the vertices use. A straight edge goes to snapToVerticalEdge or
     * snapToHorizontalEdge with the new coordinate; a slanted edge goes to a slanted snap method
     * with its slope k, intercept b and a new intercept. The result is true when a vertex came
     * within 12 units of its neighbour, which aborts that step.
     */
    private boolean dragHandleEdge(GridImageItem item, MotionEvent event) {
        VideoPathInfo videoPathInfo = item.getPathInfo();
        RectF mContainerRect = item.getPathInfo().getShapeBounds();
        List<PointF> mPathVertices = videoPathInfo.getVertices();
        boolean success = false;
        PointF mTopLeft = mPathVertices.get(0);
        PointF mTopRight = mPathVertices.get(1);
        PointF mBottomRight = mPathVertices.get(2);
        PointF mBottomLeft = mPathVertices.get(3);

        float containerTouchX;
        float containerTouchY;

        float subX;
        float subY;

        float k;
        float b;
        GridContainerItem container = containerHelper.getGridContainer();
        // Grid scale and layout size are what GridAnchorHelper.scalePoint needs to undo the canvas
        // zoom that draw applies.
        float scale = container.getGridScale();

        float offsetX = container.getLayoutWidth();
        float offsetY = container.getLayoutHeight();

        switch (activeHandle) {
            case 1:
                // For the left and right handles only horizontal motion matters, so the touch y is
                // replaced by the vertical centre of the cell's bounds before mapping.
                float[] touchPoint = GridAnchorHelper.scalePoint(offsetX, offsetY, scale, event.getX(),
                        mContainerRect.top + mContainerRect.height() / 2f);
                float containerTouchX1 = touchPoint[0];
                float containerTouchY1 = touchPoint[1];
                //the direction depends on whether the touch point is outside the rect
                if (containerTouchX1 < mContainerRect.left) {
                    adjustDirection = 1;
                } else {
                    adjustDirection = 2;
                }

                // Direction of the left edge from corner 0 to corner 3. When both deltas are
                // nonzero the edge is slanted; otherwise it is handled as a straight edge.
                subX = mBottomLeft.x - mTopLeft.x;
                subY = mBottomLeft.y - mTopLeft.y;
                if (subX != 0 && subY != 0) {
                    k = subY / subX;
                    // Intercept of the current left edge through corner 0, used to recognise every
                    // vertex that lies on this line.
                    b = mTopLeft.y - k * mTopLeft.x;
                    // Intercept of a line with the same slope k through the touch point in percent
                    // units, so the edge moves parallel to itself. Example: k = 2 and a touch at
                    // 30% width and 50% height gives 50 - 60 = -10, i.e. the new line y = 2x - 10.
                    float x = containerTouchY1 * 100 / containerHeight - containerTouchX1 * 100 / containerWidth * k;
                    success = snapToSlantedEdgeX(mTopLeft, mBottomLeft, k, b, x);
                } else {
                    // Touch x as a percentage of container width; with containerWidth 1000 and a
                    // mapped x of 250 this gives 25, the value written into the edge vertices.
                    containerTouchX = containerTouchX1 * 100 / containerWidth;
                    // mTopLeft.x identifies the vertical line that is being moved, and
                    // containerTouchX is its new position.
                    success = snapToVerticalEdge(mTopLeft, mBottomLeft, mTopLeft.x, containerTouchX);
                }
                break;
            case 2:
                touchPoint = GridAnchorHelper.scalePoint(offsetX, offsetY, scale, event.getX(),
                        mContainerRect.top + mContainerRect.height() / 2f);
                containerTouchX1 = touchPoint[0];
                containerTouchY1 = touchPoint[1];

                //the direction depends on whether the touch point is outside the rect
                if (containerTouchX1 < mContainerRect.right) {
                    adjustDirection = 1;
                } else {
                    adjustDirection = 2;
                }

                // The right edge runs from corner 1 to corner 2 and is worked out the same way as
                // the left edge.
                subX = mBottomRight.x - mTopRight.x;
                subY = mBottomRight.y - mTopRight.y;
                if (subX != 0 && subY != 0) {
                    k = subY / subX;
                    b = mTopRight.y - k * mTopRight.x;
                    //y = kx + b
                    float x = containerTouchY1 * 100 / containerHeight - containerTouchX1 * 100 / containerWidth * k;
                    // The last argument is the new intercept of the parallel line, not a y
                    // coordinate.
                    success = snapToSlantedEdgeX(mTopRight, mBottomRight, k, b, x);
                } else {
                    containerTouchX = containerTouchX1 * 100 / containerWidth;
                    success = snapToVerticalEdge(mTopRight, mBottomRight, mTopRight.x, containerTouchX);
                }
                break;
            case 4:
                // For the top and bottom handles only vertical motion matters, so the touch x is
                // replaced by the horizontal centre of the cell's bounds.
                touchPoint = GridAnchorHelper.scalePoint(offsetX, offsetY, scale,
                        mContainerRect.left + mContainerRect.width() / 2f, event.getY());
                containerTouchX1 = touchPoint[0];
                containerTouchY1 = touchPoint[1];

                //the direction depends on whether the touch point is outside the rect
                if (containerTouchY1 < mContainerRect.top) {
                    adjustDirection = 8;
                } else {
                    adjustDirection = 4;
                }

                // The top edge runs from corner 0 to corner 1; when both deltas are nonzero it is
                // slanted and handled by snapToSlantedEdgeY.
                subX = mTopRight.x - mTopLeft.x;
                subY = mTopRight.y - mTopLeft.y;
                if (subX != 0 && subY != 0) {
                    k = subY / subX;
                    b = mTopLeft.y - k * mTopLeft.x;
                    //y = kx + b
                    float y = containerTouchY1 * 100 / containerHeight - containerTouchX1 * 100 / containerWidth * k;
                    // The last argument is again the new intercept of a line parallel to the top
                    // edge through the touch point.
                    success = snapToSlantedEdgeY(mTopLeft, mTopRight, k, b, y);
                } else {
                    // Touch y as a percentage of container height, e.g. 300 of 1200 gives 25.
                    containerTouchY = containerTouchY1 * 100 / containerHeight;
                    success = snapToHorizontalEdge(mTopLeft, mTopRight, mTopLeft.y, containerTouchY);
                }
                break;
            case 8:
                containerTouchY = event.getY();
                touchPoint = GridAnchorHelper.scalePoint(offsetX, offsetY, scale,
                        mContainerRect.left + mContainerRect.width() / 2f, containerTouchY);
                containerTouchX1 = touchPoint[0];
                containerTouchY1 = touchPoint[1];

                //the direction depends on whether the touch point is outside the rect
                if (containerTouchY1 < mContainerRect.bottom) {
                    adjustDirection = 4;
                } else {
                    adjustDirection = 8;
                }

                // The bottom edge runs from corner 3 to corner 2, and its intercept is taken
                // through corner 2.
                subX = mBottomLeft.x - mBottomRight.x;
                subY = mBottomLeft.y - mBottomRight.y;
                if (subX != 0 && subY != 0) {
                    k = subY / subX;
                    b = mBottomRight.y - k * mBottomRight.x;
                    //y = kx + b
                    float y = containerTouchY1 * 100 / containerHeight - containerTouchX1 * 100 / containerWidth * k;
                    success = snapToSlantedEdgeY(mBottomLeft, mBottomRight, k, b, y);
                } else {

                    containerTouchY = containerTouchY1 * 100 / containerHeight;
                    // The current y of the bottom edge is read from corner 2, and containerTouchY
                    // is the new percentage.
                    success = snapToHorizontalEdge(mBottomLeft, mBottomRight, mBottomRight.y, containerTouchY);
                }
                break;
        }


        return success;
    }

    /**
     * Moves a vertical edge at x to xPercent. When alignedItems is empty it first builds the
     * group: every cell with a vertex at x, kept only if linked by shared corners to the dragged
     * edge's end points, and trimmed past any point where four corners meet outside that edge. It
     * then slides each matching vertex to xPercent along its horizontal neighbour and relays the
     * cells out.
     */
    private boolean snapToVerticalEdge(PointF startPoint, PointF endPoint, float x, float xPercent) {
        if (alignedItems.size() == 0) {
            // Maps a vertex y to how many collected vertices on this vertical line have it; a
            // value of 4 marks a point where four cell corners meet on the line. The keys are
            // exact float values.
            HashMap<Float, Integer> verticalCount = new HashMap<>();
            List<GridImageItem> items = getContainerItems();
            for (GridImageItem item : items) {
                VideoPathInfo pathInfo = item.getPathInfo();
                List<PointF> vertices = pathInfo.getVertices();
                for (PointF vertex : vertices) {
                    // A 0.5 tolerance in percent units absorbs float drift between neighbouring
                    // cells' shared corners.
                    boolean isFind = Math.abs(vertex.x - x) < 0.5f;
                    if (isFind) {
                        // A single vertex on the line is enough to add a cell here; the slanted
                        // variants need two.
                        alignedItems.add(item);
                        if (verticalCount.containsKey(vertex.y)) {
                            verticalCount.put(vertex.y, verticalCount.get(vertex.y) + 1);
                        } else {
                            verticalCount.put(vertex.y, 1);
                        }
                    }
                }
            }

            // Despite its name this set collects the cells that stay in the group. It grows
            // outward from the dragged edge's two end points through shared corners.
            HashSet<GridImageItem> pendingRemovedItems = new HashSet<>();
            HashSet<PointF> checkVertices = new HashSet<>();
            checkVertices.add(startPoint);
            checkVertices.add(endPoint);
            // The search stops once every collected cell has joined, or when a pass adds nothing
            // new.
            int totalSize = alignedItems.size();
            int preSize;
            int lastSize;
            do {
                preSize = pendingRemovedItems.size();
                // A cell joins when any of its vertices lies within 0.5 of a known vertex on both
                // axes; all of its vertices then become known, so cells reached only through
                // another cell join in the same pass or a later one, depending on set iteration
                // order.
                for (GridImageItem item : alignedItems) {
                    VideoPathInfo pathInfo = item.getPathInfo();
                    boolean isMatched = false;
                    for (PointF vertex : pathInfo.getVertices()) {
                        if (!isMatched) {
                            for (PointF checkVertex: checkVertices) {
                                isMatched = Math.abs(vertex.x - checkVertex.x) < 0.5f &&
                                        Math.abs(vertex.y - checkVertex.y) < 0.5f;
                                if (isMatched){
                                    pendingRemovedItems.add(item);
                                    break;
                                }
                            }
                        }
                    }
                    if (isMatched) {
                        for (PointF vertice : pathInfo.getVertices()) {
                            checkVertices.add(vertice);
                        }
                    }
                }
                lastSize = pendingRemovedItems.size();
                // Removing the cells that joined means each pass only checks the ones still
                // outside.
                alignedItems.removeAll(pendingRemovedItems);
            } while (lastSize != totalSize && preSize != lastSize);
            // Cells on the line but not linked through corners to the dragged edge are dropped
            // here.
            alignedItems = pendingRemovedItems;

            Iterator<Float> iterator = verticalCount.keySet().iterator();
            while (iterator.hasNext()) {
                float key = iterator.next();
                int count = verticalCount.get(key);
                // At a four-corner junction above the dragged edge, cells with a vertex above that
                // junction are removed, and at one below the edge, cells with a vertex below it.
                // Example: edge from y 30 to 70, junction at 20 and another key at 0: cells with a
                // vertex at y 0 leave the group.
                if (count == 4) {
                    for (float otherKey : verticalCount.keySet()) {
                        if (key <= startPoint.y && otherKey < key) {
                            Iterator<GridImageItem> iter = alignedItems.iterator();
                            HashSet<GridImageItem> removeItems = new HashSet<>();
                            while (iter.hasNext()) {
                                final GridImageItem shape = iter.next();
                                VideoPathInfo mPathInfo = shape.getPathInfo();
                                if (mPathInfo.isValid()) {
                                    List<PointF> verticals = mPathInfo.getVertices();
                                    for (PointF vertical : verticals) {
                                        if (Math.abs(vertical.y - otherKey) < 0.5f) {
                                            removeItems.add(shape);
                                            break;
                                        }
                                    }
                                }
                            }
                            alignedItems.removeAll(removeItems);
                        }

                        if (key >= endPoint.y && otherKey > key) {
                            Iterator<GridImageItem> iter = alignedItems.iterator();
                            HashSet<GridImageItem> removeItems = new HashSet<>();
                            while (iter.hasNext()) {
                                final GridImageItem shape = iter.next();
                                VideoPathInfo mPathInfo = shape.getPathInfo();

                                if (mPathInfo.isValid()) {
                                    List<PointF> verticals = mPathInfo.getVertices();
                                    for (PointF vertical : verticals) {
                                        if (Math.abs(vertical.y - otherKey) < 0.5f) {
                                            removeItems.add(shape);
                                            break;
                                        }
                                    }
                                }
                            }
                            alignedItems.removeAll(removeItems);
                        }
                    }

                }
            }
        }

        // Runs on every move, including the first, once the group is known.
        for (GridImageItem alignedItem : alignedItems) {
            VideoPathInfo pathInfo = alignedItem.getPathInfo();
            // Vertices are edited in a list and written back with setVertices only after all four
            // checks pass for the item.
            List<PointF> vertices = pathInfo.copyVertices();
            PointF vertice1 = vertices.get(0);
            PointF vertice2 = vertices.get(1);
            PointF vertice3 = vertices.get(2);
            PointF vertice4 = vertices.get(3);
            // Corner 0 slides along the edge to corner 1. Example: a top edge from (20,10) to
            // (60,10) with xPercent 25 moves the corner to (25,10), leaving 35 units to corner 1,
            // so the move is accepted.
            if (Math.abs(vertice1.x - x) < 0.5f) {
                boolean complete = moveEndpointX(vertice1, vertice2, xPercent);
                if (complete) {
                    // An early return skips setVertices for this item and the call to
                    // updateAlignedItems for this move.
                    return true;
                }
            }

            if (Math.abs(vertice2.x - x) < 0.5f) {
                boolean complete = moveEndpointX(vertice2, vertice1, xPercent);
                if (complete) {
                    return true;
                }
            }

            // Corners 2 and 3 are paired the same way, so each on-line vertex moves along its
            // horizontal neighbour.
            if (Math.abs(vertice3.x - x) < 0.5f) {
                boolean complete = moveEndpointX(vertice3, vertice4, xPercent);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice4.x - x) < 0.5f) {
                boolean complete = moveEndpointX(vertice4, vertice3, xPercent);
                if (complete) {
                    return true;
                }
            }

            pathInfo.setVertices(vertices);
        }
        // Recomputes each grouped cell's layout and keeps its content in place and scaled to
        // match.
        updateAlignedItems(alignedItems);
        return false;
    }

    /**
     * Moves a slanted, mostly vertical edge lying on y = kx + b to the parallel line with
     * intercept y. It builds the group the same way as snapToVerticalEdge, with three differences:
     * a cell joins only when at least two of its vertices lie on the line, the end points are
     * ordered by y before trimming, and the trim compares vertex y values exactly rather than
     * within 0.5.
     */
    private boolean snapToSlantedEdgeX(PointF startPoint, PointF endPoint, float k, float b, float y) {
        if (alignedItems.size() == 0) {
            HashMap<Float, Integer> scopeCount = new HashMap<>();
            List<GridImageItem> items = getContainerItems();
            for (GridImageItem item : items) {
                VideoPathInfo pathInfo = item.getPathInfo();
                List<PointF> vertices = pathInfo.getVertices();
                int count = 0;
                for (PointF vertice : vertices) {
                    // Distance is measured vertically from the line; with k = 2, b = 0 the vertex
                    // (10,20.3) counts and (10,21) does not.
                    boolean isFind = Math.abs(vertice.y - (vertice.x * k + b)) < 0.5f;
                    if (isFind) {
                        // Counting up to two means a cell touching the line with only one corner
                        // is not moved.
                        if (++count == 2) {
                            alignedItems.add(item);
                        }
                        if (scopeCount.containsKey(vertice.y)) {
                            scopeCount.put(vertice.y, scopeCount.get(vertice.y) + 1);
                        } else {
                            scopeCount.put(vertice.y, 1);
                        }
                    }
                }
            }

            HashSet<GridImageItem> pendingRemovedItems = new HashSet<>();
            HashSet<PointF> checkVertices = new HashSet<>();
            checkVertices.add(startPoint);
            checkVertices.add(endPoint);
            int totalSize = alignedItems.size();
            int preSize;
            int lastSize;
            do {
                preSize = pendingRemovedItems.size();
                for (GridImageItem item : alignedItems) {
                    VideoPathInfo pathInfo = item.getPathInfo();
                    boolean isMatched = false;
                    for (PointF vertice : pathInfo.getVertices()) {
                        if (!isMatched) {
                            for (PointF checkVertex: checkVertices) {
                                isMatched = Math.abs(vertice.x - checkVertex.x) < 0.5f &&
                                        Math.abs(vertice.y - checkVertex.y) < 0.5f;
                                if (isMatched){
                                    pendingRemovedItems.add(item);
                                    break;
                                }
                            }
                        }
                    }
                    if (isMatched) {
                        for (PointF vertice : pathInfo.getVertices()) {
                            checkVertices.add(vertice);
                        }
                    }
                }
                lastSize = pendingRemovedItems.size();
                alignedItems.removeAll(pendingRemovedItems);
            } while (lastSize != totalSize && preSize != lastSize);
            // Only cells linked through corners to the dragged edge remain.
            alignedItems = pendingRemovedItems;
            Iterator<Float> iterator = scopeCount.keySet().iterator();

            // Swapping puts the smaller y in startPoint, because the junction trim below compares
            // keys against startPoint.y and endPoint.y.
            if (startPoint.y > endPoint.y) {
                PointF temp = endPoint;
                endPoint = startPoint;
                startPoint = temp;
            }

            while (iterator.hasNext()) {
                float key = iterator.next();
                int count = scopeCount.get(key);
                if (count == 4) {
                    for (float otherKey : scopeCount.keySet()) {
                        if (key <= startPoint.y && otherKey < key) {
                            Iterator<GridImageItem> iter = alignedItems.iterator();
                            HashSet<GridImageItem> removeItems = new HashSet<>();
                            while (iter.hasNext()) {
                                GridImageItem shape = iter.next();
                                VideoPathInfo mPathInfo = shape.getPathInfo();
                                List<PointF> verticals = mPathInfo.getVertices();
                                for (PointF vertical : verticals) {
                                    // Exact float equality is used here, unlike the 0.5 tolerance
                                    // in the straight-edge variants.
                                    if (vertical.y == otherKey) {
                                        removeItems.add(shape);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(removeItems);
                        }

                        if (key >= endPoint.y && otherKey > key) {
                            Iterator<GridImageItem> iter = alignedItems.iterator();
                            HashSet<GridImageItem> removeItems = new HashSet<>();
                            while (iter.hasNext()) {
                                GridImageItem shape = iter.next();
                                VideoPathInfo mPathInfo = shape.getPathInfo();
                                List<PointF> verticals = mPathInfo.getVertices();
                                for (PointF vertical : verticals) {
                                    if (vertical.y == otherKey) {
                                        removeItems.add(shape);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(removeItems);
                        }
                    }

                }
            }
        }

        // Every vertex on the old line is moved onto the new line along its horizontal neighbour
        // (0 with 1, 2 with 3), and the step is rejected by x distance.
        for (GridImageItem alignedItem : alignedItems) {
            VideoPathInfo pathInfo = alignedItem.getPathInfo();
            List<PointF> vertices = pathInfo.copyVertices();
            PointF vertice1 = vertices.get(0);
            PointF vertice2 = vertices.get(1);
            PointF vertice3 = vertices.get(2);
            PointF vertice4 = vertices.get(3);
            if (Math.abs(vertice1.y - (vertice1.x * k + b)) < 0.5f) {
                // The parameter y here is the new intercept and is passed on as b.
                boolean complete = movePointOnLineByX(vertice1, vertice2, k, y);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice2.y - (vertice2.x * k + b)) < 0.5f) {
                boolean complete = movePointOnLineByX(vertice2, vertice1, k, y);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice3.y - (vertice3.x * k + b)) < 0.5f) {
                boolean complete = movePointOnLineByX(vertice3, vertice4, k, y);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice4.y - (vertice4.x * k + b)) < 0.5f) {
                boolean complete = movePointOnLineByX(vertice4, vertice3, k, y);
                if (complete) {
                    return true;
                }
            }

            // Written back only when none of the four checks rejected the move.
            pathInfo.setVertices(vertices);
        }

        updateAlignedItems(alignedItems);
        return false;
    }

    /**
     * Counterpart of snapToSlantedEdgeX for a slanted, mostly horizontal edge. Group building is
     * identical, and the group is again trimmed by vertex y; the difference is that each on-line
     * vertex moves along its vertical neighbour (0 with 3, 1 with 2) and the step is rejected by y
     * distance.
     */
    private boolean snapToSlantedEdgeY(PointF startPoint, PointF endPoint, float k, float b, float y) {
        if (alignedItems.size() == 0) {
            HashMap<Float, Integer> scopeCount = new HashMap<>();
            List<GridImageItem> items = getContainerItems();
            for (GridImageItem item : items) {
                VideoPathInfo pathInfo = item.getPathInfo();
                List<PointF> vertices = pathInfo.getVertices();
                int count = 0;
                for (PointF vertice : vertices) {
                    // A vertex counts as on the old edge when it is within 0.5 vertically of y =
                    // kx + b.
                    boolean isFind = Math.abs(vertice.y - (vertice.x * k + b)) < 0.5f;
                    if (isFind) {
                        if (++count == 2) {
                            alignedItems.add(item);
                        }
                        if (scopeCount.containsKey(vertice.y)) {
                            scopeCount.put(vertice.y, scopeCount.get(vertice.y) + 1);
                        } else {
                            scopeCount.put(vertice.y, 1);
                        }
                    }
                }
            }

            // Same flood fill over shared corners as the other snap methods, starting from the two
            // ends of the dragged edge.
            HashSet<GridImageItem> pendingRemovedItems = new HashSet<>();
            HashSet<PointF> checkVertices = new HashSet<>();
            checkVertices.add(startPoint);
            checkVertices.add(endPoint);
            int totalSize = alignedItems.size();
            int preSize;
            int lastSize;
            do {
                preSize = pendingRemovedItems.size();
                for (GridImageItem item : alignedItems) {
                    VideoPathInfo pathInfo = item.getPathInfo();
                    boolean isMatched = false;
                    for (PointF vertice : pathInfo.getVertices()) {
                        if (!isMatched) {
                            for (PointF checkVertex: checkVertices) {
                                isMatched = Math.abs(vertice.x - checkVertex.x) < 0.5f &&
                                        Math.abs(vertice.y - checkVertex.y) < 0.5f;
                                if (isMatched){
                                    pendingRemovedItems.add(item);
                                    break;
                                }
                            }
                        }
                    }
                    if (isMatched) {
                        for (PointF vertice : pathInfo.getVertices()) {
                            checkVertices.add(vertice);
                        }
                    }
                }
                lastSize = pendingRemovedItems.size();
                alignedItems.removeAll(pendingRemovedItems);
            } while (lastSize != totalSize && preSize != lastSize);
            alignedItems = pendingRemovedItems;
            Iterator<Float> iterator = scopeCount.keySet().iterator();

            // Puts the smaller y first for the junction trim below.
            if (startPoint.y > endPoint.y) {
                PointF temp = endPoint;
                endPoint = startPoint;
                startPoint = temp;
            }

            while (iterator.hasNext()) {
                float key = iterator.next();
                int count = scopeCount.get(key);
                // Four vertices sharing one y on the line mark a junction; cells beyond it,
                // outside the dragged edge, are removed.
                if (count == 4) {
                    for (float otherKey : scopeCount.keySet()) {
                        if (key <= startPoint.y && otherKey < key) {
                            Iterator<GridImageItem> iter = alignedItems.iterator();
                            HashSet<GridImageItem> removeItems = new HashSet<>();
                            while (iter.hasNext()) {
                                GridImageItem shape = iter.next();
                                VideoPathInfo mPathInfo = shape.getPathInfo();
                                List<PointF> verticals = mPathInfo.getVertices();
                                for (PointF vertical : verticals) {
                                    // Exact float equality, as in snapToSlantedEdgeX.
                                    if (vertical.y == otherKey) {
                                        removeItems.add(shape);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(removeItems);
                        }

                        if (key >= endPoint.y && otherKey > key) {
                            Iterator<GridImageItem> iter = alignedItems.iterator();
                            HashSet<GridImageItem> removeItems = new HashSet<>();
                            while (iter.hasNext()) {
                                GridImageItem shape = iter.next();
                                VideoPathInfo mPathInfo = shape.getPathInfo();
                                List<PointF> verticals = mPathInfo.getVertices();
                                for (PointF vertical : verticals) {
                                    if (vertical.y == otherKey) {
                                        removeItems.add(shape);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(removeItems);
                        }
                    }

                }
            }
        }

        for (GridImageItem alignedItem : alignedItems) {
            VideoPathInfo pathInfo = alignedItem.getPathInfo();
            List<PointF> vertices = pathInfo.copyVertices();
            PointF vertice1 = vertices.get(0);
            PointF vertice2 = vertices.get(1);
            PointF vertice3 = vertices.get(2);
            PointF vertice4 = vertices.get(3);
            // Corner 0 is moved to where the new line meets the edge from corner 0 to corner 3.
            if (Math.abs(vertice1.y - (vertice1.x * k + b)) < 0.5f) {
                boolean complete = movePointOnLineByY(vertice1, vertice4, k, y);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice2.y - (vertice2.x * k + b)) < 0.5f) {
                boolean complete = movePointOnLineByY(vertice2, vertice3, k, y);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice3.y - (vertice3.x * k + b)) < 0.5f) {
                boolean complete = movePointOnLineByY(vertice3, vertice2, k, y);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice4.y - (vertice4.x * k + b)) < 0.5f) {
                boolean complete = movePointOnLineByY(vertice4, vertice1, k, y);
                if (complete) {
                    return true;
                }
            }

            // Written back only when every move for this item stayed at least 12 units from its
            // neighbour.
            pathInfo.setVertices(vertices);
        }

        updateAlignedItems(alignedItems);
        return false;
    }

    /**
     * Horizontal counterpart of snapToVerticalEdge: it collects cells with a vertex at height y,
     * counts matches per x, trims at four-corner junctions left of startPoint.x or right of
     * endPoint.x, and moves each matching vertex to yPercent along its vertical neighbour. Callers
     * pass the left corner first, so startPoint.x is less than endPoint.x for an unslanted edge.
     */
    private boolean snapToHorizontalEdge(PointF startPoint, PointF endPoint, float y, float yPercent) {
        if (alignedItems.size() == 0) {
            HashMap<Float, Integer> horizontalCount = new HashMap<>();
            List<GridImageItem> items = getContainerItems();
            for (GridImageItem item : items) {
                VideoPathInfo pathInfo = item.getPathInfo();
                List<PointF> vertices = pathInfo.getVertices();
                for (PointF vertice : vertices) {
                    // Same 0.5 tolerance as the vertical variant, applied to y.
                    boolean isFind = Math.abs(vertice.y - y) < 0.5f;
                    if (isFind) {
                        alignedItems.add(item);
                        // Keys are exact x values; a count of 4 marks four cell corners meeting at
                        // that point of the line.
                        if (horizontalCount.containsKey(vertice.x)) {
                            horizontalCount.put(vertice.x, horizontalCount.get(vertice.x) + 1);
                        } else {
                            horizontalCount.put(vertice.x, 1);
                        }
                    }
                }
            }

            // Flood fill from the edge's end points through shared corners, as in the other snap
            // methods.
            HashSet<GridImageItem> pendingRemovedItems = new HashSet<>();
            HashSet<PointF> checkVertices = new HashSet<>();
            checkVertices.add(startPoint);
            checkVertices.add(endPoint);
            int totalSize = alignedItems.size();
            int preSize;
            int lastSize;
            do {
                preSize = pendingRemovedItems.size();
                for (GridImageItem item : alignedItems) {
                    VideoPathInfo pathInfo = item.getPathInfo();
                    boolean isMatched = false;
                    for (PointF vertice : pathInfo.getVertices()) {
                        if (!isMatched) {
                            for (PointF checkVertex: checkVertices) {
                                isMatched = Math.abs(vertice.x - checkVertex.x) < 0.5f &&
                                        Math.abs(vertice.y - checkVertex.y) < 0.5f;
                                if (isMatched){
                                    pendingRemovedItems.add(item);
                                    break;
                                }
                            }
                        }
                    }
                    if (isMatched) {
                        for (PointF vertice : pathInfo.getVertices()) {
                            checkVertices.add(vertice);
                        }
                    }
                }
                lastSize = pendingRemovedItems.size();
                alignedItems.removeAll(pendingRemovedItems);
            } while (lastSize != totalSize && preSize != lastSize);
            // The group is now only the corner-linked cells.
            alignedItems = pendingRemovedItems;

            Iterator<Float> iterator = horizontalCount.keySet().iterator();
            while (iterator.hasNext()) {
                float key = iterator.next();
                int count = horizontalCount.get(key);
                if (count == 4) {
                    for (float otherKey : horizontalCount.keySet()) {
                        // A junction at or left of the edge's start removes cells with a vertex
                        // further left; one at or right of its end removes cells further right.
                        if (key <= startPoint.x && otherKey < key) {
                            Iterator<GridImageItem> iter = alignedItems.iterator();
                            HashSet<GridImageItem> removeItems = new HashSet<>();
                            while (iter.hasNext()) {
                                final GridImageItem shape = iter.next();
                                VideoPathInfo mPathInfo = shape.getPathInfo();
                                if (mPathInfo.isValid()) {
                                    final List<PointF> horizontals = mPathInfo.getVertices();
                                    for (PointF horizontal : horizontals) {
                                        // Only paths whose isValid is true are checked; others
                                        // stay in the group.
                                        if (Math.abs(horizontal.x - otherKey) < 0.5f) {
                                            removeItems.add(shape);
                                            break;
                                        }
                                    }
                                }
                            }
                            alignedItems.removeAll(removeItems);
                        }

                        if (key >= endPoint.x && otherKey > key) {
                            Iterator<GridImageItem> iter = alignedItems.iterator();
                            HashSet<GridImageItem> removeItems = new HashSet<>();
                            while (iter.hasNext()) {
                                final GridImageItem shape = iter.next();
                                VideoPathInfo mPathInfo = shape.getPathInfo();
                                if (mPathInfo.isValid()) {
                                    List<PointF> horizontals = mPathInfo.getVertices();
                                    for (PointF horizontal : horizontals) {
                                        if (Math.abs(horizontal.x - otherKey) < 0.5f) {
                                            removeItems.add(shape);
                                            break;
                                        }
                                    }
                                }
                            }
                            alignedItems.removeAll(removeItems);
                        }
                    }

                }
            }
        }

        // Each grouped cell's vertices on the moved line are shifted to yPercent.
        for (GridImageItem alignedItem : alignedItems) {
            VideoPathInfo pathInfo = alignedItem.getPathInfo();
            List<PointF> vertices = pathInfo.copyVertices();
            PointF vertice1 = vertices.get(0);
            PointF vertice2 = vertices.get(1);
            PointF vertice3 = vertices.get(2);
            PointF vertice4 = vertices.get(3);
            if (Math.abs(vertice1.y - y) < 0.5f) {
                // Corner 0 slides along the edge to corner 3 and corner 1 along the edge to corner
                // 2, keeping the side edges' direction.
                boolean complete = moveEndpointY(vertice1, vertice4, yPercent);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice2.y - y) < 0.5f) {
                boolean complete = moveEndpointY(vertice2, vertice3, yPercent);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice3.y - y) < 0.5f) {
                boolean complete = moveEndpointY(vertice3, vertice2, yPercent);
                if (complete) {
                    return true;
                }
            }

            if (Math.abs(vertice4.y - y) < 0.5f) {
                boolean complete = moveEndpointY(vertice4, vertice1, yPercent);
                if (complete) {
                    return true;
                }
            }

            // Written back only when none of the four checks rejected the move.
            pathInfo.setVertices(vertices);
        }

        // Relays out the grouped cells after a successful move.
        updateAlignedItems(alignedItems);
        return false;
    }

    /**
     * For each cell it notes the centre of its path bounds and its scale, applies the new path
     * through setLayoutPath, reads the new centre and scale, then scales about the old centre by
     * the ratio and translates by the shift in centre. Example: scale 2 becoming 2.5 gives a ratio
     * of 1.25, and a centre moving from (40,50) to (45,50) gives a translation of (5,0).
     */
    private void updateAlignedItems(HashSet<GridImageItem> alignedItems) {
        for (GridImageItem alignedItem : alignedItems) {
            VideoPathInfo pathInfo = alignedItem.getPathInfo();
            RectF rectF = pathInfo.getBounds();
            float centerX = rectF.centerX();
            float centerY = rectF.centerY();

            // Read before setLayoutPath so the change in scale it causes can be measured.
            float curScale = (float) alignedItem.getScale();
            // Margins and container size are the values captured at touch-down.
            alignedItem.setLayoutPath(pathInfo.copyVertices(), marginX, marginY, containerWidth, containerHeight);
            RectF newRect = alignedItem.getPathInfo().getBounds();
            float newX = newRect.centerX();
            float newY = newRect.centerY();

            // Ratio of the scale after relayout to the scale before it.
            float changeScale = (float) alignedItem.getScale() / curScale;

            // The scale is applied about the old centre before the translation, so the content
            // ends up centred on the new bounds.
            alignedItem.scaleAround(changeScale, centerX, centerY);
            alignedItem.translate(newX - centerX, newY - centerY);
        }
    }


    /**
     * Moves input to x = newX along the line from input to output and reports whether that leaves
     * less than 12 units of x between them. With a horizontal or vertical edge only x changes;
     * with a slanted one y follows the line. Example: input (50,10), output (60,10), newX 55 gives
     * distance 5, so the move is rejected.
     */
    private boolean moveEndpointX(PointF input, PointF output, float newX) {
        float subX = (output.x - input.x);
        float subY = (output.y - input.y);
        // Float division by zero gives Infinity or NaN rather than throwing; k and b are only used
        // when both deltas are nonzero.
        float k = subY / subX;
        float b = input.y - k * input.x;
        input.x = newX;
        if (subX != 0 && subY != 0) {
            //y = kx + b
            input.y = k * input.x + b;
        }
        // Distance is signed toward output, so moving past the neighbour gives a negative value
        // and is rejected as well.
        float distance = subX > 0 ? output.x - input.x : input.x - output.x;
        return distance < 12;
    }

    /**
     * Moves input to where the line y = kx + b meets the line through input and output, i.e. the
     * dragged edge meets the neighbouring edge. The move is rejected when under 12 units of x
     * remain toward output.
     */
    private boolean movePointOnLineByX(PointF input, PointF output, float k, float b) {
        float subX = output.x - input.x;
        float subY = output.y - input.y;
        // Covers a vertical neighbouring edge (keep x, take y from the new line) and a horizontal
        // one (keep y, solve x); e.g. with k = 2, b = -10 and a horizontal edge at y = 20, x
        // becomes 15.
        if (subX == 0) {
            //perpendicular to the x axis
            input.y = k * input.x + b;
            //y = kx + b
        } else if (subY == 0) {
            //parallel to the x axis
            input.x = (input.y - b) / k;
        } else {
            // Slope and intercept of the neighbouring edge through input.
            float k2 = subY / subX;
            float b2 = input.y - k2 * input.x;
            // Intersection of y = kx + b and y = k2 x + b2, found from x = (b2 - b) / (k - k2);
            // parallel lines divide by zero and give a non-finite float.
            input.x = (b2 - b) / (k - k2);
            input.y = k * input.x + b;
        }
        // The distance is measured on x, which fits edges dragged left or right.
        float distance = subX > 0 ? output.x - input.x : input.x - output.x;
        return distance < 12;
    }

    /**
     * Moves input to y = newY along the line to output and reports whether that leaves less than
     * 12 units of y toward output. Example: input (10,40), output (10,70), newY 60 gives distance
     * 10, so the move is rejected.
     */
    private boolean moveEndpointY(PointF input, PointF output, float newY) {
        float subX = (output.x - input.x);
        float subY = (output.y - input.y);
        // May be Infinity or NaN for a straight edge; only used when both deltas are nonzero.
        float k = subY / subX;
        float b = input.y - k * input.x;
        input.y = newY;
        if (subX != 0 && subY != 0) {
            // On a slanted neighbouring edge x follows the line so the edge keeps its direction.
            input.x = (input.y - b) / k;
        }
        // Signed distance toward output; crossing it gives a negative value and a rejection.
        float distance = subY > 0 ? output.y - input.y : input.y - output.y;
        return distance < 12;
    }
    
    /**
     * Same intersection as movePointOnLineByX, but the 12-unit check is made on y because the
     * dragged edge is mostly horizontal.
     */
    private boolean movePointOnLineByY(PointF input, PointF output, float k, float b) {
        float subX = output.x - input.x;
        float subY = output.y - input.y;
        // Vertical neighbouring edge: x is kept and y comes from the new line; a horizontal one
        // keeps y and solves x.
        if (subX == 0) {
            //perpendicular to the x axis
            input.y = k * input.x + b;
            //y = kx + b
        } else if (subY == 0) {
            //parallel to the x axis
            input.x = (input.y - b) / k;
        } else {
            // Slope and intercept of the neighbouring edge through input.
            float k2 = subY / subX;
            float b2 = input.y - k2 * input.x;
            // Solves for the x where both lines meet and takes y from the new edge.
            input.x = (b2 - b) / (k - k2);
            input.y = k * input.x + b;
        }
        // Example: output at y 50 and the new input at y 45 with subY > 0 leaves 5, so the move is
        // rejected.
        float distance = subY > 0 ? output.y - input.y : input.y - output.y;
        return distance < 12;
    }

    /**
     * Draws the four handles for the container's selected cell and, as a side effect, updates the
     * visibility flags and hit boxes that detectTouchedHandle uses. When canAdjust fails nothing
     * is drawn, and the flags and boxes keep the values from the last draw that passed.
     */
    public void draw(Canvas canvas, BaseItem item) {
        if (canAdjust(item)) {
            GridContainerItem mContainerItem = (GridContainerItem) item;
            // The grid scale is passed to each handle so it can undo the zoom and keep its
            // on-screen size.
            float scale = mContainerItem.getGridScale();
            GridImageItem mGridImageItem = mContainerItem.getSelectedItem();

            // Each draw method sets its own visibility flag first, so a handle whose edge is not
            // near returns early and cannot be hit.
            drawLeftHandle(canvas, mGridImageItem, scale);
            drawTopHandle(canvas, mGridImageItem, scale);
            drawRightHandle(canvas, mGridImageItem, scale);
            drawBottomHandle(canvas, mGridImageItem, scale);
        }
    }

    /**
     * Takes effect at the next draw, through canAdjust.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * All of these must hold: enabled, both bitmaps loaded, item is a grid container, the
     * ItemManager's grid image item is selected, the template is not a join shape, and the path
     * has exactly four vertices, which dragHandleEdge and the snap methods index as 0 to 3.
     */
    private boolean canAdjust(BaseItem item) {
        if (!enabled) {
            return false;
        }
        if (horizontalHandleBitmap == null || verticalHandleBitmap == null) {
            return false;
        }

        if (!ItemUtils.isGridContainer(item)) {
            return false;
        }
        // The selected cell comes from the ItemManager rather than from item, just as it does in
        // onTouchMove.
        GridImageItem focusItem = containerHelper.getGridImageItem();
        if (!ItemUtils.isGridImage(focusItem) || !focusItem.isSelected()) {
            return false;
        }
        final boolean isJoinShape = TemplateUtils.isJoinShape(GraphicsConfigFacade.getTemplateDrawableId(context, containerHelper.getGridSize()));
        VideoPathInfo mPathInfo = focusItem.getPathInfo();

        boolean canAdjust = mPathInfo != null && !isJoinShape;
        // The non-null check on the path comes first, so getVertices is only called on an existing
        // path.
        return canAdjust && (mPathInfo.getVertices() != null && mPathInfo.getVertices().size() == 4);
    }

    /**
     * Draws the left handle centred on its anchor and rotated to the anchor's angle. Its box is
     * recorded in unzoomed coordinates for hit testing.
     */
    private void drawLeftHandle(Canvas canvas, BaseItem item, float scale) {
        // The flag is written before any early return, so a handle that stops being near is no
        // longer hit-testable.
        leftVisible = GridAnchorHelper.isLeftEdgeNear(item);
        if (!leftVisible) {
            return;
        }
        // When no anchor or position is found, the flag stays true and leftRect keeps its previous
        // box.
        AnchorPoint leftAnchorPoint = GridAnchorHelper.findLeftAnchor(item);
        if (leftAnchorPoint != null && leftAnchorPoint.getPosition() != null) {
            Matrix mMatrix = new Matrix();
            PointF drawPoint = leftAnchorPoint.getPosition();
            // Integer division of the bitmap width; with a 41-pixel bitmap this centres using 20.
            float bitmapX = drawPoint.x - horizontalHandleBitmap.getWidth() / 2;
            float bitmapY = drawPoint.y - horizontalHandleBitmap.getHeight() / 2;
            // save and restore keep the zoom applied here from leaking into the rest of the canvas
            // drawing.
            canvas.save();
            float xScale = scale;
            float yScale = scale;
            // The canvas is zoomed about its centre by the grid scale so the anchor lands where
            // the zoomed cell is drawn.
            canvas.scale(xScale, yScale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            // Matrix operations run in order: place the bitmap's corner, rotate about the anchor,
            // then scale by 1/scale about the anchor.
            mMatrix.postTranslate(bitmapX, bitmapY);
            mMatrix.postRotate(leftAnchorPoint.getAngle(), drawPoint.x, drawPoint.y);
            // Undoing the zoom about the anchor keeps the handle the same size on screen while its
            // position still follows the zoom.
            mMatrix.postScale(1 / xScale, 1 / yScale, drawPoint.x, drawPoint.y);
            canvas.drawBitmap(horizontalHandleBitmap, mMatrix, null);
            canvas.restore();
            // The box is the unrotated bitmap around the anchor; a 40x40 bitmap at anchor
            // (100,200) gives (80,180) to (120,220).
            leftRect.set(bitmapX, bitmapY, bitmapX + horizontalHandleBitmap.getWidth(), bitmapY + horizontalHandleBitmap.getHeight());
        }
    }

    /**
     * Same steps as drawLeftHandle, using the top anchor and the top and bottom bitmap.
     */
    private void drawTopHandle(Canvas canvas, BaseItem item, float scale) {
        // Written before the early return so detectTouchedHandle skips the top box when the edge
        // is not near.
        topVisible = GridAnchorHelper.isTopEdgeNear(item);
        if (!topVisible) {
            return;
        }
        AnchorPoint topAnchorPoint = GridAnchorHelper.findTopAnchor(item);
        if (topAnchorPoint != null && topAnchorPoint.getPosition() != null) {
            Matrix mMatrix = new Matrix();
            PointF drawPoint = topAnchorPoint.getPosition();
            // Centres the bitmap on the anchor with integer halves of its size.
            float bitmapX = drawPoint.x - verticalHandleBitmap.getWidth() / 2;
            float bitmapY = drawPoint.y - verticalHandleBitmap.getHeight() / 2;
            canvas.save();
            float xScale = scale;
            float yScale = scale;
            // Same zoom about the canvas centre that detectTouchedHandle reverses with scalePoint.
            canvas.scale(xScale, yScale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            mMatrix.postTranslate(bitmapX, bitmapY);

            mMatrix.postRotate(topAnchorPoint.getAngle(), drawPoint.x, drawPoint.y);
            mMatrix.postScale(1 / xScale, 1 / yScale, drawPoint.x, drawPoint.y);

            canvas.drawBitmap(verticalHandleBitmap, mMatrix, null);
            canvas.restore();
            // Unrotated bitmap box in unzoomed coordinates, matching the space of mapped touch
            // points.
            topRect.set(bitmapX, bitmapY, bitmapX + verticalHandleBitmap.getWidth(), bitmapY + verticalHandleBitmap.getHeight());
        }
    }

    /**
     * Same steps as drawLeftHandle, using the right anchor and the left and right bitmap.
     */
    private void drawRightHandle(Canvas canvas, BaseItem item, float scale) {
        // Written before the early return so detectTouchedHandle skips the right box when the edge
        // is not near.
        rightVisible = GridAnchorHelper.isRightEdgeNear(item);
        if (!rightVisible) {
            return;
        }
        AnchorPoint rightAnchorPoint = GridAnchorHelper.findRightAnchor(item);
        if (rightAnchorPoint != null && rightAnchorPoint.getPosition() != null) {
            Matrix mMatrix = new Matrix();
            PointF drawPoint = rightAnchorPoint.getPosition();
            float bitmapX = drawPoint.x - horizontalHandleBitmap.getWidth() / 2;
            float bitmapY = drawPoint.y - horizontalHandleBitmap.getHeight() / 2;
            canvas.save();
            float xScale = scale;
            float yScale = scale;
            canvas.scale(xScale, yScale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            mMatrix.postTranslate(bitmapX, bitmapY);
            mMatrix.postRotate(rightAnchorPoint.getAngle(), drawPoint.x, drawPoint.y);
            mMatrix.postScale(1 / xScale, 1 / yScale, drawPoint.x, drawPoint.y);
            canvas.drawBitmap(horizontalHandleBitmap, mMatrix, null);
            canvas.restore();
            // Unrotated bitmap box in unzoomed coordinates, matching the space of mapped touch
            // points.
            rightRect.set(bitmapX, bitmapY, bitmapX + horizontalHandleBitmap.getWidth(), bitmapY + horizontalHandleBitmap.getHeight());
        }
    }

    /**
     * Same steps as drawTopHandle, using the bottom anchor.
     */
    private void drawBottomHandle(Canvas canvas, BaseItem item, float scale) {
        // Written before the early return so detectTouchedHandle skips the bottom box when the
        // edge is not near.
        bottomVisible = GridAnchorHelper.isBottomEdgeNear(item);
        if (!bottomVisible) {
            return;
        }
        AnchorPoint rightAnchorPoint = GridAnchorHelper.findBottomAnchor(item);
        if (rightAnchorPoint != null && rightAnchorPoint.getPosition() != null) {
            Matrix mMatrix = new Matrix();
            PointF drawPoint = rightAnchorPoint.getPosition();
            float bitmapX = drawPoint.x - verticalHandleBitmap.getWidth() / 2;
            float bitmapY = drawPoint.y - verticalHandleBitmap.getHeight() / 2;

            canvas.save();
            float xScale = scale;
            float yScale = scale;
            canvas.scale(xScale, yScale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            mMatrix.postTranslate(bitmapX, bitmapY);

            mMatrix.postRotate(rightAnchorPoint.getAngle(), drawPoint.x, drawPoint.y);
            mMatrix.postScale(1 / xScale, 1 / yScale, drawPoint.x, drawPoint.y);
            canvas.drawBitmap(verticalHandleBitmap, mMatrix, null);
            canvas.restore();
            // Tested last in detectTouchedHandle, so any overlap with another box goes to the
            // other handle.
            bottomRect.set(bitmapX, bitmapY, bitmapX + verticalHandleBitmap.getWidth(), bitmapY + verticalHandleBitmap.getHeight());
        }
    }
}
