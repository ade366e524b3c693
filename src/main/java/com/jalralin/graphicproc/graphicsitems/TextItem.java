/*
 * Text overlay item: builds a StaticLayout from the text, paint, font, size and alignment, grows
 * it by padding into a box held in localPoints, places it with matrix and draws it. Defaults are
 * read from GraphicsConfigFacade in the constructor and in init, and setTextColor, setAlignment
 * and setFontName write changes back there. draw combines matrix with the transformHelper's
 * animation matrix and paints a selection frame, then a label layer, then a text layer, each layer
 * in its own alpha layer. drawToBitmap and createBitmap reuse the two layer methods with a scaled
 * or supplied matrix and do not advance the timeline. After text, font, size or alignment change,
 * textLayout must be rebuilt (updatePaint or updateLayout) before updateBounds, because the box is
 * derived from the layout size.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.baseutils.utils.ReportUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.jalralin.baseutils.utils.VersionUtils;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.R;
import com.jalralin.graphicproc.exception.ItemIllegalStateException;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import unnamed.Effect;
import unnamed.TextBorder;
import unnamed.TextColorPainter;
import unnamed.TextLabel;
import unnamed.TextMeasure;
import unnamed.TextStyle;

/**
 * Text overlay item whose layout box is the text's StaticLayout grown by padding; localPoints holds
 * that box in local space as four corners plus the center (indices 8 and 9).
 */
public class TextItem extends BorderItem {
    /**
     * Maps label coordinates to the canvas: it first undoes the relative scale about the box
     * center, then applies the draw matrix.
     */
    private final Matrix textMatrix = new Matrix();
    private final Matrix scaleMatrix = new Matrix();
    /**
     * Scratch copy of the 10-value localPoints layout, scaled for the label layer and included in
     * illegal-state logs.
     */
    private final float[] tempPoint = new float[10];
    /**
     * Gson reads and writes the annotated fields under their TI_ names, so changing those strings
     * changes the stored format.
     */
    @SerializedName("TI_2")
    private int textColor = Color.WHITE;
    /**
     * In sp; converted to pixels with spToPx wherever the paint or the border renderer is sized.
     */
    @SerializedName("TI_3")
    private int textSize = 24;
    @SerializedName("TI_4")
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    @SerializedName("TI_5")
    private PorterDuff.Mode blendMode = PorterDuff.Mode.SRC_IN;
    @SerializedName("TI_6")
    private String fontName = "Roboto-Medium.ttf";
    @SerializedName("TI_7")
    private boolean editing = false;
    @SerializedName("TI_8")
    private boolean backgroundEnabled;
    @SerializedName("TI_9")
    private TextStyle textStyle;
    @SerializedName("TI_1")
    private String text;
    private final int boundColor;
    private final int selectedColor;
    private final int inputBackgroundColor;
    private final TextPaint textPaint;
    private final Paint boundPaint;
    private final Paint shapePaint;
    private final TextLabel backgroundDrawer;
    private final TextColorPainter textDrawer;
    private final TextBorder textRenderer;
    /**
     * Gson skips transient fields, so the layout and the typeface must be rebuilt from text and
     * fontName, as restoreState does.
     */
    private transient StaticLayout textLayout;
    private transient Typeface typeface;
    private transient Paint bitmapPaint;
    /**
     * Reused by every draw call to hold matrix combined with the animation matrix.
     */
    private Matrix tempMatrix;

