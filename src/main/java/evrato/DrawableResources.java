package evrato;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables by id, vector and tinted ones included; id 0 is no drawable.
 */
public final class DrawableResources {
    private DrawableResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Id 0 names no resource, so null comes back without a lookup.
        return resId == 0 ? null : AppCompatResources.getDrawable(context, resId);
    }
}
