/*
 * Records finger strokes as one Path drawn with a wide, round, translucent gray stroke, and uses
 * that path as a mask in applyMosaic. There the source is shrunk by BLOCK_PX and scaled back up to
 * make blocks. The path is then scaled from view size to bitmap size and drawn as a mask, and the
 * blocks kept inside it are painted over a mutable copy of the source.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The mosaic brush over a frame: the finger paints the areas to hide; applyMosaic pixelates those
 * areas of a bitmap the size of the export.
 */
public class MosaicView extends View {
    private static final int BLOCK_PX = 24;
    private final Path path = new Path();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(32 * context.getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.argb(160, 128, 128, 128));
    }

    public boolean hasMosaic() {
        return !path.isEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each ACTION_DOWN starts a new subpath, so separate strokes build up in the same path,
        // and other actions only trigger a redraw.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, strokePaint);
    }

    /** The bitmap with the painted areas pixelated; the same bitmap when nothing is painted. */
    public Bitmap applyMosaic(Bitmap source) {
        // A view size of 0 would make the scale factors below divide by zero, so the source is
        // returned unchanged.
        if (!hasMosaic() || getWidth() == 0 || getHeight() == 0) return source;
        int w = source.getWidth();
        int h = source.getHeight();
        // Filtering is off to keep hard block edges, so a 1080x1920 source becomes 45x80, then
        // goes back to 1080x1920 with 24-pixel blocks.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / BLOCK_PX), Math.max(1, h / BLOCK_PX), false);
        Bitmap pixelated = Bitmap.createScaledBitmap(small, w, h, false);
        small.recycle();

        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        Matrix toBitmap = new Matrix();
        toBitmap.setScale((float) w / getWidth(), (float) h / getHeight());
        Path scaled = new Path(path);
        scaled.transform(toBitmap);
        Paint maskPaint = new Paint(strokePaint);
        maskPaint.setColor(Color.BLACK);
        // The stroke width scales by the horizontal ratio only, so 84px on a 540px-wide view
        // becomes 168px for a 1080px-wide bitmap.
        maskPaint.setStrokeWidth(strokePaint.getStrokeWidth() * w / getWidth());
        maskCanvas.drawPath(scaled, maskPaint);
        Paint inPaint = new Paint();
        // SRC_IN keeps the pixelated pixels only where the opaque black stroke was drawn and
        // leaves the rest of the mask transparent.
        inPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskCanvas.drawBitmap(pixelated, 0, 0, inPaint);
        pixelated.recycle();

        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mask, 0, 0, null);
        mask.recycle();
        return result;
    }
}
