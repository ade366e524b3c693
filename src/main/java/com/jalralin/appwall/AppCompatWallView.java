/*
 * An image view that paints extra layers over its image: a caption, an optional drawable strip
 * along the bottom and, when selected, a tint with a check icon. The constructor reads sizes,
 * drawables, colours and font settings from styled attributes into the text paint and pixel
 * fields. onSizeChanged places both drawables from the view size, and onDraw paints the strip, the
 * caption and the selection overlay in that order, on top of what the superclass draws. setText,
 * setTextVisible and setShadowVisible change state and schedule a redraw for the next animation
 * frame.
 */
package com.jalralin.appwall;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.welrolin.screenrecorder.R;

public class AppCompatWallView extends AppCompatImageView {
    /**
     * Only getLineHeight reads these two spacing values, and nothing in this class changes them,
     * so it returns the font's line spacing rounded.
     */
    private float lineSpacingMultiplier = 1.0F;
    private float lineSpacingExtra = 0.0F;

    private final TextPaint textPaint;
    private final Paint strokePaint;
    private String text;

    private Drawable checkIcon;
    private Drawable backgroundIcon;

    private boolean shadowVisible = true;
    private boolean textVisible = true;

    private int iconSize;
    private int textLeft;
    private int textTop;
    /**
     * Holds the pixel height of the caption's glyph bounds, taken from measureTextHeight; onDraw
     * uses it to centre the baseline in the bottom bar.
     */
    private float textWidth;
    private int selectedColor;
    private int leftPadding;
    private int bottomBarHeight;


    public AppCompatWallView(Context context) {
        this(context, null );
    }

