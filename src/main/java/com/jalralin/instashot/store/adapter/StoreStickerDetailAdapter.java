/*
 * Shows a fixed two-row detail page for the remove-ads offer. Row 0 holds the title and
 * description, and row 1 holds an image sized to a 750x755 aspect across the padded screen width.
 * The text comes from the StoreStickerBean that CloudStickerManager returns once, in the
 * constructor, and is looked up for the device language. English is the fallback, and app string
 * resources are the last resort.
 */
package com.jalralin.instashot.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.instashot.store.bean.PriceInfo;
import com.jalralin.instashot.store.fragment.RemoveAdsDetailFragment;
import com.jalralin.utils.MediaUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welrolin.screenrecorder.R;

import unnamed.CloudStickerManager;
import unnamed.ImageSize;

public class StoreStickerDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private StoreStickerBean stickerInfo;
    private int screenWidth;
    private RemoveAdsDetailFragment fragment;
    private int cornerRadius;
    private int horizontalPadding;

    public StoreStickerDetailAdapter(Context context, RemoveAdsDetailFragment removeAdsDetailFragment) {
        this.context = context;
        screenWidth = MediaUtils.getScreenMinSize(context);
        cornerRadius = DimensionUtils.dpToPx(context, 6.0F);
        horizontalPadding = DimensionUtils.dpToPx(context, 20.0F);
        this.fragment = removeAdsDetailFragment;

        CloudStickerManager cloudStickerManager = CloudStickerManager.getInstance();
        // The bean is read only once, so later changes in CloudStickerManager are not seen until a
        // new adapter is created. A null bean falls back to the resource strings when binding.
        stickerInfo = cloudStickerManager.getStoreInfo();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new StickerDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_sticker_detail_desc, parent, false));
        }

        return new StickerImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_sticker_detail_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof StickerDescHolder) {
            String name = null;
            String des = null;

            if (stickerInfo != null && stickerInfo.detail != null) {
                if (stickerInfo.detail.iconUrl != null && stickerInfo.detail.previewUrl != null) {
                    CloudStickerManager.toAssetUrl(stickerInfo.detail.iconUrl);
                }

                // The languages map is keyed by language code. The device-language entry is tried
                // first, and the "en" entry supplies any field that is still empty.
                PriceInfo info = stickerInfo.detail.languages.get(MediaUtils.getLanguageCode(context, false));
                PriceInfo infoEN = stickerInfo.detail.languages.get("en");

                if (info != null) {
                    name = info.title;
                    des = info.description;
                }

                // Title and description fall back separately, so a localized title can appear next
                // to an English description.
                if (TextUtils.isEmpty(name) && infoEN != null) {
                    name = infoEN.title;
                }

                if (TextUtils.isEmpty(des) && infoEN != null) {
                    des = infoEN.description;
                }
            }

            // When neither the localized nor the English entry gives text, the remove_ads string
            // and a formatted item count are used instead.
            if (TextUtils.isEmpty(name)) {
                name = this.context.getResources().getString(com.jalralin.instashot.R.string.remove_ads);
            }

            if (TextUtils.isEmpty(des)) {
                des = String.format("%d %s", 2, this.context.getResources().getString(com.jalralin.instashot.R.string.items));
            }

            ((StickerDescHolder) viewHolder).titleView.setText(name);
            ((StickerDescHolder) viewHolder).descView.setText(des);
            ((StickerDescHolder) viewHolder).signView.setVisibility(View.GONE);
        } else {
            // The image width is the screen base minus both paddings, and the height keeps 755/750
            // of it. For example, a width of 960 gives round(966.4) = 966.
            ImageSize imageSize = new ImageSize(750, 755);
            ((StickerImageHolder) viewHolder).imageView.getLayoutParams().width = screenWidth - horizontalPadding * 2;
            ((StickerImageHolder) viewHolder).imageView.getLayoutParams().height = Math.round((float) (screenWidth - horizontalPadding * 2) * imageSize.getHeight() / imageSize.getWidth());
        }
    }

    @Override
    public int getItemCount() {
        // Always exactly two rows, matching getItemViewType: position 0 is the description, and
        // every other position is the image.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }

        return 2;
    }

    /**
     * Caches the image row's views so binding avoids repeated findViewById calls.
     */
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
