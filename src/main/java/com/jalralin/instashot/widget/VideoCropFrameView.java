package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalralin.instashot.data.CropProperty;

/**
 * The video crop screen's frame over the clip's picture (the whole view). The frame is kept in
 * fractions (0..1) of the view, at least MIN_SIZE wide and high; its edges are dragged or it is
 * moved from inside. With a ratio set (width / height in pixels) the frame keeps it.
 */
public class VideoCropFrameView extends View {
    /**
     * Fraction of the view that the frame's width and height keep when an edge is dragged. On a
     * view 1000 px wide, the frame stays at least 100 px wide.
     */
    static final float MIN_SIZE = 0.1f;
    /**
     * These are bit flags, so a corner touch holds two at once, e.g. LEFT | TOP = 3. MOVE is only
     * ever set alone.
     */
    private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final RectF frame = new RectF(0, 0, 1, 1);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float touchSlop;
    /**
     * Any value of 0 or less means the frame is free.
     */
    private float ratio = -1f;
    private int dragging = NONE;
    private float lastX;
    private float lastY;

    public VideoCropFrameView(Context context) {
        this(context, null);
    }

    public VideoCropFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);
        // Grab distance around each edge, in pixels: 24 dp.
        touchSlop = 24 * density;
    }

    /** The frame in fractions of the view; null shows the whole picture. */
    public void setFrame(@Nullable RectF fractions) {
        if (fractions == null) {
            frame.set(0, 0, 1, 1);
        } else {
            frame.set(fractions);
        }
        invalidate();
    }

    public RectF getFrame() {
        return new RectF(frame);
    }

    /**
     * Holds the frame to a ratio (width / height in pixels of a width x height picture), as the
     * largest centred frame of it; 0 or less frees it.
     */
    public void setCropRatio(float ratio, int width, int height) {
        this.ratio = ratio;
        if (ratio > 0 && width > 0 && height > 0) {
            float w = 1f;
            // h is the frame height in fractions when the frame takes the full width. For a
            // 1920x1080 picture and ratio 1, h = 1920 / 1080 = 1.78, which is more than 1. So w =
            // 0.5625 and h = 1, giving 1080 x 1080 px.
            float h = width / (height * ratio);
            if (h > 1f) {
                w = 1f / h;
                h = 1f;
            }
            frame.set((1 - w) / 2f, (1 - h) / 2f, (1 + w) / 2f, (1 + h) / 2f);
        }
        invalidate();
    }

    /** The crop as the clip keeps it: the frame, and the ratio held (-1 when free). */
    public CropProperty getCropProperty() {
        CropProperty property = new CropProperty();
        property.left = frame.left;
        property.top = frame.top;
        property.right = frame.right;
        property.bottom = frame.bottom;
        // Ratios of 0 or less all report as -1.
        property.cropRatio = ratio > 0 ? ratio : -1f;
        return property;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The frame in pixels. The top and bottom bands are full width, and the side bands only
        // span f.top to f.bottom, so the shade never overlaps.
        RectF f = new RectF(frame.left * w, frame.top * h, frame.right * w, frame.bottom * h);
        canvas.drawRect(0, 0, w, f.top, shadePaint);
        canvas.drawRect(0, f.bottom, w, h, shadePaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, w, f.bottom, shadePaint);
        canvas.drawRect(f, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout, a move cannot be turned into fractions, because that divides by the size.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = pickEdges(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // A touch outside every edge's reach and outside the frame is not consumed. The
                // rest of that gesture then goes elsewhere.
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE) {
                    // Pixel moves become fractions of the view. lastX and lastY are updated each
                    // step, so every delta is incremental.
                    drag((event.getX() - lastX) / getWidth(), (event.getY() - lastY) / getHeight());
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            // UP, CANCEL and any other action end the drag.
            default:
                dragging = NONE;
                return true;
        }
    }

    private int pickEdges(float x, float y) {
        float l = frame.left * getWidth(), t = frame.top * getHeight();
        float r = frame.right * getWidth(), b = frame.bottom * getHeight();
        int edges = NONE;
        // Left is tested before right, and top before bottom. When the frame is narrower than two
        // slops, a touch near both edges picks left or top.
        if (y > t - touchSlop && y < b + touchSlop) {
            if (Math.abs(x - l) < touchSlop) {
                edges |= LEFT;
            } else if (Math.abs(x - r) < touchSlop) {
                edges |= RIGHT;
            }
        }
        if (x > l - touchSlop && x < r + touchSlop) {
            if (Math.abs(y - t) < touchSlop) {
                edges |= TOP;
            } else if (Math.abs(y - b) < touchSlop) {
                edges |= BOTTOM;
            }
        }
        // The frame moves only when no edge is in reach and the touch is strictly inside.
        if (edges == NONE && x > l && x < r && y > t && y < b) {
            edges = MOVE;
        }
        return edges;
    }

    /** Moves the dragged edges (or the whole frame) by fractions of the view. */
    private void drag(float dx, float dy) {
        if (dragging == MOVE) {
            // Clamped so the whole frame stays within 0..1 and keeps its size.
            dx = Math.max(-frame.left, Math.min(1 - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(1 - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        if ((dragging & LEFT) != 0) {
            // Each edge stays inside the view and at least MIN_SIZE from the opposite edge.
            frame.left = Math.max(0, Math.min(frame.right - MIN_SIZE, frame.left + dx));
        }
        if ((dragging & RIGHT) != 0) {
            frame.right = Math.min(1, Math.max(frame.left + MIN_SIZE, frame.right + dx));
        }
        if ((dragging & TOP) != 0) {
            frame.top = Math.max(0, Math.min(frame.bottom - MIN_SIZE, frame.top + dy));
        }
        if ((dragging & BOTTOM) != 0) {
            frame.bottom = Math.min(1, Math.max(frame.top + MIN_SIZE, frame.bottom + dy));
        }
        if (ratio > 0) {
            // A corner drag counts as a width drag, so the height follows the width.
            keepRatio((dragging & (LEFT | RIGHT)) != 0);
        }
    }

    /**
     * Sets the other side from the dragged one so the frame keeps the ratio, centred on the frame;
     * where that side does not fit in the view, both are shrunk.
     */
    private void keepRatio(boolean widthDragged) {
        // width / height of the frame in fractions of the view
        float fractionRatio = ratio * getHeight() / getWidth();
        // Example: ratio 1 on a 1920x1080 view gives fractionRatio 0.5625, so a frame 0.5625 wide
        // is 1 high.
        float w = frame.width();
        float h = frame.height();
        if (widthDragged) {
            h = w / fractionRatio;
        } else {
            w = h * fractionRatio;
        }
        // If the new side would leave the view, it is capped at 1 and the other side is
        // recomputed. This keeps both sides at most 1.
        if (h > 1) {
            h = 1;
            w = h * fractionRatio;
        }
        if (w > 1) {
            w = 1;
            h = w / fractionRatio;
        }
        // The centre is kept, but clamped so the resized frame stays inside the view.
        float cx = Math.max(w / 2, Math.min(1 - w / 2, frame.centerX()));
        float cy = Math.max(h / 2, Math.min(1 - h / 2, frame.centerY()));
        frame.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }
}
