/*
 * Filters drag deltas near an edge, separately for each axis. When a scroll would come within
 * slopThreshold of zero, it snaps back to zero and then holds that axis still until the finger has
 * moved more than maxDistance in total. computeScrollCorrection is called once per move with the
 * current offsets and returns the delta to apply; reset starts a new gesture.
 */
package com.jalralin.utils;

import android.graphics.PointF;

public class EdgeScrollFilter {
    private final int slopThreshold;
    private final int maxDistance;
    private float accumulatedX = 0f;
    private float accumulatedY = 0f;
    private boolean horizontalLocked = false;
    private boolean verticalLocked = false;
    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;

    public EdgeScrollFilter(int slopThreshold, int maxDistance) {
        this.slopThreshold = slopThreshold;
        this.maxDistance = maxDistance;

        reset();
    }

    public boolean isHorizontalEnabled() {
        return horizontalEnabled;
    }

    public boolean isVerticalEnabled() {
        return verticalEnabled;
    }

    public void reset() {
        horizontalEnabled = verticalEnabled = true;
        // A new gesture starts locked but enabled, so deltas pass through until an axis first
        // snaps.
        horizontalLocked = verticalLocked = true;
        accumulatedX = accumulatedY =  0f;
    }

    public PointF computeScrollCorrection(float dx, float dy, float scrollX, float scrollY) {
        PointF correctionPoint = new PointF(0f, 0f);

        if (!horizontalLocked) {
            // Example with a slop of 10: scrollX 30 and dx -25 give 5, so the returned x is -30,
            // which snaps to zero, and later deltas are held back.
            if (Math.abs(scrollX + dx) < slopThreshold) {
                correctionPoint.x = -scrollX;
                horizontalLocked = true;
                accumulatedX = 0f;
                horizontalEnabled = false;
            } else {
                horizontalEnabled = true;
            }
        } else {
            accumulatedX += dx;

            if (Math.abs(scrollX + dx) > slopThreshold) {
                horizontalLocked = false;
            }
            // Held deltas are released once their running sum exceeds maxDistance, for example
            // once they add up to more than 50 past a limit of 50.
            if (Math.abs(accumulatedX) > maxDistance) {
                horizontalEnabled = true;
            }
        }
        if (!verticalLocked) {
            if (Math.abs(scrollY + dy) < slopThreshold) {
                correctionPoint.y = -scrollY;
                verticalLocked = true;
                accumulatedY = 0f;
                verticalEnabled = false;
            } else {
                verticalEnabled = true;
            }
        } else {
            accumulatedY += dy;
            if (Math.abs(scrollY + dy) > slopThreshold) {
                verticalLocked = false;
            }
            if (Math.abs(accumulatedY) > maxDistance) {
                verticalEnabled = true;
            }
        }

        // An enabled axis passes its raw delta, which replaces any snap value set above.
        if (horizontalEnabled) {
            correctionPoint.x = dx;
        }

        if (verticalEnabled) {
            correctionPoint.y = dy;
        }

        return correctionPoint;
    }
}
