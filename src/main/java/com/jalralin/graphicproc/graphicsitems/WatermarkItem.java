/*
 * Draws a logo in the bottom-right corner of the editing layout, with a removal badge on the
 * logo's top-left corner in the preview. getScaledLogoRect is the one place the logo rectangle is
 * worked out. draw, drawToBitmap and getBoundsRect all use it, and so does updateLayout, which
 * copies the rectangle into the item's corner and centre points. The layout size and
 * setLayoutScale must be set before drawing, since the logo width is derived from them. The
 * exported bitmap gets only the logo, never the badge.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The watermark put over unpaid edits: a logo in the bottom-right corner of the layout with a
 * small "remove" badge on its top-left corner. Touching it is how the user is offered to remove
 * it. The layout scale is the short side of the square preview, in preview pixels: the logo is a
 * share of it, scaled with the output width.
 */
public class WatermarkItem extends BaseItem {
    /**
     * Logo width as a share of the layout scale, and its margin to the corner as a share of the width.
     */
    private static final float LOGO_WIDTH_RATIO = 0.25f;
    private static final float MARGIN_RATIO = 0.02f;

    /**
     * transient keeps the bitmaps and the paint out of the item's serialized form.
     */
    private final transient Bitmap removeIcon;
    private final transient Bitmap logo;
    private final transient Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private boolean shown = true;
    /** The "remove" badge; off while the video plays. */
    private boolean badgeShown;
    private boolean locked;
    private float layoutScale = 1f;

    public WatermarkItem(Context context, int removeIconRes, int logoRes) {
        super(context);
        removeIcon = BitmapFactory.decodeResource(context.getResources(), removeIconRes);
        logo = BitmapFactory.decodeResource(context.getResources(), logoRes);
    }

    public void setBadgeShown(boolean badgeShown) {
        this.badgeShown = badgeShown;
    }

    public boolean isShown() {
        return shown;
    }

    /** Whether the "remove" badge (on the logo's top-left corner) is drawn. */
    public boolean isLeftEnabled() {
        return shown && badgeShown && removeIcon != null;
    }

    /** Whether the logo is drawn. */
    public boolean isLogoEnabled() {
        return shown && logo != null;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLayoutScale(float layoutScale) {
        this.layoutScale = layoutScale;
    }

    /**
     * Places the logo in the bottom-right corner of the current layout.
     */
    public void updateLayout() {
        // The points go top-left, top-right, bottom-right, bottom-left, then the centre, in layout
        // coordinates.
        Rect rect = getScaledLogoRect(layoutWidth);
        localPoints[0] = rect.left;
        localPoints[1] = rect.top;
        localPoints[2] = rect.right;
        localPoints[3] = rect.top;
        localPoints[4] = rect.right;
        localPoints[5] = rect.bottom;
        localPoints[6] = rect.left;
        localPoints[7] = rect.bottom;
        localPoints[8] = rect.exactCenterX();
        localPoints[9] = rect.exactCenterY();
        // After reset the matrix is the identity, so mappedPoints gets the same values as
        // localPoints: the watermark is never moved, rotated or scaled.
        matrix.reset();
        matrix.mapPoints(mappedPoints, localPoints);
    }

    /**
     * The logo's rectangle for an output width, keeping the logo's aspect ratio; the height of the
     * output is taken as width * layoutHeight / layoutWidth.
     */
    public Rect getScaledLogoRect(int width) {
        // No logo, or a non-positive width, gives an empty rectangle; this also keeps the
        // divisions by layoutWidth below from running on zero.
        if (logo == null || width <= 0 || layoutWidth <= 0) {
            return new Rect();
        }
        int height = Math.round((float) width * layoutHeight / layoutWidth);
        // Example: layout 1080 x 1920, layoutScale 1080, output width 1080 gives height 1920 and
        // logoWidth = round(0.25 * 1080 * 1080 / 1080) = 270. A 200 x 100 logo then gives
        // logoHeight 135, margin = round(21.6) = 22, and rect (788, 1763, 1058, 1898).
        int logoWidth = Math.round(LOGO_WIDTH_RATIO * layoutScale * width / layoutWidth);
        int logoHeight = Math.round((float) logoWidth * logo.getHeight() / logo.getWidth());
        // The margin follows the output width alone, so it is the same to the right and below even
        // when the output is not square.
        int margin = Math.round(width * MARGIN_RATIO);
        return new Rect(width - margin - logoWidth, height - margin - logoHeight, width - margin, height - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!shown || logo == null) {
            return;
        }
        Rect rect = getScaledLogoRect(layoutWidth);
        canvas.drawBitmap(logo, null, rect, paint);
        if (isLeftEnabled()) {
            // The badge is a square about half the logo's height, centred on the logo's top-left
            // corner. A 135-pixel-high logo gives size 67 and a badge from left - 33 to left + 33.
            int size = Math.max(1, rect.height() / 2);
            canvas.drawBitmap(removeIcon, null,
                    new Rect(rect.left - size / 2, rect.top - size / 2, rect.left + size / 2, rect.top + size / 2), paint);
        }
    }

    @Override
    public void drawToBitmap(Bitmap bitmap) {
        if (!shown || logo == null) {
            return;
        }
        // The rectangle comes from the bitmap's width, with the height taken from the layout's
        // aspect ratio, not from the bitmap's own height. No badge is drawn here.
        new Canvas(bitmap).drawBitmap(logo, null, getScaledLogoRect(bitmap.getWidth()), paint);
    }

    @Override
    public void release() {
    }

    @Override
    public RectF getBoundsRect() {
        // The bounds cover the logo only; the badge reaches past its top-left corner and lies
        // partly outside them.
        return new RectF(getScaledLogoRect(layoutWidth));
    }
}
