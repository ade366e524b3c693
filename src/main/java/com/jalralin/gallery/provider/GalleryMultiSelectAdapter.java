/*
 * Grid adapter that shows MediaItem thumbnails in fixed-height cells and marks each cell as
 * selected or not. Selection lives in a map the caller owns, keyed by adapter position. Binding
 * reads that map, and the shared FetcherWrapper loads each image.
 */
package com.jalralin.gallery.provider;

import android.view.ViewGroup;

import com.jalralin.gallery.ui.GalleryImageView;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.data.MediaItem;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welrolin.screenrecorder.R;

import java.util.Map;

public class GalleryMultiSelectAdapter extends XBaseAdapter {

    private int itemHeight;
    private FetcherWrapper fetcher;
    private Map<Integer, Boolean> selectedStates;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The data list must hold MediaItem objects; anything else fails this cast.
        bindItem((XBaseViewHolder) holder, (MediaItem) item);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    protected XBaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The base holder is resized so every cell gets the caller's height, whatever the layout
        // file sets.
        XBaseViewHolder viewHolder = (XBaseViewHolder) super.onCreateDefViewHolder(parent, viewType);
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        layoutParams.height = itemHeight;
        viewHolder.itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    protected void bindItem(XBaseViewHolder holder, MediaItem item) {
        final GalleryImageView imageView = (GalleryImageView) holder.getView(R.id.galleryImageView);
        // Views are recycled, so the selected flag is set on every bind, and a missing key counts
        // as unselected. Keys are adapter positions, not item identity.
        Boolean isCurrentItemSelected = selectedStates.get(holder.getAdapterPosition());
        imageView.setHasSelected(false);
        if (isCurrentItemSelected == null || !isCurrentItemSelected) {
            imageView.setHasSelected(false);
        } else {
            imageView.setHasSelected(true);
        }
        // The cell height is passed as both the width and the height.
        fetcher.loadImage(item, imageView, itemHeight, itemHeight);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_collage_gallery_layout;
    }

    /**
     * Starts with no data list. The caller keeps selectedStates (adapter position to selected)
     * and gives the cells' height.
     */
    protected GalleryMultiSelectAdapter(FetcherWrapper fetcher, Map<Integer, Boolean> selectedStates, int itemHeight) {
        super(null);
        this.fetcher = fetcher;
        this.selectedStates = selectedStates;
        this.itemHeight = itemHeight;
    }
}
