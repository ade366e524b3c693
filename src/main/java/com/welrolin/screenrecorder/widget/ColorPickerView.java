/*
 * Lets the user pick a colour by touching a linear gradient strip, laid out horizontally or
 * vertically, with an optional circular indicator that follows the finger. onLayout computes the
 * padded area, places the strip within it, rebuilds the gradient shader and reallocates two
 * offscreen bitmaps. onDraw repaints those bitmaps only when their dirty flags are set and
 * stretches them into their bounds. A touch inside the strip moves the indicator, and the picked
 * colour is read back from the gradient bitmap's pixel under it and reported to the listener.
 * Instance state keeps the indicator position, the colours and the bitmaps.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;

public class ColorPickerView extends View {
    private final Rect gradientBounds = new Rect();
    private final Rect indicatorBounds = new Rect();
    private final Paint gradientPaint;
    private final Paint indicatorPaint;
    /**
     * Set whenever the gradient or the indicator has to be repainted into its bitmap; the draw
     * helpers clear them once done.
     */
    private boolean gradientDirty = true;
    private boolean indicatorDirty = true;
    private Orientation orientation;
    private OnColorPickerChangeListener listener;
    private int indicatorColor;
    private int indicatorRadius;
    /**
     * Integer.MAX_VALUE in both coordinates means the indicator has not been placed yet, and
     * onLayout then centres it.
     */
    private int indicatorX;
    private int indicatorY;
    private boolean indicatorEnabled;

    /**
     * Cached by onLayout; contentRight and contentBottom are the far edges of the padded area, not
     * sizes.
     */
    private int leftPadding;
    private int topPadding;
    private int contentRight;
    private int contentBottom;

    /** The colors that will be used to create the gradient. */
    private int[] colors = null;

    /** The pre-rendered gradient bitmap */
    private Bitmap gradientBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /** The pre-rendered indicator bitmap */
    private Bitmap indicatorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * The last colour read by updatePickedColor.
     */
    private int pickedColor;

    private LinearGradient gradient;

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);

        indicatorX = indicatorY = Integer.MAX_VALUE;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPickerView, defStyleAttr, 0);

        indicatorColor = typedArray.getColor(0, Color.WHITE);
        // A read integer of 0, which is also the default, selects horizontal and any other value
        // selects vertical; the indicator is enabled unless the attribute turns it off.
        orientation = typedArray.getInteger(2, 0) == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        indicatorEnabled = typedArray.getBoolean(1, true);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        }

        // Enforces at least 420 × 70 px in horizontal mode or 70 × 420 px in vertical mode, even
        // when an EXACTLY spec asks for less.
        setMeasuredDimension(
                Math.max(measuredWidth, (orientation == Orientation.HORIZONTAL ? 420 : 70)),
                Math.max(measuredHeight, (orientation == Orientation.HORIZONTAL ? 70 : 420))
        );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        topPadding = getPaddingTop();
        leftPadding = getPaddingLeft();
        contentBottom = getMeasuredHeight() - getPaddingBottom();
        contentRight = getMeasuredWidth() - getPaddingRight();

        // Recentres the indicator on the first layout, when both coordinates are still MAX_VALUE,
        // and also whenever X equals Y.
        if (indicatorX == indicatorY || indicatorY == Integer.MAX_VALUE) {
            indicatorX = getWidth() / 2;
            indicatorY = getHeight() / 2;
        }

        computeBounds();

        // This has to run after computeBounds, because the shader's endpoints are taken from
        // gradientBounds; the default palette is used until colours are supplied.
        if (colors == null) {
            setColors(defaultColors());
        } else {
            setColors(colors);
        }

        // The bitmaps are sized from the new bounds and radius. A zero width or height is raised
        // to one pixel, because createBitmap rejects it.
        recreateBitmaps();

        // The new indicator bitmap is blank, so it has to be marked for repainting; the earlier
        // setColors call has already marked the gradient.
        if (indicatorEnabled) {
            indicatorDirty = true;
        }
    }

    /**
     * Recycles the old bitmaps, then allocates a gradient bitmap the size of gradientBounds and a
     * square indicator bitmap of side 2 × indicatorRadius.
     */
    private void recreateBitmaps() {
        int gradientHeight = gradientBounds.height();
        int gradientWidth = gradientBounds.width();
        int indicatorSize = indicatorRadius * 2;

        // 释放旧资源
        if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
            gradientBitmap.recycle();
            gradientBitmap = null;
        }
        if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
            indicatorBitmap.recycle();
            indicatorBitmap = null;
        }

        gradientBitmap = Bitmap.createBitmap(Math.max(1, gradientWidth), Math.max(1, gradientHeight), Bitmap.Config.ARGB_8888);
        indicatorBitmap = Bitmap.createBitmap(Math.max(1, indicatorSize), Math.max(1, indicatorSize), Bitmap.Config.ARGB_8888);
    }

    /**
     * Example: a horizontal 420 × 70 px view with no padding gives a primary dimension of min(420,
     * 70) = 70. That yields indicatorRadius (70/9)·7/2 = 24 and a half-thickness of (70/9)·3/2 =
     * 10, so the strip spans x 24 to 396 and y 25 to 45.
     */
    private void computeBounds() {
        int boundsHeight = (contentBottom - topPadding);
        int boundsWidth = (contentRight - leftPadding);
        int primaryDimension = Math.min(boundsWidth, boundsHeight);

        if (orientation == Orientation.HORIZONTAL) {
            // When the area is not longer than it is thick along the strip's axis, a sixth of that
            // axis is used instead, which keeps the strip and indicator small.
            if (boundsWidth <= boundsHeight) {
                primaryDimension = boundsWidth / 6;
            }
        } else {
            if (boundsWidth >= boundsHeight) {
                primaryDimension = boundsHeight / 6;
            }
        }

        indicatorRadius = (primaryDimension / 9) * 7 / 2;
        int primaryOffset = (primaryDimension / 9) * 3 / 2;

        int left;
        int top;
        int right;
        int bottom;

        if (orientation == Orientation.HORIZONTAL) {
            left = leftPadding + indicatorRadius;
            // The thickness is centred on the full view size, ignoring padding, while the length
            // is inset by padding plus the indicator radius so the indicator fits at both ends.
            top = getHeight() / 2 - primaryOffset;
            right = contentRight - indicatorRadius;
            bottom = getHeight() / 2 + primaryOffset;
        }
        else {
            left = getWidth() / 2 - primaryOffset;
            top = topPadding + indicatorRadius;
            right = getWidth() / 2 + primaryOffset;
            bottom = contentBottom - indicatorRadius;
        }

        gradientBounds.set(left, top, right, bottom);
    }

    /**
     * The shader runs along the strip's length in view coordinates, spreading the colours evenly
     * (null positions) and clamping past the ends. Called before the first layout, it is built
     * from empty bounds, and onLayout rebuilds it from the stored colours.
     */
    public void setColors(int... colors) {
        gradient = null;
        this.colors = colors;
        if (orientation == Orientation.HORIZONTAL) {
            gradient = new LinearGradient(gradientBounds.left, gradientBounds.top, gradientBounds.right, gradientBounds.top, colors, null, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(gradientBounds.left, gradientBounds.top, gradientBounds.left, gradientBounds.bottom, colors, null, Shader.TileMode.CLAMP);
        }
        gradientDirty = true;
        invalidate();
    }

    /**
     * Ten stops: white, then the hue cycle from red round to red again, then two black stops, so
     * the last ninth of the strip is solid black.
     */
    public int[] defaultColors() {
        return new int[]{
                Color.rgb(255, 255, 255),
                Color.rgb(255, 0, 0),
                Color.rgb(255, 255, 0),
                Color.rgb(0, 255, 0),
                Color.rgb(0, 255, 255),
                Color.rgb(0, 0, 255),
                Color.rgb(255, 0, 255),
                Color.rgb(255, 0, 0),
                Color.rgb(0, 0, 0),
                Color.rgb(0, 0, 0)
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制渐变
        if (gradientDirty) {
            drawGradient();
        }
        // The bitmap was sized to gradientBounds at layout time and is drawn into them whole,
        // since a null source rect means the entire bitmap.
        canvas.drawBitmap(gradientBitmap, null, gradientBounds, gradientPaint);
        // 绘制选择识别点
        if (indicatorEnabled) {
            if (indicatorDirty) {
                drawIndicator();
            }
            // The destination rectangle is recomputed on every draw from the current position, so
            // the indicator follows touches without repainting its bitmap.
            indicatorBounds.set(indicatorX - indicatorRadius, indicatorY - indicatorRadius,
                    indicatorX + indicatorRadius, indicatorY + indicatorRadius);
            canvas.drawBitmap(indicatorBitmap, null, indicatorBounds, gradientPaint);
        }
    }

    private void drawIndicator() {
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setShadowLayer(3, 0, 0, Color.GRAY);
        Canvas indicatorCanvas = new Canvas(indicatorBitmap);
        // The circle is drawn 3 px inside the bitmap edge, which leaves room for the 3 px gray
        // shadow.
        indicatorCanvas.drawCircle(indicatorRadius, indicatorRadius, indicatorRadius - 3, indicatorPaint);
        indicatorDirty = false;
    }

    private void drawGradient() {
        Canvas canvas = new Canvas(gradientBitmap);
        RectF rect = new RectF(0, 0, gradientBitmap.getWidth(), gradientBitmap.getHeight());
        int radius;
        if (orientation == Orientation.HORIZONTAL) {
            radius = gradientBitmap.getHeight() / 2;
        } else {
            radius = gradientBitmap.getWidth() / 2;
        }
        // A solid black rounded rectangle goes down first and the gradient is drawn over it, so
        // translucent colours blend over black; a radius of half the thickness gives rounded ends.
        gradientPaint.setColor(0xFF000000);
        canvas.drawRoundRect(rect, radius, radius, gradientPaint);
        gradientPaint.setShader(gradient);
        canvas.drawRoundRect(rect, radius, radius, gradientPaint);
        gradientPaint.setShader(null);
        gradientDirty = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean inside = isInsideGradient(x, y);
        // Touches outside the strip's length range are consumed but change nothing, so the
        // indicator stays where it was; the thickness axis is not checked.
        if (!inside) {
            return true;
        }
        if (orientation == Orientation.HORIZONTAL) {
            indicatorX = x;
            indicatorY = getHeight() / 2;
        } else {
            indicatorX = getWidth() / 2;
            indicatorY = y;
        }
        // 取值
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onTouchStart(this);
                updatePickedColor();
                listener.onColorChanged(this, pickedColor);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onTouchEnd(this);
                updatePickedColor();
                listener.onColorChanged(this, pickedColor);
            }
        } else {
            if (listener != null) {
                updatePickedColor();
                listener.onColorChanged(this, pickedColor);
            }
        }
        invalidate();
        return true;
    }

    public int getColor() {
        // Reads the pixel afresh instead of returning the cached field, so the result reflects the
        // current indicator position even when no listener has been set.
        return updatePickedColor();
    }

    private boolean isInsideGradient(int x, int y) {
        if (orientation == Orientation.HORIZONTAL) {
            // Strict comparisons, so a touch exactly on either inset edge counts as outside.
            if (x > leftPadding + indicatorRadius && x < contentRight - indicatorRadius) {
                return true;
            }
        } else {
            if (y > topPadding + indicatorRadius && y < contentBottom - indicatorRadius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the indicator position to bitmap coordinates, taking the middle of the strip's
     * thickness. In the 420 × 70 example, indicatorX 210 gives x = 210 − 24 = 186 and y = (45 −
     * 25) / 2 = 10; positions before the strip map to pixel 1 and positions past it to the last
     * pixel.
     */
    private int updatePickedColor() {
        int x;
        int y;
        if (orientation == Orientation.HORIZONTAL) {
            x = indicatorX < gradientBounds.left
                    ? 1
                    : (indicatorX > gradientBounds.right ? gradientBitmap.getWidth() - 1 : indicatorX - gradientBounds.left);
            y = (gradientBounds.bottom - gradientBounds.top) / 2;
        } else {
            x = (gradientBounds.right - gradientBounds.left) / 2;
            y = indicatorY < gradientBounds.top
                    ? 1
                    : (indicatorY > gradientBounds.bottom ? gradientBitmap.getHeight() - 1 : indicatorY - gradientBounds.top);
        }
        pickedColor = gradientBitmap.getPixel(x, y);
        pickedColor = toArgb(pickedColor);
        return pickedColor;
    }

    private int toArgb(int c) {
        return Color.argb(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    public interface OnColorPickerChangeListener {

        /**
         * onTouchStart and onTouchEnd come just before the onColorChanged call for the DOWN and UP
         * events.
         */
        void onTouchStart(ColorPickerView colorPickerView);
        void onColorChanged(ColorPickerView colorPickerView, int color);
        void onTouchEnd(ColorPickerView colorPickerView);
    }

    /**
     * Saves the indicator position, the colors and the bitmaps.
     */
    private static class SavedState extends BaseSavedState {
        int indicatorX;
        int indicatorY;
        int[] colors;
        Bitmap gradientBitmap;
        Bitmap indicatorBitmap = null;

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        /**
         * Fields are read in the same order writeToParcel writes them (X, Y, gradient bitmap,
         * colours, indicator bitmap); changing one order without the other corrupts the restore.
         */
        SavedState(Parcel source) {
            super(source);
            indicatorX = source.readInt();
            indicatorY = source.readInt();
            gradientBitmap = source.readParcelable(Bitmap.class.getClassLoader());
            colors = source.createIntArray();
            indicatorBitmap = source.readParcelable(Bitmap.class.getClassLoader());
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(indicatorX);
            dest.writeInt(indicatorY);
            dest.writeParcelable(gradientBitmap, flags);
            dest.writeIntArray(colors);
            dest.writeParcelable(indicatorBitmap, flags);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.indicatorX = indicatorX;
        savedState.indicatorY = indicatorY;
        savedState.colors = colors;
        savedState.gradientBitmap = gradientBitmap;
        // With the indicator disabled, its bitmap is left null in the saved state.
        if (indicatorEnabled) {
            savedState.indicatorBitmap = indicatorBitmap;
        }
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Both bitmaps are marked dirty, so the next draw repaints them. Whenever onLayout next
        // runs, it also replaces them and rebuilds the shader from the restored colours.
        indicatorX = savedState.indicatorX;
        indicatorY = savedState.indicatorY;
        colors = savedState.colors;
        gradientBitmap = savedState.gradientBitmap;
        if (indicatorEnabled) {
            indicatorBitmap = savedState.indicatorBitmap;
            indicatorDirty = true;
        }
        gradientDirty = true;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        this.indicatorDirty = true;
        invalidate();
    }

    /**
     * Bounds and shader for the new orientation are recomputed only in the layout pass, which the
     * requestLayout call triggers.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        indicatorDirty = true;
        gradientDirty = true;
        requestLayout();
    }
}
