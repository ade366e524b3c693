/*
 * Reads textAllCaps, drawableTint and drawableTintMode from a view's AppCompatTextView attributes.
 * All-caps is applied at once, while the two tint values are kept for applyTints, which sets them
 * on the compound drawables through TextViewCompat. onSetTextAppearance reads textAllCaps again
 * from a text appearance style. Only attributes that are present change anything, so absent ones
 * leave the view's state alone.
 */
package evrato;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.core.widget.TextViewCompat;

/**
 * Reads a text view's compat attributes (all-caps, compound drawable tint) and applies them.
 */
public final class TextViewHelper {
    private final TextView view;
    /**
     * Null means not set in the attributes, and applyTints then leaves that part of the drawables
     * unchanged.
     */
    private ColorStateList drawableTint;
    private PorterDuff.Mode drawableTintMode;

    public TextViewHelper(TextView view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.AppCompatTextView, defStyleAttr, 0);
        if (a.hasValue(R.styleable.AppCompatTextView_textAllCaps)) {
            view.setAllCaps(a.getBoolean(R.styleable.AppCompatTextView_textAllCaps, false));
        }
        if (a.hasValue(R.styleable.AppCompatTextView_drawableTint)) {
            drawableTint = a.getColorStateList(R.styleable.AppCompatTextView_drawableTint);
        }
        if (a.hasValue(R.styleable.AppCompatTextView_drawableTintMode)) {
            drawableTintMode = parseTintMode(a.getInt(R.styleable.AppCompatTextView_drawableTintMode, -1));
        }
        // The TypedArray is recycled here, so every value has to be read before this point.
        a.recycle();
    }

    public void applyTints() {
        if (drawableTint != null) {
            TextViewCompat.setCompoundDrawableTintList(view, drawableTint);
        }
        if (drawableTintMode != null) {
            TextViewCompat.setCompoundDrawableTintMode(view, drawableTintMode);
        }
    }

    public void onSetTextAppearance(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        if (a.hasValue(R.styleable.TextAppearance_textAllCaps)) {
            view.setAllCaps(a.getBoolean(R.styleable.TextAppearance_textAllCaps, false));
        }
        a.recycle();
    }

    private static PorterDuff.Mode parseTintMode(int value) {
        // Maps the attribute's integer to a mode: 3 gives SRC_OVER and 14 gives MULTIPLY. Any
        // unlisted value, including the -1 default, gives null, so no mode is applied.
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return null;
        }
    }
}
