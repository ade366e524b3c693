/*
 * An app-wide LRU cache of bitmaps keyed by string, created once with double-checked locking and
 * capped at 6 entries because each entry counts as size 1. Each LruCache hook forwards to a
 * protected method a subclass can override; loadBitmap defaults to LruCache's create, which
 * returns null, so a missing key stays missing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {

    /**
     * volatile makes the instance built inside the lock visible to threads that read it without
     * locking.
     */
    private static volatile BitmapCache instance;

    public static BitmapCache getInstance(){
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache(6);
                }
            }
        }
        return instance;
    }

    private BitmapCache(int maxNum) {
        super(maxNum);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        onEntryEvicted(evicted, key, oldValue, newValue);
    }

    protected void onEntryEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected Bitmap create(String key) {
        return loadBitmap(key);
    }

    protected Bitmap loadBitmap(String key) {
        return super.create(key);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return computeSize(key, value);
    }

    // 每个条目计为1，缓存上限即条目数
    protected int computeSize(String key, Bitmap value) {
        return 1;
    }

}
