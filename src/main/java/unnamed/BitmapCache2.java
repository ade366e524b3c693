package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A filter's own cache of the bitmaps it loaded, by file path; clear() recycles them.
 */
public class BitmapCache2 {

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    /**
     * The cached bitmap of the file, decoded on first use; null when the file can't be decoded.
     */
    public synchronized Bitmap getBitmap(Context context, String path) {
        Bitmap bitmap = bitmaps.get(path);
        // A bitmap recycled elsewhere is decoded again and replaces the stale entry.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(path);
            // A failed decode is not cached, so the next call tries the file again.
            if (bitmap != null) {
                bitmaps.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void clear() {
        for (Bitmap bitmap : bitmaps.values()) {
            // Bitmaps handed out earlier can't be drawn after this; callers must drop them first.
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
