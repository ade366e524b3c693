/*
 * Binds a vertical strip of font preview images, where each item is a pair of image URL and source
 * image size. Each image is stretched to a fixed width of the base screen size minus 20dp on each
 * side, and its height keeps the source aspect ratio. The two top corners of the first row and the
 * two bottom corners of the last row are rounded, so the rows read as one card. Images load
 * through Glide into a TransformedImageTarget, which is also handed the row's loading and reload
 * views.
 */
package com.jalralin.instashot.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.utils.MediaUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welrolin.screenrecorder.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ImageSize;
import unnamed.TransformedImageTarget;

public class StoreFontDetailAdapter extends XBaseAdapter {
    private Context context;
    private Fragment fragment;
    private int screenWidth;
    private int cornerRadius;
    private int horizontalPadding;

    public StoreFontDetailAdapter(Context context, Fragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        // Base width for every row; getScaledSize subtracts the two horizontal paddings from it.
        screenWidth = MediaUtils.getScreenMinSize(context);
        cornerRadius = DimensionUtils.dpToPx(context, 6.0F);
        horizontalPadding = DimensionUtils.dpToPx(context, 20.0F);
    }

    /**
     * The width is fixed and the height follows the source ratio. For example, a base width of
     * 1080 px with 60 px padding gives 960, and a 750x1000 source (ratio 0.75) then gets a height
     * of round(960 / 0.75) = 1280.
     */
    private ImageSize getScaledSize(ImageSize imageSize) {
        float ratio = (float) imageSize.getWidth() / (float) imageSize.getHeight();
        int newWidth = (screenWidth - horizontalPadding * 2);
        int newHeight = Math.round((float) newWidth / ratio);

        return new ImageSize(newWidth, newHeight);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_store_font_detail_image;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindImage((XBaseViewHolder) baseViewHolder, (Pair) item);
    }

    protected void bindImage(XBaseViewHolder xBaseViewHolder, Pair<String, ImageSize> pair) {
        ImageSize imageSize = getScaledSize(pair.second);

        xBaseViewHolder.setLayoutWidth(R.id.store_image, imageSize.getWidth());
        xBaseViewHolder.setLayoutHeight(R.id.store_image, imageSize.getHeight());

        // Adapter positions count any header views, so the header count is subtracted to get the
        // index into mData that the first and last checks compare against.
        int position = xBaseViewHolder.getAdapterPosition() - getHeaderLayoutCount();

        RoundedImageView imageView = xBaseViewHolder.getView(R.id.store_image);

        // Corners 0 and 1 are the top-left and top-right of RoundedImageView. With a single item,
        // both this block and the next one run, so all four corners get rounded.
        if (position == 0) {
            imageView.setCornerRadius(0, cornerRadius);
            imageView.setCornerRadius(1, cornerRadius);
        }

        if (position == mData.size() - 1) {
            imageView.setCornerRadius(3, cornerRadius);
            imageView.setCornerRadius(2, cornerRadius);
        }

        // Middle rows clear every corner because recycled holders may still carry radii from an
        // earlier first or last row.
        if (position > 0 && position < mData.size() - 1) {
            imageView.setCornerRadius(0f, 0f, 0f, 0f);
        }

        View reload = xBaseViewHolder.getView(R.id.image_reload);
        View loading = xBaseViewHolder.getView(R.id.image_loading);
        // The load starts only while the fragment's activity exists and is not finishing, which
        // keeps Glide from starting a request for a closing screen.
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            Glide.with(fragment.getContext()).load(pair.first).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(new ColorDrawable(Color.parseColor("#EDEDED"))).dontAnimate()
                    .into(new TransformedImageTarget(imageView, loading, reload, pair.first));
        }
    }
}
