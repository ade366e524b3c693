/*
 * Grid adapter for media items. List updates are diffed through AsyncListDifferDelegationAdapter,
 * and creating and binding views is handed to the single AdapterDelegate passed in. Items are
 * matched and compared only by file path. Every row created is forced to the item height from
 * WallSizes, and an optional trimImageView gets inset padding derived from that height.
 */
package com.jalralin.appwall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.WallSizes;
import com.jalralin.utils.MediaUtils;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.R;

import java.util.List;

public class MediaWallAdapter extends AsyncListDifferDelegationAdapter<MediaItem> {
    private int itemPadding;
    private int itemHeight;

    /**
     * Both checks compare the path alone, so an item whose path is unchanged counts as the same
     * content and is not rebound, even if its other fields differ.
     */
    private static final DiffUtil.ItemCallback<MediaItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean areItemsTheSame(MediaItem oldData, MediaItem newData) {
            return isSameItem(oldData, newData);
        }

        @Override
        public boolean areContentsTheSame(MediaItem oldData, MediaItem newData) {
            return isSameContent(oldData, newData);
        }

        public boolean isSameItem(MediaItem oldData, MediaItem newData) {
            return TextUtils.equals(oldData.getPath(), newData.getPath());
        }

        public boolean isSameContent(MediaItem oldData, MediaItem newData) {
            return TextUtils.equals(oldData.getPath(), newData.getPath());
        }
    };

    public MediaWallAdapter(Context context, AdapterDelegate<List<MediaItem>> delegate) {
        super(DIFF_CALLBACK);
        delegatesManager.addDelegate(delegate);
        // Both sizes are read once per adapter, so rows keep these values until a new adapter is
        // created.
        itemHeight = WallSizes.getItemSize(context);
        // 32 dp converted to pixels; only half of it is used, in the padding formula below.
        itemPadding = MediaUtils.dpToPx(context, 32.0F);
    }

    @Nullable
    public MediaItem getItem(@IntRange(from = 0) int position) {
        // An out-of-range position returns null instead of throwing, so callers such as the touch
        // listener must check for null.
        if (position >= 0 && position < differ.getCurrentList().size()) {
            return differ.getCurrentList().get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);

        // Overrides the inflated layout height so every cell has the same fixed height.
        holder.itemView.getLayoutParams().height = itemHeight;
        final View trimImageView = holder.itemView.findViewById(R.id.trimImageView);
        if (trimImageView != null) {
            // Example: itemHeight 360 px and itemPadding 96 px give 360 / 4 - 96 / 2 = 42 px on
            // each side.
            int padding = itemHeight / 4 - itemPadding / 2;
            trimImageView.setPadding(padding, padding, padding, padding);
        }
        return holder;
    }

    /**
     * The fixed value means the view type the delegates manager would pick per item is never asked
     * for.
     */
    @Override
    public int getItemViewType(int position) {
        // 所有条目使用同一种视图类型
        return 0;
    }
}
