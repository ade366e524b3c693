/*
 * Glide ImageView target that converts drawables through DrawableTransformer, so the view shows
 * rounded versions. This covers drawables set through setDrawable as well as loaded resources.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class RoundedImageViewTarget extends GlideDrawableImageViewTarget {
    public RoundedImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        super.onLoadCleared(drawable);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(DrawableTransformer.toRoundedDrawable(drawable));
    }

    @Override
    protected void setResource(GlideDrawable resource) {
        // Loaded resources are converted and placed in the view directly instead of going through
        // the parent's setResource.
        view.setImageDrawable(DrawableTransformer.toRoundedDrawable(resource));
    }
}