    public TextItem(Context context) {
        super(context);
        this.fontName = GraphicsConfigFacade.getTextFont(context);
        this.textColor = GraphicsConfigFacade.getTextColor(context);
        this.alignment = GraphicsConfigFacade.getTextAlignment(context);
        this.textStyle = GraphicsConfigFacade.getTextProperty(this.context);
        this.boundColor = this.context.getResources().getColor(R.color.text_bound_color);
        this.selectedColor = this.context.getResources().getColor(R.color.text_selected_color);
        this.inputBackgroundColor = this.context.getResources().getColor(R.color.text_input_background_color);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        this.boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.boundPaint.setColor(this.boundColor);
        this.boundPaint.setStyle(Paint.Style.STROKE);
        this.boundPaint.setStrokeWidth(DimensionUtils.dpToPx(this.context, 2));

        this.shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // textStyle, textPaint and padding must already be set here, since both drawers are built
        // from them.
        this.backgroundDrawer = createBackgroundDrawer();
        this.textDrawer = createTextDrawer();
        this.textRenderer = new TextBorder(this.context, this.textStyle);

        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // DST_OUT makes drawing the transform helper's bitmap erase the layer wherever that bitmap
        // is opaque, instead of painting over it.
        this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.bitmapPaint.setFilterBitmap(true);

        this.tempMatrix = new Matrix();

        this.borderModel = GraphicsConfigFacade.getTextAnimationProperty(context);
    }

    private TextLabel createBackgroundDrawer() {
        return new TextLabel(this.textStyle, this.localPoints);
    }

    @NonNull
    private TextColorPainter createTextDrawer() {
        return new TextColorPainter(this.textStyle, this.textPaint, this.localPoints, padding);
    }

    public int getLineCount() {
        return this.textLayout != null ? this.textLayout.getLineCount() : 0;
    }

    /** The shorter screen side, which the text size follows. */
    public int getSquareSize() {
        return ScreenUtils.getMinScreenSize(this.context);
    }

    public int getMinHeight() {
        return DimensionUtils.dpToPx(this.context, 23);
    }

    public boolean init() {
        this.textColor = GraphicsConfigFacade.getTextColor(this.context);
        // Size scales with the shorter screen side in dp, at 30 sp per 320 of it; a 360 dp side
        // gives 360 * 30 / 320 = 33 sp, using integer division, which updatePaint converts.
        this.textSize = Math.round(ScreenUtils.getMinScreenSize(this.context) / ScreenUtils.getDisplayMetrics(this.context).density) * 30 / 320;
        this.alignment = GraphicsConfigFacade.getTextAlignment(this.context);
        this.fontName = GraphicsConfigFacade.getTextFont(this.context);
        // The typeface is loaded before updatePaint because updatePaint applies it to the paint.
        this.typeface = FontCache.getTypeface(this.context, this.fontName);
        updatePaint();
        updateTextLayout();
        // Centers the laid-out text in the layout area, then shrinks it to 80% about that area's
        // center. A layoutWidth of 1000 and a layout width of 200 give a 400 shift before scaling.
        this.matrix.reset();
        this.matrix.postTranslate((this.layoutWidth - this.textLayout.getWidth()) / 2.0f,
            (this.layoutHeight - this.textLayout.getHeight()) / 2.0f);
        this.matrix.postScale(0.8f, 0.8f, this.layoutWidth / 2.0f, this.layoutHeight / 2.0f);
        updateBounds();
        // checkSize only logs, so init carries on and always returns false.
        checkSize();
        Logger.log("TextItem", "init mMatrix = " + Arrays.toString(MatrixUtils.getValues(this.matrix)));
        return false;
    }

    public void updatePaint() {
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTypeface(this.typeface);
        this.textPaint.setTextSize(DimensionUtils.spToPx(this.context, this.textSize));
        // Rebuilt here because the StaticLayout measures its lines with the paint when it is
        // created.
        this.textLayout = createStaticLayout(this.textPaint);
    }

    /**
     * Keeps the border renderer in step with the paint: same typeface, pixel size, style and text.
     */
    public void updateTextLayout() {
        this.textRenderer.setTypeface(this.typeface);
        this.textRenderer.setTextSize(DimensionUtils.spToPx(this.context, this.textSize));
        this.textRenderer.setStyle(this.textStyle);
        this.textRenderer.setText(this.text, this.alignment);
    }

