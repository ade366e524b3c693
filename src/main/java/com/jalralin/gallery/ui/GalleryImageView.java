/*
 * Draws a gallery thumbnail with two optional overlays. One is a caption over a shadow strip along
 * the bottom; the other, when selected, is a colour wash over the whole view with a check icon at
 * the top left. The paints and both bitmaps are static and shared by every instance, and each
 * constructor's init call resets the shared paints to the same values. The bitmaps are decoded
 * lazily from the application context the first time onDraw needs them, and again whenever
 * ImageUtils reports the cached one invalid.
 */
package com.jalralin.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.R;
import com.jalralin.utils.MediaUtils;

public class GalleryImageView extends AppCompatImageView {

    /**
     * Shared scratch rect for the icon bounds, filled fresh on each selected draw.
     */
    private static final Rect tmpRect = new Rect();

    protected static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected static Bitmap selectedIconBitmap;

    protected static Bitmap textBackgroundBitmap;
    protected static TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int textBgHeight;
    private int textPadding;
    /**
     * Created in each constructor before init, so onDraw can reuse it instead of allocating.
     */
    private Rect textBgRect;

    private int selectedColor;
    protected String text;
    protected int handleLeft;
    protected int handleTop;
    protected boolean hasSelected = false;

    public GalleryImageView(Context context) {
        super(context);
        textBgRect = new Rect();
        init(context);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textBgRect = new Rect();
        init(context);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    protected void init(Context context) {
        // All sizes are dp converted to pixels for this context: 6 dp for padding and the icon
        // offsets, a 24 dp caption strip, a 4 dp stroke and 12 dp text.
        textPadding = MediaUtils.dpToPx(context, 6);
        textBgHeight = MediaUtils.dpToPx(context, 24);

        handleLeft = MediaUtils.dpToPx(context, 6);
        handleTop = MediaUtils.dpToPx(context, 6);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#09e6b3"));
        strokePaint.setStrokeWidth(MediaUtils.dpToPx(getContext(), 4));

        selectedColor = ContextCompat.getColor(context, R.color.app_wall_foreground_color);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(MediaUtils.dpToPx(context, 12));
        textPaint.setTypeface(FontCache.getTypeface(context, "Roboto-Medium.ttf"));
    }

    protected static Bitmap getTextBackgroundBitmap() {
        // Decodes only when the cached bitmap is missing or invalid, and assigns the static field
        // so onDraw can read it directly.
        if (!ImageUtils.isBitmapValid(textBackgroundBitmap)) {
            textBackgroundBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                    R.drawable.shadow_thumbnailtime);
        }
        return textBackgroundBitmap;
    }

    protected static Bitmap getHandleSelectedBitmap() {
        if (!ImageUtils.isBitmapValid(selectedIconBitmap)) {
            selectedIconBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                    R.drawable.icon_gallerycheck);
        }
        return selectedIconBitmap;
    }

    public void setText(String text) {
        this.text = text;
        if (this.text != null) {
            invalidate();
        }
    }

    public void setHasSelected(boolean hasSelected) {
        this.hasSelected = hasSelected;
        invalidate();
    }

    /**
     * Returns the pixel height of the text's bounds, or 0 for null; a new Rect is made on each
     * call.
     */
    protected float measureTextHeight(TextPaint textPaint, String text) {
        if (text != null) {
            Rect r = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), r);
            return r.height();
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            // Called for its side effect: it fills textBackgroundBitmap before that bitmap is
            // drawn below.
            getTextBackgroundBitmap();
            float textX = textPadding;
            // The baseline sits one text height above the bottom: in a 300 px view with text
            // bounds 20 px tall, the text is drawn at y = 280, inside the strip that covers the
            // bottom textBgHeight pixels.
            float textY = getHeight() - measureTextHeight(textPaint, text);
            textBgRect.set(0, getHeight() - textBgHeight, getWidth(), getHeight());
            canvas.drawBitmap(textBackgroundBitmap, null, textBgRect, strokePaint);
            canvas.drawText(text, textX, textY, textPaint);
        }
        if (hasSelected) {
            getHandleSelectedBitmap();
            // drawColor covers the whole canvas, image and caption alike, with the selected colour
            // before the icon goes on top.
            canvas.drawColor(selectedColor);
            // The icon is drawn at its own bitmap size, offset by handleLeft and handleTop.
            tmpRect.set(handleLeft, handleTop, handleLeft + selectedIconBitmap.getWidth(),
                    handleTop + selectedIconBitmap.getHeight());
            canvas.drawBitmap(selectedIconBitmap, null, tmpRect, strokePaint);
        }
    }
}
