/*
 * Binds video cells on the wall. It claims DocumentItem entries and shows a duration badge from
 * the item's page count, treated as milliseconds. When that value is zero or less, or 8 hours or
 * more, it falls back to the base class's async lookup, which writes the value back into the page
 * count. It also requests the thumbnail at the shared cache size.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.zenvafen.filepicker.entity.DocumentItem;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoAdapterDelegate extends BaseAdapterDelegate {
    private final String tag = "DiffVideoAdapterDelegate";

    public VideoAdapterDelegate(Context context, ThumbnailLoader imageLoader) {
        super(context, imageLoader);
    }

    /**
     * Only the runtime type is checked.
     */
    protected boolean isVideoItem(@NonNull MediaItem item, @NonNull List<MediaItem> items, int position) {
        return item instanceof DocumentItem;
    }

    @NonNull
    protected XBaseViewHolder createViewHolder(@NonNull ViewGroup parent) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_wall_layout, parent, false));
    }

    protected void bindVideoItem(@NonNull DocumentItem documentItem, @NonNull XBaseViewHolder helper, @NonNull List<Object> payloads) {
        // Clearing the text first keeps a recycled cell from briefly showing another video's
        // duration.
        helper.setWallText(R.id.image_thumbnail, "")
                .setSelected(R.id.image_thumbnail, documentItem.isSelected())
                .setGone(R.id.trimImageView, documentItem.isSelected());
        // The tag must be set before the lookup starts so the async result can check it still
        // belongs here.
        helper.getView(R.id.image_thumbnail).setTag(documentItem.getPath());
        // For example, a page count of 90000 is formatted directly, while 0 or 28,800,000 or more
        // triggers a fetch.
        if (documentItem.getPageCount() <= 0 || documentItem.getPageCount() >= TimeUnit.HOURS.toMillis(8)) {
            loadVideoDuration(context, helper.getView(R.id.image_thumbnail), documentItem);
        } else {
            helper.setWallText(R.id.image_thumbnail, formatDuration(documentItem.getPageCount()));
        }

        // A null loader leaves the cell without a thumbnail but with its badge and selection.
        if (imageLoader != null) {
            imageLoader.load(documentItem, helper.getView(R.id.image_thumbnail), cacheSize, cacheSize);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, @NonNull List payloads) {
        bindVideoItem((DocumentItem) item, (XBaseViewHolder) holder, payloads);
    }

    @Override
    protected boolean isForViewType(@NonNull Object item, @NonNull List list, int position) {
        return isVideoItem((MediaItem) item, list, position);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return createViewHolder(parent);
    }
}
