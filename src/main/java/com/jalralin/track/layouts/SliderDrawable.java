/*
 * Draws one clip slider on a timeline canvas and handles its touch geometry: a filled rounded
 * body, a centre drawable and label placed by the renderer in params, a stroke, two edge thumbs,
 * and an outline while dragging. SliderParams holds the style and the mutable state code (0 seek
 * start, 1 seek end, 2 drag, 3 selected, -1 none), which decides what gets drawn and which edge
 * drag() moves. Call setBounds before drawing or hit-testing, because it lays out the thumbs and
 * their enlarged touch rectangles. Each bounds change (setBounds, setTop, offset, drag) re-runs
 * layoutThumbs so the thumbs follow the body.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.common.RectUtils;
import com.jalralin.track.utils.EmptyLineStyle;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.welrolin.screenrecorder.edit.AppUtils;

import java.lang.ref.WeakReference;

import unnamed.ImageSize;

class SliderDrawable
{
    private final String tag = "SliderDrawable";

    private final Paint fillPaint;
    private final Paint textPaint;
    private final Paint strokePaint;
    private final Paint outlinePaint;
    private final RectF tmpRect      = new RectF();
    /**
     * Touch areas for the left thumb (index 0) and the right thumb (index 1, which maps to
     * params.thumbs[2]), refreshed by updateThumbRects.
     */
    private final RectF thumbRects[] = new RectF[]{new RectF(), new RectF()};

    private Context      context;
    private RectF        bounds;
    private Drawable     activeThumb;
    private String       text;
    /**
     * Edge shifts that drag() adds to the bounds from the vertical movement; getDisplayBounds
     * subtracts them again.
     */
    private float        leftOffset   = 0.f;
    private float        rightOffset  = 0.f;
    /**
     * Held weakly, so the slider never keeps the listener alive; a collected listener reads back
     * as null.
     */
    private WeakReference<SliderListener> listener = null;
    private boolean dragging;

    /**
     * Set on every thumb drawable so that their invalidateSelf calls reach the host view.
     */
    private final Drawable.Callback callback;

    private       SliderParams params;
    private ClipInfo  renderer;

    public interface SliderListener {
        void onSliderChanged(@NonNull SliderDrawable slider);
    }

    SliderDrawable(Context context, View view, SliderParams params)
    {
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.context = context;
        this.callback = new ViewInvalidateCallback(view);
        setParams(params);
    }

    private void applyBorderStyle(SliderParams params)
    {
        outlinePaint.setStyle(Paint.Style.STROKE);
        // The outline width comes from the inner height of params.outline.
        outlinePaint.setStrokeWidth(params.outline.innerHeight);
    }

    private void applyStrokeStyle(SliderParams params)
    {
        strokePaint.setColor(params.strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(params.strokeWidth);
    }

    private void applyTextStyle(SliderParams params)
    {
        textPaint.setColor(params.textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(params.typeface);
        textPaint.setTextSize(params.textSize);
        // setColor above also replaces the paint's alpha, so the alpha has to be applied after it;
        // for example, an alpha of 0.5 gives 127.
        textPaint.setAlpha((int) (params.alpha * 255));
    }

    /**
     * Puts the left thumb just outside the left edge and the right thumb just outside the right
     * edge, each thumbSize wide and inset vertically by strokeWidth, then rebuilds the touch
     * rectangles.
     */
    private void layoutThumbs(RectF bounds)
    {
        params.thumbs[0].setBounds(
            (int) (bounds.left - params.thumbSize.getWidth()),
            (int) (bounds.top + params.strokeWidth),
            (int) (bounds.left + (params.strokeWidth * +0.1f)),
            (int) (bounds.bottom - params.strokeWidth));
        params.thumbs[0].setCallback(callback);
        params.thumbs[0].invalidateSelf();

        params.thumbs[2].setBounds(
            (int) bounds.right,
            (int) (bounds.top + params.strokeWidth),
            (int) (bounds.right + params.thumbSize.getWidth()),
            (int) (bounds.bottom - params.strokeWidth));
        params.thumbs[2].setCallback(callback);
        params.thumbs[2].invalidateSelf();

        updateThumbRects();
    }

    /**
     * States other than 0 and 1 leave the previous active thumb in place.
     */
    private void updateActiveThumb()
    {
        if (params.state == 0) {
            activeThumb = params.thumbs[0];
        } else if (params.state == 1) {
            activeThumb = params.thumbs[2];
        }
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setColor(int color)
    {
        fillPaint.setColor(color);
        outlinePaint.setColor(color);
    }

    void setThumbsVisible(boolean visible)
    {
        params.thumbsEnabled = visible;
    }

    public void setListener(@Nullable SliderListener listener)
    {
        this.listener = listener != null ? new WeakReference<>(listener) : null;
    }

    public SliderListener getListener()
    {
        return listener != null ? listener.get() : null;
    }

    Rect getActiveBounds()
    {
        // Returns the drawable's own Rect, not a copy.
        return activeThumb != null ? activeThumb.getBounds() : null;
    }

    void setRenderer(ClipInfo renderer)
    {
        this.renderer = renderer;
    }

    /**
     * With empty thumb bounds the result is a minSize square; otherwise the thumb's width/height
     * ratio is fitted into a box that is as wide as the slider minus the left and right thumb
     * paddings (at least 1 px) and as tall as the slider.
     */
    private ImageSize computeThumbSize(@Nullable Drawable thumb)
    {
        if (thumb == null)
            return null;
        Rect bounds = thumb.getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0)
            return new ImageSize((int) params.minSize, (int) params.minSize);

        float maxWidth = bounds.width();

        // fit the drawable's aspect ratio into the slider's width minus the thumb paddings
        Rect rect = RectUtils.fitAspectRatio(
            new Rect(0, 0,
                Math.max(1, (int) (this.bounds.width() - params.thumbPaddings[0] - params.thumbPaddings[2])),
                (int) this.bounds.height()),
                maxWidth / bounds.height());

        return new ImageSize(rect.width(), rect.height());
    }

    /**
     * Grows a thumb's rectangle by 20% of its longer side on the top, the bottom and the outer
     * side only; for example, a 20x60 left thumb gains 12 px up, down and to the left.
     */
    private RectF expandRect(Rect bounds, RectF result, boolean isL)
    {
        if (result == null)
            result = new RectF();

        result.set(bounds);

        float l = Math.max(bounds.width(), bounds.height()) * 0.2f;

        result.top -= l;
        if (isL)
            result.left -= l;
        else
            result.right += l;
        result.bottom += l;

        return result;
    }

    private void updateThumbRects()
    {
        thumbRects[0] = expandRect(
            params.thumbs[0].getBounds(), thumbRects[0], true);

        thumbRects[1] = expandRect(
            params.thumbs[2].getBounds(), thumbRects[1], false);
    }

    /**
     * EmptyLineStyle sliders use an outlined body 2 dp wide instead of a filled one. Re-applying
     * the centre drawable resizes it and resets its alpha for the new params.
     */
    void setParams(SliderParams params)
    {
        this.params = params;
        this.fillPaint.setColor(params.color);

        if (this.params.renderer instanceof EmptyLineStyle) {
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(AppUtils.dpToPx(context, 2.0f));
        } else
            this.fillPaint.setStyle(Paint.Style.FILL);
        applyTextStyle(params);
        applyStrokeStyle(params);
        applyBorderStyle(params);

        setCenterDrawable(this.params.thumbs[1]);
    }

    public void setTypeface(Typeface typeface)
    {
        if (typeface == null)
            return;
        this.params.typeface = typeface;
        this.textPaint.setTypeface(this.params.typeface);
    }

    /**
     * Errors are caught and printed, so a failure leaves the previous centre drawable in params.
     * The drawable sits at the origin, and draw() places it with the renderer's transform. Only in
     * drag state (2) is its alpha taken from params.alpha; every other state draws it opaque.
     */
    public void setCenterDrawable(Drawable centerDrawable)
    {
        try {
            ImageSize imageSize = computeThumbSize(centerDrawable);
            params.thumbs[1] = centerDrawable != null
                    ? RoundedDrawable.fromDrawable(centerDrawable)
                    : null;

            if (params.thumbs[1] != null) {
                params.thumbs[1].setCallback(callback);
                params.thumbs[1].setAlpha(params.state == 2 ?
                    (int) (params.alpha * 255) : 255);
                params.thumbs[1].setBounds(0, 0, imageSize.getWidth(), imageSize.getHeight());
                params.thumbs[1].invalidateSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int getState()
    {
        return params.state;
    }

    boolean isDragSlider()
    {
        return params.state == 2;
    }

    boolean isSeekSlider()
    {
        return params.state == 0
                || params.state == 1;
    }

    boolean isSeekStart()
    {
        return params.state == 0;
    }

    boolean isSeekEnd()
    {
        return params.state == 1;
    }

    boolean isSelectedSlider()
    {
        return params.state == 3;
    }

    void setDragging(boolean dragging)
    {
        this.dragging = dragging;
    }

    boolean isDragging()
    {
        return this.dragging;
    }

    boolean containsPoint(float x, float y)
    {
        return bounds != null && bounds.contains(x, y);
    }

    /**
     * Returns null while thumbs are disabled. When both touch areas contain the point, the left
     * thumb wins. The coordinates are truncated to int before the test.
     */
    Rect getThumbBoundsAt(float x, float y)
    {
        if (!params.thumbsEnabled)
            return null;

        updateThumbRects();

        if (thumbRects[0].contains((int) x, (int) y))
            return params.thumbs[0].getBounds();

        if (thumbRects[1].contains((int) x, (int) y))
            return params.thumbs[2].getBounds();

        return null;
    }

    /**
     * Unlike getThumbBoundsAt, this ignores thumbsEnabled and returns 0, 1, or -1 on a miss.
     */
    int getThumbIndexAt(float x, float y)
    {
        updateThumbRects();

        if (thumbRects[0].contains((int) x, (int) y))
            return 0;

        if (thumbRects[1].contains((int) x, (int) y))
            return 1;

        return -1;
    }

    /**
     * A miss keeps the current state, but the drag offsets are cleared in either case.
     */
    void selectThumbAt(float x, float y)
    {
        updateThumbRects();

        if (thumbRects[0].contains((int) x, (int) y))
            params.state = 0;

        else if (thumbRects[1].contains((int) x, (int) y))
            params.state = 1;

        leftOffset = rightOffset = 0.0f;
    }

    /**
     * Changing state discards pending drag offsets and sets the label alpha for the new state.
     */
    void setState(int state)
    {
        params.state = state;
        leftOffset = rightOffset = 0.0f;
        updateTextAlpha(state);
    }

    private void updateTextAlpha(int state)
    {
        if (state == 2) {
            textPaint.setAlpha((int) (params.alpha * 255));
        } else
            textPaint.setAlpha(255);
    }

    ClipInfo getRenderer()
    {
        return renderer;
    }

    /**
     * Keeps the height and goes through setBounds so that the thumbs move with the body.
     */
    void setTop(float top)
    {
        if (this.bounds != null) {
            RectF b = new RectF(this.bounds);
            b.top = top;
            b.bottom = top + this.bounds.height();
            setBounds(b);
        }
    }

    /**
     * The given rectangle is copied into an owned one. A null argument clears the bounds without
     * laying out the thumbs, and draw then does nothing.
     */
    void setBounds(RectF bounds)
    {
        if (bounds != null) {
            if (this.bounds == null)
                this.bounds = new RectF();
            this.bounds.set(bounds);
            layoutThumbs(this.bounds);
        } else
            this.bounds = null;
    }

    /**
     * Undoes the drag offsets. With right 196 and rightOffset -4, the result has right 200.
     */
    RectF getDisplayBounds()
    {
        RectF b = new RectF(bounds);
        b.left -= leftOffset;
        b.right -= rightOffset;
        return b;
    }

    float getWidth()
    {
        return bounds != null ? bounds.width() : 0.0f;
    }

    public void offset(float dx, float dy)
    {
        if (bounds != null) {
            bounds.offset(dx, dy);
            layoutThumbs(bounds);
        }
    }

    /**
     * Each call first removes the previous offsets and then applies the new ones. In state 0 with
     * bounds 100..200, drag(10, 4) moves left to 110 and sets rightOffset to -4, giving right 196;
     * a later drag(0, 0) restores right to 200. States other than 0 and 1 change nothing except
     * re-laying out the thumbs.
     */
    public void drag(float dx, float dy)
    {
        if (bounds != null) {
            bounds.left -= leftOffset;
            bounds.right -= rightOffset;
            if (params.state == 0) {
                bounds.left += dx;
                leftOffset = 0.0f;
                rightOffset = -dy;
            }
            if (params.state == 1) {
                bounds.right += dx;
                leftOffset = -dy;
                rightOffset = 0.0f;
            }
            bounds.left += leftOffset;
            bounds.right += rightOffset;

            layoutThumbs(bounds);
        }
    }

    public void draw(Canvas canvas)
    {
        if (bounds == null)
            return;

        if (params.renderer instanceof EmptyLineStyle) {
            // This overwrites the fill colour, which stays white until setColor or setParams
            // changes it again.
            fillPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(bounds, params.cornerRadius, params.cornerRadius, fillPaint);
            return;
        }
        // slider
        canvas.drawRoundRect(bounds, params.cornerRadius, params.cornerRadius, fillPaint);

        // slider -> drawable
        if (params.thumbs[1] != null) {
            Matrix transform = params.renderer.computeTransform(bounds, params);
            canvas.save();
            canvas.clipRect(bounds);
            canvas.concat(transform);
            params.thumbs[1].draw(canvas);
            canvas.restore();
        }

        // slider -> text
        if (text != null) {
            float[] point = params.renderer.computeLabelPoint(bounds, params, textPaint);
            tmpRect.set(bounds);
            // The clip stops short of the right text padding, so a long label is cut off there.
            tmpRect.right = bounds.right - params.textPaddings[2];
            canvas.save();
            canvas.clipRect(tmpRect);
            canvas.drawText(text, point[0], point[1], textPaint);
            canvas.restore();
        }

        // The stroke and thumbs are skipped while dragging (2) and in the unset state (-1).
        if (params.state != 2
                && params.state != -1) {
            // slider -> stroke (slider)
            updateActiveThumb();

            tmpRect.set(bounds);

            // When the body is wider than the stroke, the rectangle is inset by half the stroke
            // width to keep the stroke inside the bounds. Otherwise, for example width 3 with
            // stroke 4, the whole body is filled with the stroke colour.
            if (tmpRect.width() - params.strokeWidth > 0) {
                strokePaint.setStyle(Paint.Style.STROKE);
                tmpRect.inset(params.strokeWidth / 2.0f, params.strokeWidth / 2.0f);

                canvas.drawRoundRect(tmpRect, params.cornerRadius / 1.5f, params.cornerRadius / 1.5f, strokePaint);

            } else {
                strokePaint.setStyle(Paint.Style.FILL);

                canvas.drawRoundRect(tmpRect, params.cornerRadius, params.cornerRadius, strokePaint);
            }

            // slider -> thumbs
            if (params.thumbsEnabled) {
                params.thumbs[0].draw(canvas);
                params.thumbs[2].draw(canvas);
            }
        }

        // slider -> border
        if (dragging) {
            // The outline rectangle comes from the renderer for the full canvas size; a null
            // result draws no outline.
            RectF borderRect = params.renderer.computeBounds(
                    canvas.getWidth(), canvas.getHeight(), params);

            if (borderRect != null)
                canvas.drawRoundRect(
                        borderRect,
                        params.outline.cornerRadius,
                        params.outline.cornerRadius, outlinePaint);
        }
    }

    /**
     * Does nothing when no listener is set or the listener has been collected.
     */
    void notifyListener()
    {
        SliderListener l = getListener();
        if (l != null)
            l.onSliderChanged(this);
    }
}