    /**
     * The horizontal inset is padding plus border width, and the vertical inset is 10 dp less.
     * With padding 30, borderWidth 4 and 10 dp = 30 px, the insets are 34 and 4.
     */
    private int getPaddingX() {
        return this.padding + this.borderWidth;
    }

    private int getPaddingY() {
        return this.padding - DimensionUtils.dpToPx(this.context, 10) + this.borderWidth;
    }

    /**
     * Recomputes the box from the current layout. When a previous size existed, the pre-translate
     * shifts by half the size change so the box grows or shrinks about its old center instead of
     * its top-left corner. After restoreState zeroes localPoints, the old size is 0 and no shift is
     * applied.
     */
    private void updateBounds() {
        float oldWidth = this.localPoints[2] - this.localPoints[0];
        float oldHeight = this.localPoints[5] - this.localPoints[1];

        // Example: a 200×100 layout with insets 34 and 4 gives a 268×108 box from (−34, −4) to
        // (234, 104), with center (100, 50). Coming from a 300-wide box, the pre-translate shifts
        // x by (300 − 268) / 2 = 16.
        float width = this.textLayout.getWidth() + 2 * getPaddingX();
        float height = this.textLayout.getHeight() + 2 * getPaddingY();

        // Corners run top-left, top-right, bottom-right, bottom-left. The box starts at minus the
        // insets because the StaticLayout draws from the local origin.
        this.localPoints[0] = -getPaddingX();
        this.localPoints[1] = -getPaddingY();
        this.localPoints[2] = this.localPoints[0] + width;
        this.localPoints[3] = -getPaddingY();
        this.localPoints[4] = this.localPoints[0] + width;
        this.localPoints[5] = this.localPoints[1] + height;
        this.localPoints[6] = -getPaddingX();
        this.localPoints[7] = this.localPoints[1] + height;
        this.localPoints[8] = this.localPoints[0] + width / 2.0f;
        this.localPoints[9] = this.localPoints[1] + height / 2.0f;
        if (oldWidth != 0.0f && oldHeight != 0.0f) {
            this.matrix.preTranslate((oldWidth - width) / 2.0f, (oldHeight - height) / 2.0f);
        }
        // mappedPoints must follow every change to localPoints or matrix, because hit testing and
        // borders read the mapped copy.
        this.matrix.mapPoints(this.mappedPoints, this.localPoints);

        // Runs here so the reference sizes already match the new height when super.updateBorder
        // runs.
        updateScale();

        updateBorder();
    }

    /**
     * Hands the rectangle to transformHelper and picks the timeline time. For a looping border
     * model whose maxTime is not past the end, the time wraps from startTime modulo loopDuration
     * plus loopInterval: start 0, duration 800, interval 200 and maxTime 2300 give 300. Otherwise
     * maxTime is passed unchanged.
     */
    private void updateRect(RectF rectF) {
        this.transformHelper.setBounds(rectF);
        long currentTime = maxTime;
        if (borderModel.loopType != 0) {
            if (maxTime <= getEndTime()) {
                currentTime = (maxTime - startTime) % (borderModel.loopDuration + borderModel.loopInterval);
            }
        }
        this.transformHelper.applyTimeline(startTime, getEndTime(), currentTime);
    }

    @Override
    public void updateBorder() {
        // The base update runs first, then the reference sizes are derived again.
        super.updateBorder();
        updateScale();
    }

    private void updateScale() {
        // Both axes use 0.7 of getLocalHeight(), so the width plays no part; a height of 108 gives
        // 75.6 for each.
        this.borderModel.referenceSizeX = 0.7f * this.getLocalHeight();
        this.borderModel.referenceSizeY = 0.7f * this.getLocalHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clears any draw filter left on the canvas; drawToBitmap sets drawFilter instead.
        canvas.setDrawFilter(null);
        canvas.save();
        tempMatrix.set(this.matrix);
        // preConcat applies the animation matrix in local space, before the item matrix.
        tempMatrix.preConcat(transformHelper.getMatrix());
        // Drawn back to front: the selection frame with the plain matrix, then the label and text
        // layers with the animated one.
        drawBackground(canvas);
        drawTextLayer(canvas, tempMatrix, true);
        drawTextContent(canvas, tempMatrix, true);
        canvas.restore();
    }

