/*
 * Single shared bitmap store keyed by string, wrapping a memory cache behind one lazily created
 * instance.
 */
package unnamed;

import android.graphics.Bitmap;

import com.jalralin.utils.BitmapMemoryCache;

public class ImageCache {
    private BitmapMemoryCache cache;

    private ImageCache() {
    }

    public boolean isAvailable() {
        return cache != null;
    }

    public static ImageCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Bitmap getBitmap(String key) {
        // Every operation checks cache first: with none, get returns null and put and clear do
        // nothing; isAvailable reports which case holds.
        return this.cache == null ? null : this.cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (this.cache != null) {
            this.cache.put(key, bitmap);
        }
    }

    public void clear() {
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    private static class SingletonHolder {
        private static final ImageCache INSTANCE = new ImageCache();
    }
}
