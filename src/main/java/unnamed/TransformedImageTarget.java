/*
 * Glide image target that rounds every drawable before showing it: both the placeholder given to
 * setDrawable and the loaded resource pass through DrawableTransformer.toRoundedDrawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class TransformedImageTarget extends ClickRetryImageTarget {

    public TransformedImageTarget(ImageView imageView) {
        super(imageView);
    }

    public TransformedImageTarget(ImageView imageView, View placeholderView, View errorView, @Nullable String url) {
        super(imageView, placeholderView, errorView, url);
    }

    /**
     * 设置转换后的占位图
     *
     * @param placeholder 占位图
     */
    @Override
    public void setDrawable(Drawable placeholder) {
        super.setDrawable(DrawableTransformer.toRoundedDrawable(placeholder));
    }

    /**
     * 设置转换后的资源图片
     */
    @Override
    protected void setResource(GlideDrawable resource) {
        // Writes the rounded drawable straight to the inherited view field.
        view.setImageDrawable(DrawableTransformer.toRoundedDrawable(resource));
    }
}
