/*
 * Shows one sticker group's detail page. Row 0 is a description holder with the title, a count
 * subtitle and an animated badge. It is followed by one image row per entry in groupDetail.images,
 * so adapter position p maps to image index p - 1. Each image is scaled to the padded screen width
 * and keeps its aspect ratio. Corner rounding by image index makes the images read as one card,
 * and images load through Glide while the fragment has an activity.
 */
package com.jalralin.instashot.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.store.bean.StickerGroupDetail;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.instashot.store.bean.PriceInfo;
import com.jalralin.instashot.store.fragment.StoreStickerDetailFragment;
import com.jalralin.utils.MediaUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welrolin.screenrecorder.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CloudStickerManager;
import unnamed.ImageSize;
import unnamed.TransformedImageTarget;

public class StoreStickerGroupDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private StoreStickerBean stickerGroup;
    private StickerGroupDetail groupDetail;
    private PriceInfo sticker;
    private int screenWidth;
    private StoreStickerDetailFragment fragment;
    private int cornerRadius;
    private int horizontalPadding;

    public StoreStickerGroupDetailAdapter(Context context, StoreStickerDetailFragment fragment, StoreStickerBean stickerGroup, PriceInfo priceInfo) {
        this.context = context;
        this.stickerGroup = stickerGroup;
        // stickerGroup is dereferenced right away, so it must not be null, but its detail may be,
        // and getItemCount handles that case.
        this.groupDetail = stickerGroup.detail;
        this.sticker = priceInfo;
        this.screenWidth = MediaUtils.getScreenMinSize(context);
        this.fragment = fragment;

        cornerRadius = DimensionUtils.dpToPx(context, 6.0F);
        horizontalPadding = DimensionUtils.dpToPx(context, 20.0F);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new StickerDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_sticker_detail_desc, parent, false));
        }

        return new StickerImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_sticker_detail_image, parent, false));
    }

    /**
     * Joins the group count and the plural label, for example a count of 24 gives "24 " followed
     * by the stickers string. Animated groups use the animation stickers string instead.
     */
    private String getSubtitle() {
        String sticker;
        if (this.stickerGroup.animated) {
            sticker = this.context.getResources().getString(com.jalralin.instashot.R.string.animation_stickers);
        } else {
            sticker = this.context.getResources().getString(com.jalralin.instashot.R.string.stickers);
        }

        return String.format("%s %s", this.stickerGroup.count, sticker);
    }

    /**
     * Width is fixed and the height divides by width/height. For example, a 750x500 source (ratio
     * 1.5) at a width of 960 gets a height of 640.
     */
    private ImageSize getScaledSize(ImageSize imageSize) {
        float ratio = (float) imageSize.getWidth() / (float) imageSize.getHeight();
        int newWidth = (this.screenWidth - horizontalPadding * 2);

        int newHeight = Math.round((float) newWidth / ratio);

        return new ImageSize(newWidth, newHeight);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof StickerDescHolder) {
            // Without price info, the description row is left unchanged.
            if (sticker == null) {
                return;
            }

            ((StickerDescHolder) viewHolder).titleView.setText(sticker.title);
            ((StickerDescHolder) viewHolder).descView.setText(getSubtitle());

            if (stickerGroup.animated) {
                ((StickerDescHolder) viewHolder).signView.setVisibility(View.VISIBLE);
            } else {
                ((StickerDescHolder) viewHolder).signView.setVisibility(View.GONE);
            }
        } else {
            // Position 0 is the description row, so image rows read index position - 1.
            Pair<String, ImageSize> pair = groupDetail.images.get(position - 1);

            String url = pair.first;
            ImageSize imageSize = getScaledSize(pair.second);
            ((StickerImageHolder) viewHolder).imageView.getLayoutParams().width = imageSize.getWidth();
            ((StickerImageHolder) viewHolder).imageView.getLayoutParams().height = imageSize.getHeight();

            if (position == 0) {
                url = CloudStickerManager.toAssetUrl(url);
            }

            // The first image rounds its top-left and top-right corners (0 and 1), and the last
            // rounds its bottom corners (3 and 2). A single image matches both checks.
            if (position - 1 == 0) {
                ((StickerImageHolder) viewHolder).imageView.setCornerRadius(0, cornerRadius);
                ((StickerImageHolder) viewHolder).imageView.setCornerRadius(1, cornerRadius);
            }

            if (position - 1 == groupDetail.images.size() - 1) {
                ((StickerImageHolder) viewHolder).imageView.setCornerRadius(3, cornerRadius);
                ((StickerImageHolder) viewHolder).imageView.setCornerRadius(2, cornerRadius);
            }

            // Middle images clear all radii because a recycled holder may still carry corners from
            // an earlier first or last image.
            if (position - 1 > 0 && position - 1 < groupDetail.images.size() - 1) {
                ((StickerImageHolder) viewHolder).imageView.setCornerRadius(0f, 0f, 0f, 0f);
            }

            // The load is skipped when the fragment is detached from its activity, since
            // fragment.getContext() would not be usable for Glide then.
            if (fragment.getActivity() != null) {
                Glide.with(fragment.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(new ColorDrawable(Color.parseColor("#EDEDED"))).dontAnimate().into(new TransformedImageTarget(((StickerImageHolder) viewHolder).imageView,
                        ((StickerImageHolder) viewHolder).loadingView, ((StickerImageHolder) viewHolder).reloadView, url));
            }
        }
    }

    /**
     * A missing detail or image list still leaves the description row, so the count is never below
     * one.
     */
    @Override
    public int getItemCount() {
        // 1 is sticker desc holder
        return groupDetail != null && groupDetail.images != null ? 1 + groupDetail.images.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 creates StickerDescHolder, and type 0 falls through to StickerImageHolder in
        // onCreateViewHolder.
        if (position == 0) {
            return 1;
        }

        return 0;
    }

    private class StickerImageHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView imageView;
        private final View loadingView;
        private final View reloadView;

        private StickerImageHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.store_image);
            loadingView = view.findViewById(R.id.image_loading);
            reloadView = view.findViewById(R.id.image_reload);
        }
    }

    private class StickerDescHolder extends RecyclerView.ViewHolder {
        private final TextView descView;
        private final TextView titleView;
        private final ImageView signView;

        private StickerDescHolder(View view) {
            super(view);
            descView = view.findViewById(R.id.store_desc);
            titleView = view.findViewById(R.id.store_title);
            signView = view.findViewById(R.id.sign_anisticker);
        }
    }
}
