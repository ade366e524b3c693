package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * A sticker file of a downloaded cloud pack (CloudStickerPanel reads them from the pack's
 * info.json); stickerType is the pack's type.
 */
public class CloudStickerInfo extends RecentMediaItem {
    private int stickerType;
    private String path;

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath(Context context) {
        return path;
    }

    @Override
    public Uri getUri(Context context) {
        return path == null ? null : Uri.fromFile(new File(path));
    }
}
