/*
 * Binds image cells on the wall: it claims ImageItem entries, inflates the image cell layout,
 * reflects selection, hides the shadow and requests a thumbnail at the base class's cache size.
 * Unlike the video paths, it sets no tag and runs no duration lookup.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.zenvafen.filepicker.entity.ImageItem;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.R;

import java.util.List;

public class ImageAdapterDelegate extends BaseAdapterDelegate {
    private final String tag = "DiffImageAdapterDelegate";

    public ImageAdapterDelegate(Context context, ThumbnailLoader imageLoader) {
        super(context, imageLoader);
    }

    /**
     * Only the item's runtime type decides; the list and position are unused.
     */
    protected boolean isImageItem(@NonNull MediaItem item, @NonNull List<MediaItem> items, int position) {
        return item instanceof ImageItem;
    }

    @NonNull
    protected XBaseViewHolder createViewHolder(@NonNull ViewGroup parent) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_wall_layout, parent, false));
    }

    /**
     * Payloads are ignored, so every bind resets selection and shadow fully.
     */
    protected void bindImageItem(@NonNull ImageItem imageItem, @NonNull XBaseViewHolder helper, @NonNull List<Object> payloads) {
        helper.setSelected(R.id.image_thumbnail, imageItem.isSelected())
                .setWallShadowVisible(R.id.image_thumbnail, false);
        // With a null loader the cell shows selection state but no thumbnail.
        if (imageLoader != null) {
            imageLoader.load(imageItem, helper.getView(R.id.image_thumbnail), cacheSize, cacheSize);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, @NonNull List payloads) {
        // The casts hold because this path is reached only for items isImageItem accepted.
        bindImageItem((ImageItem) item, (XBaseViewHolder) holder, payloads);
    }

    @Override
    protected boolean isForViewType(@NonNull Object item, @NonNull List list, int position) {
        return isImageItem((MediaItem) item, list, position);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return createViewHolder(parent);
    }
}
