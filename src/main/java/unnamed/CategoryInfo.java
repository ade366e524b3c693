package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * An emoji category of the Twitter sticker panel: its name, its icon and the position of its
 * first sticker, which quick search scrolls to. A category is no sticker itself.
 */
public class CategoryInfo extends RecentMediaItem {
    private final int nameResId;
    private final int iconResId;
    /**
     * Index in the sticker list of this category's first sticker.
     */
    private final int searchPosition;

    public CategoryInfo(int nameResId, int iconResId, int searchPosition) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.searchPosition = searchPosition;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getSearchPosition() {
        return searchPosition;
    }

    @Override
    public String getPath(Context context) {
        // A category has no file or uri; code that loads stickers must skip null.
        return null;
    }

    @Override
    public Uri getUri(Context context) {
        return null;
    }
}
