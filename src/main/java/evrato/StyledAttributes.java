/*
 * Wraps the TypedArray from obtainStyledAttributes together with its context, so that drawables
 * can be read through DrawableResources.
 */
package evrato;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A view's styled attributes whose drawables are loaded through DrawableResources.
 */
public final class StyledAttributes {
    public final TypedArray typedArray;
    private final Context context;

    private StyledAttributes(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    public static StyledAttributes obtain(Context context, AttributeSet attrs, int[] attributes, int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(context, context.obtainStyledAttributes(attrs, attributes, defStyleAttr, defStyleRes));
    }

    public Drawable getDrawable(int index) {
        int resId = typedArray.getResourceId(index, 0);
        // When the attribute names a resource id, the drawable is loaded by id through
        // DrawableResources. Otherwise, such as for a raw color value, the TypedArray builds the
        // drawable itself.
        return resId != 0 ? DrawableResources.getDrawable(context, resId) : typedArray.getDrawable(index);
    }
}