    /**
     * Draws nothing unless the item is selected. Radius and stroke width are divided by scale
     * before drawing under matrix, so a scale of 2 halves them in local units.
     */
    private void drawBackground(Canvas canvas) {
        canvas.save();
        canvas.concat(this.matrix);
        if (this.selected) {
            float radius = (float) (roundCornerWidth / this.scale);
            if (isBackgroundEnabled()) {
                this.shapePaint.setStyle(Paint.Style.FILL);
                this.shapePaint.setColor(this.inputBackgroundColor);
                // draw the shape
                this.scratchRect.set(this.localPoints[0], this.localPoints[1], this.localPoints[4], this.localPoints[5]);
                canvas.drawRoundRect(this.scratchRect, radius, radius, this.shapePaint);
            }
            if (isBoundsVisible()) {
                // fill the inner rect with the selected color
                this.shapePaint.setStyle(Paint.Style.FILL);
                this.shapePaint.setColor(this.selectedColor);
                this.scratchRect.set(this.localPoints[0] + padding, this.localPoints[1] + padding, this.localPoints[4] - padding,
                    this.localPoints[5] - padding);
                canvas.drawRect(this.scratchRect, this.shapePaint);
            }
            // The outline is drawn whenever the item is selected, on top of any fills.
            this.shapePaint.setColor(this.boundColor);
            this.shapePaint.setStyle(Paint.Style.STROKE);
            this.shapePaint.setStrokeWidth((float) (this.borderWidth / this.scale));
            this.scratchRect.set(this.localPoints[0], this.localPoints[1], this.localPoints[4], this.localPoints[5]);
            canvas.drawRoundRect(this.scratchRect, radius, radius, this.shapePaint);
        }
        canvas.restore();
    }

    /**
     * Only logs. The exception is built for its message and is not thrown.
     */
    private void checkSize() {
        if (this.layoutWidth <= 0 || this.layoutHeight <= 0) {
            Logger.log("TextItem", new ItemIllegalStateException("Width is not legal, width=" + this.layoutWidth + ", height=" + this.layoutHeight
                + ", originalPosition=" + Arrays.toString(this.localPoints) + ", currentPosition=" + Arrays.toString(this.mappedPoints)).getMessage());
        }
    }

    /**
     * NaN is tested before infinity; either case is logged and nothing is thrown.
     */
    private void checkFloat(float v) {
        if (Float.isNaN(v)) {
            logIllegalState("Nan");
        } else if (Float.isInfinite(v)) {
            logIllegalState("Infinity");
        }
    }

    private void logIllegalState(String msg) {
        Logger.log("TextItem", new ItemIllegalStateException(msg + ", Illegal state, width=" + this.layoutWidth + ", height=" + this.layoutHeight
            + ", position=" + Arrays.toString(this.tempPoint)).getMessage());
    }