    public AppCompatWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCompatWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The numeric indexes passed to the getters below are positions within
        // R.styleable.AppCompatWallView, so reordering that attribute set changes which value each
        // field reads.
        TypedArray typedArray =  context.obtainStyledAttributes(attrs, R.styleable.AppCompatWallView);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint  = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = displayMetrics.density;
        leftPadding = typedArray.getDimensionPixelSize(3,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics));
        iconSize = typedArray.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics));
        bottomBarHeight = typedArray.getDimensionPixelSize(5,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics));
        // getResourceId returns the -1 default when the attribute is absent, so the drawable stays
        // null and onSizeChanged and onDraw skip it.
        int checkIconRes = typedArray.getResourceId(2, -1);
        if (checkIconRes != -1) {
            checkIcon = AppCompatResources.getDrawable(context, checkIconRes);
        }
        int backIconRes = typedArray.getResourceId(6, -1);
        if (backIconRes != -1) {
            backgroundIcon = AppCompatResources.getDrawable(context, backIconRes);
        }
        // The default selection tint is white at alpha 0xe5, so the image still shows faintly
        // through it.
        selectedColor = typedArray.getColor(1, Color.parseColor("#e5ffffff"));

        ColorStateList colors = typedArray.getColorStateList(7);
        int textSize = typedArray.getDimensionPixelSize(10,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
        Typeface typeface = null;
        String fontFamily = null;
        int style = -1;
        // TypedArray.getFont exists only from API 26 and can throw while loading a font resource;
        // any failure is logged and the family-name string below is used instead.
        try {
            if (!context.isRestricted()&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeface = typedArray.getFont(4);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (typeface == null) {
            fontFamily =  typedArray.getString(4);
        }
        style = typedArray.getInt(11, style);
        setRawTextSize(textSize);
        // The third argument, -1, hits the default branch of applyTypeface's switch, so the
        // generic fallback family here is always sans serif.
        applyTypeface(typeface, fontFamily, -1, style);

        if (colors == null) {
            colors = ColorStateList.valueOf(Color.WHITE);
        }
        // The colour is picked once, for the drawable state at construction time; the
        // ColorStateList is local and is not read again later.
        textPaint.setColor(colors.getColorForState(getDrawableState(), Color.WHITE));
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        textLeft = typedArray.getDimensionPixelSize(9,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics));
        textTop = typedArray.getDimensionPixelSize(8,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics));
        typedArray.recycle();
    }

    /**
     * Skips setTextSize when the size already matches the paint.
     */
    private void setRawTextSize(float size) {
        if (size != textPaint.getTextSize()) {
            textPaint.setTextSize(size);
        }
    }

    /**
     * Returns the height of the tight glyph bounding box, not an advance width; null text gives 0.
     */
    private float measureTextHeight(String text) {
        if (text != null) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.height();
        }
        return 0.0F;
    }

    /**
     * Uses the loaded font, or builds one from the family name, and re-creates it when its style
     * differs from the requested one. If neither source gives a typeface, shadowcolor picks a
     * generic family (1 sans serif, 2 serif, 3 monospace, anything else sans serif), and
     * setFontStyle fakes any style bits that family lacks.
     */
    private void applyTypeface(Typeface tf, String familyName, int shadowcolor, int style) {
        if (tf == null && familyName != null) {
            tf = Typeface.create(familyName, style);
        } else if (tf != null && tf.getStyle() != style) {
            tf = Typeface.create(tf, style);
        }

        if (tf != null) {
            setTypeface(tf);
        } else {
            Typeface typeface;
            switch(shadowcolor) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.SANS_SERIF;
            }
            setFontStyle(typeface, style);
        }
    }

    /**
     * A null value keeps the previous caption but still schedules a redraw. The height is measured
     * with the paint's current size and typeface and is not measured again if those change later.
     */
    public void setText(String value) {
        if (value != null) {
            text = value;
            textWidth = measureTextHeight(value);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setTextVisible(boolean visible) {
        textVisible = visible;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Set typeface and style in a single call; bold and italic missing from the typeface are faked.
     */
    public void setFontStyle(Typeface tf, int style) {
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            this.setTypeface(tf);
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // need holds the requested style bits the typeface lacks. For example, style 3 (bold
            // italic) with a typeface whose style is 1 (bold) gives need 2, so only italic is
            // faked, with a skew of -0.25.
            int need = style & ~typefaceStyle;
            textPaint.setFakeBoldText((need & 1) != 0);
            textPaint.setTextSkewX((need & 2) != 0 ? -0.25F : 0.0F);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0.0F);
            this.setTypeface(tf);
        }
    }

    /**
     * Only the text paint is affected. The check compares instances, so passing the same Typeface
     * again does not invalidate.
     */
    public void setTypeface(Typeface typeface) {
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            invalidate();
        }
    }

    public int getLineHeight() {
        // For example, font metrics of 19px with the default multiplier 1.0 and extra 0 give 19.
        return Math.round((float)textPaint.getFontMetricsInt(null) * this.lineSpacingMultiplier + this.lineSpacingExtra);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (checkIcon != null) {
            // The check icon is centred on the point at a quarter of the width and a quarter of
            // the height. For example, w=400, h=400 and iconSize=64 give bounds (68, 68, 132,
            // 132).
            int left = (w / 4) - (iconSize / 2);
            int top = (h / 4) - (iconSize / 2);
            int right = (w / 4) + (iconSize / 2);
            int bottom = (h / 4) + (iconSize / 2);
            checkIcon.setBounds(left, top, right, bottom);
        }
        if (backgroundIcon != null) {
            int left = 0;
            // The strip spans the full width and the bottom bottomBarHeight pixels; if the view is
            // shorter than the bar, top goes negative.
            int top = h - bottomBarHeight;
            int right = w;
            int bottom = h;
            backgroundIcon.setBounds(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order matters: the image first, then the strip and the caption, then the selection
        // tint over all of them, then the check icon above the tint.
        super.onDraw(canvas);
        if (backgroundIcon != null && shadowVisible) {
            backgroundIcon.draw(canvas);
        }
        if (text != null && textVisible) {
            float x = (float) textLeft;
            // Places the baseline so the glyph box sits centred in the bottom bar. For example,
            // h=300, bar=64 and text height 20 give y=300-22=278, which leaves 22px of the bar
            // above the glyphs and 22px below the baseline.
            float y =  getHeight() - ((float) bottomBarHeight - textWidth) / 2;
            canvas.drawText(text, x, y, textPaint);
        }
        if (isSelected()) {
            // drawColor covers the whole canvas with the translucent tint, so the image and
            // caption stay faintly visible under it.
            canvas.drawColor(selectedColor);
            if (checkIcon != null) {
                checkIcon.draw(canvas);
            }
        }
    }
}
