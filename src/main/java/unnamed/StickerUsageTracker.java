package unnamed;

import android.util.Log;

/**
 * Logs which stickers are picked, in which editor and from which pack.
 */
public class StickerUsageTracker {
    private static final String TAG = "StickerUsageTracker";

    /**
     * The prefix names the editor: "VideoEdit" when videoEdit is true, "ImageEdit" otherwise.
     */
    public static void trackSelection(boolean videoEdit, String group, String uri) {
        Log.i(TAG, (videoEdit ? "VideoEdit " : "ImageEdit ") + group + " " + uri);
    }
}
