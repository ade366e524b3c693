/*
 * Binds the all-media wall: it inflates the all-wall cell and fills it from an AudioItem. For
 * video MIME types it shows a duration badge, taking the duration from the item's sample rate when
 * that value is plausible and otherwise fetching it asynchronously through the base class. The
 * thumbnail is always requested from the shared loader at the base class's cache size.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.appwall.ThumbnailLoader;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.zenvafen.filepicker.entity.AudioItem;
import com.zenvafen.filepicker.entity.MediaItem;
import com.welrolin.screenrecorder.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter delegate for the all-media wall; it claims every AudioItem and shows a duration badge
 * only for items whose MIME type starts with "video/".
 */
public class AllWallAdapterDelegate extends BaseAdapterDelegate {
    private final String tag = "DiffAllAdapterDelegate";

    public AllWallAdapterDelegate(Context context, ThumbnailLoader imageLoader) {
        super(context, imageLoader);
    }

    /**
     * The list and position are ignored, so the choice rests only on the item's runtime type.
     */
    protected boolean isMatchingEntity(@NonNull MediaItem item, @NonNull List<MediaItem> items, int position) {
        return item instanceof AudioItem;
    }

    @NonNull
    protected XBaseViewHolder createViewHolder(@NonNull ViewGroup parent) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_all_wall_layout, parent, false));
    }

    /**
     * Payloads are accepted but not read, so partial rebinds redo the full bind.
     */
    protected void bindAllWallItem(@NonNull AudioItem audioItem, @NonNull XBaseViewHolder helper, @NonNull List<Object> payloads) {
        // The path tag must be set before loadVideoDuration, because the async callback writes the
        // badge only while the view's tag still equals this item's path; a recycled view keeps its
        // new item's text.
        helper.getView(R.id.image_thumbnail).setTag(audioItem.getPath());
        helper.setSelected(R.id.image_thumbnail, audioItem.isSelected());
        // Clearing the text first keeps a recycled cell from showing the previous item's duration
        // while a lookup is pending.
        if (audioItem.getMimeType().startsWith("video/")) {
            helper.setWallText(R.id.image_thumbnail, "");
            // The sample rate is treated as a duration in milliseconds; values of zero or less, or
            // 8 hours (28,800,000 ms) or more, are refetched. For example, 65000 is formatted
            // directly.
            if (audioItem.getSampleRate() <= 0 || audioItem.getSampleRate() >= TimeUnit.HOURS.toMillis(8)) {
                loadVideoDuration(context, helper.getView(R.id.image_thumbnail), audioItem);
            } else {
                helper.setWallText(R.id.image_thumbnail, formatDuration(audioItem.getSampleRate()));
            }
            // Non-video items always pass false here, so only videos tie this view's state to
            // selection.
            helper.setGone(R.id.trimImageView, audioItem.isSelected());
            helper.setWallTextVisible(R.id.image_thumbnail, true)
                    .setWallShadowVisible(R.id.image_thumbnail, true);
        } else {
            helper.setGone(R.id.trimImageView, false);
            helper.setWallTextVisible(R.id.image_thumbnail, false)
                    .setWallShadowVisible(R.id.image_thumbnail, false);
        }

        // A null loader skips thumbnails but still binds the text and selection.
        if (imageLoader != null) {
            imageLoader.load(audioItem, helper.getView(R.id.image_thumbnail), cacheSize, cacheSize);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, @NonNull List payloads) {
        bindAllWallItem((AudioItem) item, (XBaseViewHolder) holder, payloads);
    }

    @Override
    protected boolean isForViewType(@NonNull Object item, @NonNull List list, int position) {
        return isMatchingEntity((MediaItem) item, list, position);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return createViewHolder(parent);
    }
}
