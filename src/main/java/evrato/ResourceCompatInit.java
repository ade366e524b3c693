/*
 * Non-instantiable holder of one static call that passes a context through appcompat's
 * TintContextWrapper.wrap and returns its result.
 */
package evrato;

import android.content.Context;

import androidx.appcompat.widget.TintContextWrapper;

/**
 * Prepares the context a tinted view is built with, so its drawables are loaded tinted.
 */
public final class ResourceCompatInit {
    private ResourceCompatInit() {
    }

    public static Context wrap(Context context) {
        return TintContextWrapper.wrap(context);
    }
}
