/*
 * Binds directory entries to rows in a list. Each row shows the directory's title, its item count
 * and a thumbnail of its first item. The thumbnail is loaded through the supplied ThumbnailLoader
 * as a square whose side comes from a dimension resource. convert casts the generic holder and
 * item before handing off to bindDirectory, so the adapter must only hold Directory items and
 * produce XBaseViewHolder holders.
 */
package com.jalralin.appwall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenvafen.filepicker.R;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

public class DirectoryWallAdapter extends XBaseAdapter {
    private ThumbnailLoader<MediaItem> imageLoader;
    /**
     * Pixel side of the square cover, read once in the constructor and passed as both width and
     * height to the loader.
     */
    private int thumbnailSize;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindDirectory((XBaseViewHolder) baseViewHolder, (Directory) o);
    }

    public DirectoryWallAdapter(Context context, ThumbnailLoader<MediaItem> imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.directory_cover_size);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return com.welrolin.screenrecorder.R.layout.item_image_folders_layout;
    }

    /**
     * Only a directory named exactly "Recent" gets the localized label; every other name is shown
     * unchanged.
     */
    private String getDirectoryTitle(Directory directory) {
        if (TextUtils.equals(directory.getName(), "Recent")) {
            return mContext.getString(com.jalralin.instashot.R.string.recent);
        }

        return directory.getName();
    }

    protected void bindDirectory(XBaseViewHolder holder, Directory<MediaItem> directory) {
        holder.setCharText(com.welrolin.screenrecorder.R.id.directory_name, getDirectoryTitle(directory));
        // The count shown is the directory's own item count, not the number of rows in this
        // adapter.
        holder.setCharText(com.welrolin.screenrecorder.R.id.directory_size, String.valueOf(directory.getItemCount()));

        MediaItem firstItem = directory.getFirstItem();
        // With no loader or no first item, the thumbnail view is not touched here.
        if (imageLoader != null && firstItem != null) {
            final ImageView imageView = holder.getView(com.welrolin.screenrecorder.R.id.directory_thumbnail);
            imageLoader.load(firstItem, imageView, thumbnailSize, thumbnailSize);
        }
    }
}
