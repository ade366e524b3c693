package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * One entry of a sticker list (a recent sticker, a cloud pack's sticker, an emoji category):
 * where its picture is, as a path and as the uri the sticker item is made from.
 */
public abstract class RecentMediaItem {

    /**
     * Either may be null; RecentUriItem returns null for both when its uri is unset.
     */
    public abstract String getPath(Context context);

    public abstract Uri getUri(Context context);
}