    /**
     * Draws the label shape behind the text in its own layer. Through textMatrix, shapes placed at
     * tempPoint land where localPoints land under the draw matrix, while lengths used by the
     * drawer are divided by the relative scale.
     */
    private void drawTextLayer(Canvas canvas, Matrix matrix, boolean isPreview) {
        float relativeScaleX = getRelativeScaleX();
        updateMatrices(matrix, relativeScaleX);

        // In preview the animation bounds follow the scaled label box; drawTextContent then sets
        // them to the local box.
        if (isPreview) {
            this.scratchRect.set(tempPoint[0], tempPoint[1], tempPoint[4], tempPoint[5]);
            updateRect(scratchRect);
        }

        // The layer alpha is the style alpha times the animation alpha, truncated to int.
        int layerCount = saveLayer(canvas, (int) (textStyle.getAlpha() * transformHelper.getAlpha()));
        canvas.concat(this.textMatrix);

        this.backgroundDrawer.setMode(getLineCount());
        this.backgroundDrawer.setScale(relativeScaleX);
        this.backgroundDrawer.setData(textStyle, tempPoint);
        this.backgroundDrawer.draw(canvas);

        // With bitmapPaint's DST_OUT, this bitmap cuts out parts of the label inside this layer
        // only, leaving earlier drawing on the canvas untouched.
        if (transformHelper.getBitmap() != null) {
            canvas.drawBitmap(transformHelper.getBitmap(), null, transformHelper.getBounds(), bitmapPaint);
        }

        // Restoring to the saved count composites the layer and undoes the concat.
        canvas.restoreToCount(layerCount);
    }

    // tempPoint receives localPoints scaled by relativeScaleX about their center
    private void updateMatrices(Matrix matrix, float relativeScaleX) {
        // Order matters: the 1/relativeScaleX scale about the center comes first, then the draw
        // matrix.
        this.textMatrix.reset();
        this.textMatrix.postScale(1.0f / relativeScaleX, 1.0f / relativeScaleX, localPoints[8], localPoints[9]);
        this.textMatrix.postConcat(matrix);

        this.scaleMatrix.reset();
        this.scaleMatrix.postScale(relativeScaleX, relativeScaleX, localPoints[8], localPoints[9]);
        this.scaleMatrix.mapPoints(tempPoint, localPoints);

        // Checked after use, so a NaN or infinite scale is logged but still used for drawing.
        checkFloat(relativeScaleX);
    }

    /**
     * The layer covers the whole canvas. VersionUtils.checkVersion() picks the overload without
     * save flags; the other branch passes ALL_SAVE_FLAG.
     */
    private int saveLayer(Canvas canvas, int alpha) {
        this.scratchRect.set(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
        if (VersionUtils.checkVersion()) {
            return canvas.saveLayerAlpha(this.scratchRect, alpha);
        } else {
            return canvas.saveLayerAlpha(this.scratchRect, alpha, Canvas.ALL_SAVE_FLAG);
        }
    }

    /**
     * Draws the text itself in a second layer under the plain draw matrix, in localPoints
     * coordinates.
     */
    private void drawTextContent(Canvas canvas, Matrix matrix, boolean isPreview) {
        int layerCount = saveLayer(canvas, (int) (textStyle.getAlpha() * transformHelper.getAlpha()));
        canvas.concat(matrix);

        if (isPreview) {
            this.scratchRect.set(localPoints[0], localPoints[1], localPoints[4], localPoints[5]);
            updateRect(scratchRect);
        }

        // draw text cursor
        if (TextUtils.equals(this.text, getEmptyText(this.context))) {
            canvas.drawLine(this.localPoints[0] + padding, this.localPoints[1] + padding,
                this.localPoints[0] + padding, this.localPoints[5] - padding, this.boundPaint);
        }
        // Paint order is the border renderer, then the color painter, then the StaticLayout on
        // top, then the erase bitmap.
        this.textRenderer.setStyle(textStyle);
        this.textDrawer.update(textStyle, localPoints);
        this.textRenderer.draw(canvas);

        this.textDrawer.draw(canvas);
        // The layout draws from the local origin, inside the padded box.
        this.textLayout.draw(canvas);
        if (transformHelper.getBitmap() != null) {
            canvas.drawBitmap(transformHelper.getBitmap(), null, transformHelper.getBounds(), bitmapPaint);
        }

        canvas.restoreToCount(layerCount);
    }

    /**
     * Renders both layers with no selection frame and no timeline update. The matrix is scaled
     * about the origin by bitmap width over layoutWidth, so 2160 over 1080 gives 2 and the
     * view-space placement fills the bitmap.
     */
    @Override
    public void drawToBitmap(@NonNull Bitmap bitmap) {
        ReportUtils.appendLog("TextItem/Save");
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);

        Matrix matrix = new Matrix(this.matrix);
        float s = (float) bitmap.getWidth() / this.layoutWidth;
        matrix.postScale(s, s, 0, 0);

        canvas.setDrawFilter(drawFilter);
        drawTextLayer(canvas, matrix, false);
        drawTextContent(canvas, matrix, false);
    }

