package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Rounds every drawable before it reaches the view. This covers both placeholders set through
 * setDrawable and loaded results, which setResource sets on the view directly.
 */
public class RoundedImageViewTarget extends ImageTarget {
    public RoundedImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        super.onLoadCleared(drawable);
    }

    @Override
    public void onResourceReady(DrawableResult resource, GlideTransition<? super DrawableResult> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(DrawableTransformer.toRoundedDrawable(drawable));
    }

    @Override
    protected void setResource(DrawableResult resource) {
        view.setImageDrawable(DrawableTransformer.toRoundedDrawable(resource));
    }
}
