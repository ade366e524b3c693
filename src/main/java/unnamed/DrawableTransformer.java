/*
 * Converts drawables to RoundedDrawable. TransitionDrawable and LayerDrawable are converted layer
 * by layer through recursion. Glide bitmap drawables are wrapped directly, while rounded and
 * animation drawables are returned unchanged. Anything else is rasterized by toBitmap and wrapped.
 * toBitmap is reached only from toRoundedDrawable, with a non-null drawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.jalralin.baseutils.utils.Logger;
import com.makeramen.roundedimageview.RoundedDrawable;

/**
 * 将默认的Drawable转换为RoundedDrawable
 */
public class DrawableTransformer {

    /**
     * Drawables are converted to bitmap and then to RoundedDrawable where possible.
     *
     * @return RoundedDrawable version of @drawable
     */
    public static Drawable toRoundedDrawable(Drawable drawable) {
        // A null drawable skips every branch and is returned as null.
        if (drawable != null) {
            if (drawable instanceof RoundedDrawable) {
                // Already rounded, so it is returned as is. This also stops nested layers from
                // being wrapped twice.
                return drawable;
            } else if (drawable instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
                int numberOfLayers = transitionDrawable.getNumberOfLayers();
                Drawable[] drawables = new Drawable[numberOfLayers];
                for (int i = 0; i < numberOfLayers; i++) {
                    drawables[i] = toRoundedDrawable(transitionDrawable.getDrawable(i));
                }
                // A new TransitionDrawable is built from the converted layers. It keeps the old
                // cross-fade flag and bounds, and its transition starts at once with a 300 ms
                // duration.
                TransitionDrawable firstTransitionDrawable = new TransitionDrawable(drawables);
                firstTransitionDrawable.setCrossFadeEnabled(transitionDrawable.isCrossFadeEnabled());
                firstTransitionDrawable.startTransition(300);
                firstTransitionDrawable.setBounds(transitionDrawable.getBounds());

                return firstTransitionDrawable;
            } else if (drawable instanceof LayerDrawable) {
                // The LayerDrawable is changed in place: each layer is replaced through a temporary
                // id equal to its index, the original ids are put back, and the same instance is
                // returned.
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int numberOfLayers = layerDrawable.getNumberOfLayers();
                int[] layerIds = new int[numberOfLayers];
                for (int i = 0; i < numberOfLayers; i++) {
                    layerIds[i] = layerDrawable.getId(i);
                    // With the index as a temporary id, setDrawableByLayerId finds each layer
                    // uniquely, even when several layers share an id or have none.
                    layerDrawable.setId(i, i);
                }
                for (int i = 0; i < numberOfLayers; i++) {
                    layerDrawable.setDrawableByLayerId(i, toRoundedDrawable(layerDrawable.getDrawable(i)));
                }
                for (int i = 0; i < numberOfLayers; i++) {
                    layerDrawable.setId(i, layerIds[i]);
                }
                return layerDrawable;
            } else if (drawable instanceof GlideBitmapDrawable) {
                return new RoundedDrawable(((GlideBitmapDrawable) drawable).getBitmap());
            } else if (drawable instanceof SquaringDrawable) {
                // A SquaringDrawable is only unwrapped when its current drawable is a
                // GlideBitmapDrawable. Anything else falls through to rasterizing the wrapper
                // itself.
                Drawable currentDrawable = drawable.getCurrent();
                if (currentDrawable != null) {
                    if (currentDrawable instanceof GlideBitmapDrawable) {
                        return new RoundedDrawable(((GlideBitmapDrawable) currentDrawable).getBitmap());
                    }
                }
            } else if (drawable instanceof AnimationDrawable) {
                // Animation drawables are returned unchanged: rasterizing them would keep only the
                // one frame drawn.
                return drawable;
            }

            // Reached for every other type, including a SquaringDrawable whose current drawable is
            // not a Glide bitmap. If rasterizing fails, the original drawable is returned.
            Bitmap bitmap = toBitmap(drawable);
            if (bitmap != null) {
                return new RoundedDrawable(bitmap);
            }
        }
        return drawable;
    }

    private static Bitmap toBitmap(Drawable current) {
        Bitmap result = null;

        // A bitmap drawable hands over its bitmap without any drawing.
        if (current instanceof BitmapDrawable) {
            result = ((BitmapDrawable) current).getBitmap();
        } else {
            // Android reports an intrinsic size of -1 when a drawable has none. Clamping to at
            // least 2 keeps createBitmap from getting a zero or negative size.
            int width = Math.max(current.getIntrinsicWidth(), 2);
            int height = Math.max(current.getIntrinsicHeight(), 2);
            if (current instanceof ColorDrawable) {
                // A solid color needs no more than a 2x2 bitmap, whatever size it reports.
                width = 2;
                height = 2;
            }

            try {
                // Try to generate a bitmap, if it fails return null.
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // This changes the drawable's own bounds, and they stay changed after the method
                // returns.
                current.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                current.draw(canvas);
            } catch (Throwable t) {
                t.printStackTrace();
                Logger.i("GlideDrawableConverter", "Failed to create bitmap from drawable, width=" + width + ", height=" + height);
                return null;
            }
        }
        return result;
    }
}
