/*
 * Displays one grid cell's image with pinch-to-zoom and drag-to-pan, keeping the pan position in
 * the attached ItemSnapshot as fractions of the scrollable range. Gestures go through the scale
 * and gesture detectors; zooming changes the snapshot's rotation value, which updateMatrix
 * multiplies into the image matrix, and scrollTo clamps every pan and writes the fractions back. A
 * null bounds turns zoom and pan off: refresh sets it to null and only updateMatrix sets it again.
 * Size changes mark the view for layout and post a retry, because refresh does nothing until the
 * view has a non-zero size.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.jalralin.baseutils.utils.Logger;

import unnamed.DisplayUtils;

public class GridItemView extends ImageView {
    /**
     * Snapshot whose rotation value acts as the zoom multiplier and whose start/end scale values
     * hold the horizontal and vertical pan fractions, each from 0 to 1.
     */
    private ItemSnapshot region;
    private OnClickListener clickListener;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Rect clipRect;
    private float scale;
    /**
     * Largest scroll offsets for the current zoom; null means zoom and pan are off and scrollTo
     * stores no fractions.
     */
    private ScrollRange bounds;
    private boolean needsLayout = true;

    public GridItemView(Context context) {
        super(context);
        init(context);
    }

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float oldTemp = region.getRotation();
                // The zoom step is damped to 70% and clamped to [1, 5]; for example, from 2 with a
                // scale factor of 1.2 it becomes 2 + 0.2 * 0.7 = 2.14, while from 1 with a factor
                // of 0.5 it clamps back to 1 and nothing changes.
                float newTemp = Math.max(1f, Math.min(region.getRotation()
                        + (detector.getScaleFactor() - 1f) * 0.7f, 5f));

                if (Float.compare(oldTemp, newTemp) != 0) {
                    // The pan fractions must be recomputed from the old range before the new zoom
                    // is stored, so the point at the view's center stays in place.
                    adjustScroll(scale * oldTemp, scale * newTemp);
                    region.setRotation(newTemp);
                    updateMatrix();
                }

                return super.onScale(detector);
            }

            private void adjustScroll(float oldScale, float newScale) {
                float currentX, currentY;
                if (region.getStartScale() != null && region.getEndScale() != null) {
                    // Finds the view center in content pixels: for maxX 200, fraction 0.5 and
                    // width 400, currentX = 100 + 200 = 300.
                    currentX = bounds.maxX * region.getStartScale() + getWidth() * 0.5f;
                    currentY = bounds.maxY * region.getEndScale() + getHeight() * 0.5f;
                } else {
                    currentX = (bounds.maxX + getWidth()) * 0.5f;
                    currentY = (bounds.maxY + getHeight()) * 0.5f;
                }

                // Scales the center by the zoom ratio, then turns it back into a fraction of the
                // new range; doubling the zoom moves 300 to 600, and with a new maxX of 1000 the
                // fraction is (600 - 200) / 1000 = 0.4.
                float centerX = currentX * newScale / oldScale;
                float centerY = currentY * newScale / oldScale;

                ScrollRange pendingRange = computeBounds(newScale);
                float startX = pendingRange.maxX == 0 ? 0f
                        : Math.max(0f, Math.min(1f,
                        (centerX - getWidth() * 0.5f) / pendingRange.maxX));
                float startY = pendingRange.maxY == 0 ? 0f
                        : Math.max(0f, Math.min(1f,
                        (centerY - getHeight() * 0.5f) / pendingRange.maxY));

                region.setStartScale(startX);
                region.setEndScale(startY);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Refuses the scale gesture until a scroll range exists, since adjustScroll reads
                // bounds.
                return bounds != null;
            }
        });

        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return clickListener != null || bounds != null;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                if (bounds != null) {
                    float scrollX = getScrollX();
                    float scrollY = getScrollY();
                    // Goes through the overridden scrollTo, so the move is clamped and the
                    // snapshot fractions stay in step.
                    scrollTo((int) (scrollX + distanceX), (int) (scrollY + distanceY));
                }

                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(GridItemView.this);
                }
                return true;
            }
        });
    }


    public void setClipBoundRect(Rect bounds) {
        if (bounds != null) {
            this.clipRect = new Rect(bounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector only sees events while zoom is on, but the gesture detector always
        // gets the event, because of the non-short-circuit |=.
        boolean touched = bounds != null &&
                scaleDetector.onTouchEvent(event);
        touched |= gestureDetector.onTouchEvent(event);
        return touched;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A first layout from zero size is left alone; only a real resize forces a refresh.
        if (oldw != 0 && oldh != 0) {
            needsLayout = true;
        }

        // Re-apply the region once the size change has been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (needsLayout) {
                    setGridItemRegion(region);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipRect != null) {
            // Clipping before drawing trims the image to the inset rectangle given by the parent,
            // leaving a gap around each cell.
            canvas.clipRect(clipRect);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    /**
     * A new snapshot always triggers a refresh; the same snapshot triggers one only while a layout
     * is still pending.
     */
    public void setGridItemRegion(ItemSnapshot item) {
        if (this.region != item) {
            needsLayout = true;
            this.region = item;

            refresh();
        } else {
            if (needsLayout) {
                refresh();
            }
        }
    }

    private void refresh() {
        // Clearing bounds turns pan and zoom off and brings back center-crop display until
        // updateMatrix runs.
        bounds = null;
        setImageMatrix(null);
        setScaleType(ScaleType.CENTER_CROP);

        if (region == null) {
            needsLayout = false;

        } else {
            // Each dimension is capped at three times the screen density value; if either is still
            // zero, needsLayout stays true so the posted retry in onSizeChanged can try again.
            int width = Math.min(getWidth(), DisplayUtils.getScreenDpi(getContext()) * 3);
            int height = Math.min(getHeight(), DisplayUtils.getScreenDpi(getContext()) * 3);
            if (width == 0 || height == 0) {
                return;
            }

            needsLayout = false;
            Logger.log("GridItemView", "[width, height] = [" + width + ", " + height + "]");
        }
    }

    private void updateMatrix() {
        float finalScale = scale * region.getRotation();
        // The range must be computed before scrolling, since scrollTo clamps against it.
        bounds = computeBounds(finalScale);

        Matrix matrix = new Matrix();
        matrix.setScale(finalScale, finalScale);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);

        if (region.getStartScale() != null && region.getEndScale() != null) {
            float offsetX = region.getStartScale() * bounds.maxX;
            float offsetY = region.getEndScale() * bounds.maxY;
            // Calls the parent's scrollTo directly, so the stored fractions are not rewritten from
            // the truncated pixel offsets.
            super.scrollTo((int) offsetX, (int) offsetY);

        } else {
            // With no stored fractions, the view starts centered, and the overridden scrollTo
            // records 0.5-style fractions.
            scrollTo(bounds.maxX / 2, bounds.maxY / 2);
        }
    }

    private ScrollRange computeBounds(float matrixScale) {
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) {
            return ScrollRange.EMPTY;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return ScrollRange.EMPTY;
        }

        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();

        // A drawable with no intrinsic size reports a negative value, and that yields the zero
        // range.
        if (imageWidth < 0 || imageHeight < 0) {
            return ScrollRange.EMPTY;
        }

        // Range is the size of the gap between view and scaled image: width 400, image 300 at
        // scale 2 gives |400 - 600| = 200 pixels.
        int maxScrollX = Math.abs(Math.round(width - imageWidth * matrixScale));
        int maxScrollY = Math.abs(Math.round(height - imageHeight * matrixScale));
        return new ScrollRange(maxScrollX, maxScrollY);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (bounds != null) {
            // Clamps to [0, max] and stores the fraction: with maxX 200, x = 250 becomes 200,
            // which stores 1.0; a zero range stores 0 and avoids dividing by zero.
            if (x > bounds.maxX) {
                x = bounds.maxX;
            }
            if (x < 0) {
                x = 0;
            }
            if (y > bounds.maxY) {
                y = bounds.maxY;
            }
            if (y < 0) {
                y = 0;
            }

            float startScale = bounds.maxX == 0 ? 0 : (1.0f * x / bounds.maxX);
            float endScale = bounds.maxY == 0 ? 0 : (1.0f * y / bounds.maxY);
            region.setStartScale(startScale);
            region.setEndScale(endScale);
        }

        super.scrollTo(x, y);
    }

    private static class ScrollRange {
        /**
         * Shared zero range used whenever the view or drawable has no usable size.
         */
        final static ScrollRange EMPTY = new ScrollRange();
        int maxX;
        int maxY;

        ScrollRange(int maxX, int maxY) {
            this.maxX = maxX;
            this.maxY = maxY;
        }

        ScrollRange() {
        }
    }
}
