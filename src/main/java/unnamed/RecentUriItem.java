package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * A recently used sticker, kept by its uri (RecentUriCache).
 */
public class RecentUriItem extends RecentMediaItem {
    public Uri uri;

    @Override
    public String getPath(Context context) {
        // The uri's text stands in as the path; null when no uri is set.
        return uri == null ? null : uri.toString();
    }

    @Override
    public Uri getUri(Context context) {
        return uri;
    }
}