    public TextStyle getTextStyle() {
        return this.textStyle;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Updates the text and the style's copy only. updateLayout or updatePaint must run before the
     * new text is measured or drawn.
     */
    public void setText(String text) {
        this.text = text;
        this.textStyle.setText(text);
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextColor(int color) {
        // Acts only on a change; the new color is also written back through GraphicsConfigFacade,
        // which the constructor and init read.
        if (this.textColor != color) {
            this.textColor = color;
            this.textPaint.setColor(this.textColor);
            updateLayout();
            GraphicsConfigFacade.setTextColor(this.context, this.textColor);
        }
    }

    public Layout.Alignment getAlignment() {
        return this.alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        // Acts only on a change, then relays out, which also passes the alignment to the border
        // renderer, and writes the value back to the config.
        if (this.alignment != alignment) {
            this.alignment = alignment;
            updateLayout();
            GraphicsConfigFacade.setTextAlignment(this.context, alignment);
        }
    }

    public PorterDuff.Mode getBlendMode() {
        return this.blendMode;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    /**
     * Loads the typeface but neither applies it to the paint or renderer nor writes it to the
     * config; updatePaint and updateTextLayout apply it. setFontName, by contrast, writes the name
     * to the config but loads no typeface.
     */
    public void setFont(String fontName) {
        this.fontName = fontName;
        this.textStyle.setFont(fontName);
        this.typeface = FontCache.getTypeface(this.context, fontName);
    }

    public void setTypeface(Typeface typeface) {
        // Applies the typeface directly and relays out; fontName is left as it was.
        if (this.typeface != typeface) {
            this.typeface = typeface;
            this.textPaint.setTypeface(this.typeface);
            this.textRenderer.setTypeface(typeface);
            updateLayout();
        }
    }

    /**
     * Reuses textPaint as it stands, so field values not yet pushed to the paint need updatePaint
     * instead.
     */
    public void updateLayout() {
        this.textLayout = createStaticLayout(this.textPaint);
        this.textRenderer.setText(this.text, this.alignment);
        updateBounds();
    }

    private StaticLayout createStaticLayout(TextPaint paint) {
        return new StaticLayout(this.text, paint, getLayoutWidth(paint), this.alignment, 1.0f, 0.0f, true);
    }

    /**
     * The layout width is the widest line plus the style's padding, rounded, so 187.4 plus 12
     * gives 199.
     */
    private int getLayoutWidth(TextPaint textPaint) {
        return Math.round(TextMeasure.measureMaxLineWidth(textPaint, this.text) + this.textStyle.getPadding());
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        this.textStyle.setFont(fontName);
        GraphicsConfigFacade.setTextFont(this.context, fontName);
    }

    private boolean hasDistinctColors(int[] colors) {
        // True only for at least two colors whose first two differ.
        return colors != null && colors.length >= 2 && colors[0] != colors[1];
    }

    @Override
    public void saveState() {
        super.saveState();
        this.stateBundle.putBoolean("SaveTextState", true);
        // A single text color is saved only when the style's first two colors match. For a
        // two-tone style the key is absent, and restoreState falls back to white.
        if (!hasDistinctColors(this.textStyle.getColors())) {
            this.stateBundle.putInt("KEY_TEXT_COLOR", this.textStyle.getColors()[0]);
        }
        this.stateBundle.putString("KEY_TEXT_ALIGNMENT", this.alignment.toString());
        this.stateBundle.putString("KEY_TEXT_FONT", this.fontName);
        this.stateBundle.putString("TextItemText", this.text);
        this.stateBundle.putString("TextItemPos", Arrays.toString(this.localPoints));
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Nothing is restored unless this class's marker key was saved.
        if (this.stateBundle.size() <= 0 || !this.stateBundle.getBoolean("SaveTextState", false)) {
            return;
        }
        this.textColor = this.stateBundle.getInt("KEY_TEXT_COLOR", Color.WHITE);
        // The alignment is stored by its enum name, which valueOf reads back.
        this.alignment = Layout.Alignment.valueOf(this.stateBundle.getString("KEY_TEXT_ALIGNMENT"));
        setFontName(this.stateBundle.getString("KEY_TEXT_FONT"));
        this.typeface = FontCache.getTypeface(this.context, this.fontName);
        setText(this.stateBundle.getString("TextItemText"));
        // Both point arrays are cleared before the rebuild; updateBounds refills mappedPoints from
        // the new box.
        Arrays.fill(this.localPoints, 0f);
        Arrays.fill(this.mappedPoints, 0f);
        updatePaint();
        updateTextLayout();
        updateBounds();
    }

    public boolean isBoundsVisible() {
        return false;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public void setBackgroundEnabled(boolean enabled) {
        this.backgroundEnabled = enabled;
    }

    @Override
    protected RectF getContentRect() {
        // The box from its top-left and bottom-right corners, in local space.
        return new RectF(localPoints[0], localPoints[1], localPoints[4], localPoints[5]);
    }

    @Override
    boolean clipToContainer(Matrix matrix, float x, float y, RectF dstRect) {
        // Maps the box through matrix to its axis-aligned bounds and translates the caller's
        // matrix so those bounds start at the origin. Bounds at (50, 80) sized 200×100 give
        // dstRect (50, 80, 250, 180).
        RectF rect = getContentRect();
        RectF bounds = new RectF();
        matrix.mapRect(bounds, rect);
        float dstX = bounds.left;
        float dstY = bounds.top;
        float dstWidth = bounds.width();
        float dstHeight = bounds.height();
        Logger.log(getLogTag(), "dstSize1=" + dstWidth + "," + dstHeight);

        // The shift comes before the size check, so the caller's matrix changes in both outcomes;
        // an empty box fills dstRect with −10000 and returns false.
        matrix.postTranslate(-dstX, -dstY);

        Logger.log(getLogTag(), "dstSize=" + dstWidth + "," + dstHeight);
        if (dstWidth <= 0.0f || dstHeight <= 0.0f) {
            dstRect.left = -10000.0f;
            dstRect.top = -10000.0f;
            dstRect.right = -10000.0f;
            dstRect.bottom = -10000.0f;
            return false;
        }

        dstRect.left = dstX;
        dstRect.top = dstY;
        dstRect.right = (dstX + dstWidth);
        dstRect.bottom = (dstY + dstHeight);
        return true;
    }

    @Override
    public Bitmap createBitmap(Matrix textMatrix, int dstWidth, int dstHeight) {
        // Draws both layers with the supplied matrix into a new ARGB_8888 bitmap.
        // setCurrentEffect(null) is called first when borderModel is non-null. Any Throwable, such
        // as an out-of-memory error on allocation, is logged, and the result is then null or
        // partly drawn.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(drawFilter);
            if (borderModel != null) {
                transformHelper.setCurrentEffect((Effect) null);
            }
            drawTextLayer(canvas, textMatrix, false);
            drawTextContent(canvas, textMatrix, false);
        } catch (Throwable throwable) {
            Logger.log(getLogTag(), StackTraceUtils.getStackTraceString(throwable));
        }
        return bitmap;
    }

    public static String getEmptyText(Context context) {
        // The placeholder for empty input is a single space whatever the context; drawTextContent
        // compares the text against it to show the cursor.
        return " ";
    }
}
