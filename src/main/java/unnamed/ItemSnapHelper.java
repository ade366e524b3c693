/*
 * Applies magnetic snapping, per axis and across calls, to the offset of an item being dragged.
 * getSnappedOffset measures the gap between the item and container centers. computeCenterSnap then
 * returns the raw drag offset, a jump of -distance onto the center line, or zero while the axis
 * stays locked after a snap. When edge attach is enabled in the graphics config and an axis is off
 * center, applyEdgeSnap rewrites the same point for the container edges in the same way. Flags and
 * accumulated distances carry over between calls, so reset is needed before a new drag.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jalralin.graphicproc.GraphicsConfigFacade;

public class ItemSnapHelper {

    /**
     * Gap below which an axis snaps, and above which a snapped flag is cleared; it is compared
     * with the absolute value of distance plus offset.
     */
    private final int snapThreshold;
    /**
     * Drag that must accumulate after a snap before the axis unlocks and raw offsets pass through
     * again.
     */
    private final int releaseDistance;

    private boolean verticalCentered = false;
    private boolean horizontalCentered = false;

    private boolean leftSnapped = false;
    private boolean rightSnapped = false;
    private boolean topSnapped = false;
    private boolean bottomSnapped = false;

    /**
     * Drag summed on each axis since the last center snap. The edge pair below is shared by left
     * and right, and by top and bottom.
     */
    private float accumulatedX = 0.0f;
    private float accumulatedY = 0.0f;
    private float accumulatedEdgeX = 0.0f;
    private float accumulatedEdgeY = 0.0f;

    /**
     * True means the raw offset passes through on that axis. False holds the axis, which returns 0
     * after the snapping call.
     */
    private boolean xUnlocked = true;
    private boolean yUnlocked = true;
    private boolean xEdgeUnlocked = true;
    private boolean yEdgeUnlocked = true;

    public ItemSnapHelper(int magneticThreshold, int maxDistance) {
        snapThreshold = magneticThreshold;
        releaseDistance = maxDistance;
        reset();
    }

    public boolean isVerticalCentered() {
        return verticalCentered;
    }

    public boolean isHorizontalCentered() {
        return horizontalCentered;
    }

    public boolean isXUnlocked() {
        return xUnlocked;
    }

    public boolean isYUnlocked() {
        return yUnlocked;
    }

    /**
     * Every snapped and centered flag starts true, so the first move of a drag never jumps. An
     * item starting near the center stays unsnapped until it has moved more than snapThreshold
     * away and comes back.
     */
    public void reset() {
        yEdgeUnlocked = true;
        xEdgeUnlocked = true;

        yUnlocked = true;
        xUnlocked = true;

        bottomSnapped = true;
        topSnapped = true;
        rightSnapped = true;
        leftSnapped = true;

        verticalCentered = true;
        horizontalCentered = true;

        accumulatedY = 0.0f;
        accumulatedX = 0.0f;

        accumulatedEdgeX = 0.0f;
        accumulatedEdgeY = 0.0f;
    }

    /**
     * 获取自动吸附修正后的偏移值
     *
     * @param offsetX     目标项的X轴移动的距离
     * @param offsetY     目标项的Y轴移动的距离
     * @param itemRect    目标项的原始边框
     * @param containerRect 容器的边框
     * @return 返回自动吸附后的X轴和Y轴偏移值
     */
    public PointF getSnappedOffset(Context context, float offsetX, float offsetY, RectF itemRect, RectF containerRect) {
        float distanceX = containerRect.centerX() - itemRect.centerX();
        float distanceY = containerRect.centerY() - itemRect.centerY();
        PointF snapOffset = computeCenterSnap(offsetX, offsetY, distanceX, distanceY);
        // The edge pass runs only when edge attach is enabled and at least one axis is off center,
        // and it changes snapOffset in place.
        if (GraphicsConfigFacade.isEdgeAttach(context) && (!isVerticalCentered() || !isHorizontalCentered())) {
            applyEdgeSnap(snapOffset, offsetX, offsetY, itemRect, containerRect);
        }
        return snapOffset;
    }

    /**
     * Worked example with snapThreshold 10 and releaseDistance 30: an uncentered axis with
     * distanceX 5 and offsetX 3 gives 8 < 10, so point.x = -5 and the axis locks. Later calls add
     * offsetX to accumulatedX and return x = 0 until its magnitude passes 30. If one move makes
     * the absolute value of distanceX + offsetX exceed 10, horizontalCentered clears, and the next
     * call unlocks the axis unless it snaps again.
     */
    public PointF computeCenterSnap(float offsetX, float offsetY, float distanceX, float distanceY) {
        PointF point = new PointF(0, 0);

        if (!horizontalCentered) {
            if (Math.abs(distanceX + offsetX) < snapThreshold) {
                point.x = -distanceX;
                horizontalCentered = true;
                accumulatedX = 0.0f;
                xUnlocked = false;
            } else {
                xUnlocked = true;
            }
        } else {
            accumulatedX += offsetX;
            if (Math.abs(distanceX + offsetX) > snapThreshold) {
                horizontalCentered = false;
            }
            if (Math.abs(accumulatedX) > releaseDistance) {
                xUnlocked = true;
            }
        }
        if (!verticalCentered) {
            if (Math.abs(distanceY + offsetY) < snapThreshold) {
                point.y = -distanceY;
                verticalCentered = true;
                accumulatedY = 0.0f;
                yUnlocked = false;
            } else {
                yUnlocked = true;
            }
        } else {
            accumulatedY += offsetY;
            if (Math.abs(distanceY + offsetY) > snapThreshold) {
                verticalCentered = false;
            }
            if (Math.abs(accumulatedY) > releaseDistance) {
                yUnlocked = true;
            }
        }

        // An unlocked axis takes the raw offset. On the snapping call the axis is locked, so the
        // jump value survives.
        if (xUnlocked) {
            point.x = offsetX;
        }
        if (yUnlocked) {
            point.y = offsetY;
        }
        return point;
    }

    /**
     * Left is tried before right and top before bottom. The second edge is considered only while
     * the first is not snapped and the item's size differs from the container's on that axis. Both
     * edges of an axis share one accumulator and one unlock flag.
     */
    public void applyEdgeSnap(PointF point, float offsetX, float offsetY, RectF itemRect, RectF containerRect) {
        float distanceX = 0;
        float distanceY = 0;
        if (!isHorizontalCentered()) {
            distanceX = containerRect.left - itemRect.left;
            if (!leftSnapped) {
                if (Math.abs(distanceX + offsetX) < snapThreshold) {
                    point.x = -distanceX;
                    leftSnapped = true;
                    accumulatedEdgeX = 0.0f;
                    xEdgeUnlocked = false;
                } else {
                    // Missing the left edge unlocks the axis only when the right edge is not
                    // holding, so a right-edge lock is not released here.
                    if (!rightSnapped) {
                        xEdgeUnlocked = true;
                    }
                }
            } else {
                // While snapped, the axis returns 0 unless the unlock check at the end restores
                // the raw offset.
                point.x = 0;
                accumulatedEdgeX += offsetX;
                if (Math.abs(distanceX + offsetX) > snapThreshold) {
                    leftSnapped = false;
                }
                if (Math.abs(accumulatedEdgeX) > releaseDistance) {
                    xEdgeUnlocked = true;
                }
            }

            // With equal widths the left and right edges line up together, so only the left test
            // is used.
            if (containerRect.width() != itemRect.width()) {
                if (!leftSnapped) {
                    distanceX = containerRect.right - itemRect.right;
                    if (!rightSnapped) {
                        if (Math.abs(distanceX + offsetX) < snapThreshold) {
                            point.x = -distanceX;
                            rightSnapped = true;
                            accumulatedEdgeX = 0.0f;
                            xEdgeUnlocked = false;
                        } else {
                            xEdgeUnlocked = true;
                        }
                    } else {
                        point.x = 0;
                        accumulatedEdgeX += offsetX;
                        if (Math.abs(distanceX + offsetX) > snapThreshold) {
                            rightSnapped = false;
                        }
                        if (Math.abs(accumulatedEdgeX) > releaseDistance) {
                            xEdgeUnlocked = true;
                        }
                    }
                }
            }
        }

        if (!isVerticalCentered()) {
            distanceY = containerRect.top - itemRect.top;
            if (!topSnapped) {
                if (Math.abs(distanceY + offsetY) < snapThreshold) {
                    point.y = -distanceY;
                    topSnapped = true;
                    accumulatedEdgeY = 0.0f;
                    yEdgeUnlocked = false;
                } else {
                    if (!bottomSnapped) {
                        yEdgeUnlocked = true;
                    }
                }
            } else {
                point.y = 0;
                accumulatedEdgeY += offsetY;
                if (Math.abs(distanceY + offsetY) > snapThreshold) {
                    topSnapped = false;
                }
                if (Math.abs(accumulatedEdgeY) > releaseDistance) {
                    yEdgeUnlocked = true;
                }
            }

            if (containerRect.height() != itemRect.height() && !topSnapped) {
                distanceY = containerRect.bottom - itemRect.bottom;
                if (!bottomSnapped && !topSnapped) {
                    if (Math.abs(distanceY + offsetY) < snapThreshold) {
                        point.y = -distanceY;
                        bottomSnapped = true;
                        accumulatedEdgeY = 0.0f;
                        yEdgeUnlocked = false;
                    } else {
                        yEdgeUnlocked = true;
                    }
                } else {
                    point.y = 0;
                    accumulatedEdgeY += offsetY;
                    if (Math.abs(distanceY + offsetY) > snapThreshold) {
                        bottomSnapped = false;
                    }
                    if (Math.abs(accumulatedEdgeY) > releaseDistance) {
                        yEdgeUnlocked = true;
                    }
                }
            }
        }

        // Raw offsets come back only on axes that are unlocked and not centered, so a center lock
        // from computeCenterSnap is never overridden here.
        if (xEdgeUnlocked && !isHorizontalCentered()) {
            point.x = offsetX;
        }
        if (yEdgeUnlocked && !isVerticalCentered()) {
            point.y = offsetY;
        }
    }
}
