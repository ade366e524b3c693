/*
 * Keeps a process-wide, most-recent-first list of Uris, restored from AppPreferences when the
 * class loads, plus a shared bitmap memory cache for them. addRecentUri moves a Uri to the front
 * and caps the list at 40. getRecentItems rebuilds one shared item list and drops file Uris whose
 * files no longer exist. getBitmap decodes a Uri at the requested size on a cache miss and caches
 * the result. All state is static.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.BitmapMemoryCache;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;

/**
 * Recently used sticker manager
 */
public class RecentUriCache {
    private final static ArrayList<Uri> recentUris = new ArrayList<>();
    private final static List<RecentMediaItem> recentItems = new ArrayList<>();
    /**
     * This runs before the static block below, because static initializers execute in textual
     * order. getBitmapCache builds the cache here because the field is still null.
     */
    private static BitmapMemoryCache bitmapCache = getBitmapCache(AppContext.getContext());

    static {
        // Restore the saved recent uris
        recentUris.addAll(AppPreferences.getRecentUris(AppContext.getContext()));
    }

    public static RecentUriItem createItem(Uri uri) {
        RecentUriItem uriItem = new RecentUriItem();
        uriItem.uri = uri;
        return uriItem;
    }

    public static void addRecentUri(Uri uri) {
        // A Uri is never listed twice. Example: with [a, b, c], adding b gives [b, a, c], while
        // adding d instead gives [d, a, b, c].
        if (!recentUris.contains(uri)) {
            recentUris.add(0, uri);
        } else {
            recentUris.remove(recentUris.indexOf(uri));
            recentUris.add(0, uri);
        }

        // Removing index 40 drops the entry just past the 40-entry limit. Each call adds at most
        // one, so a list that starts at 40 or fewer entries never grows past 40.
        if (recentUris.size() > 40) {
            recentUris.remove(40);
        }
    }

    public static ArrayList<String> getRecentUriStrings() {
        ArrayList<String> uris = new ArrayList<>();
        for (Uri uri : recentUris) {
            uris.add(uri.toString());
        }
        return uris;
    }

    public static List<RecentMediaItem> getRecentItems() {
        // The same list instance is cleared and refilled on each call, so a list returned earlier
        // changes under whoever holds it.
        recentItems.clear();
        for (Iterator<Uri> it = recentUris.iterator(); it.hasNext();) {
            Uri uri = it.next();
            // Null Uris and Uris that MediaUtils does not treat as file paths are kept unchecked;
            // only file paths are tested for existence.
            if (uri == null || !MediaUtils.isFilePath(uri.toString())) {
                recentItems.add(createItem(uri));
            } else {
                if (FileUtils.uriFileExists(uri)) {
                    recentItems.add(createItem(uri));
                } else {
                    // Removing through the iterator prunes missing files from recentUris during
                    // the loop without a ConcurrentModificationException.
                    it.remove();
                }
            }


        }
        return recentItems;
    }

    public static BitmapMemoryCache getBitmapCache(Context context) {
        if (bitmapCache == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            // 24M memory
            int cacheSize = memoryClass / 24;
            if (cacheSize <= 0) {
                cacheSize = 1;
            }
            bitmapCache = new BitmapMemoryCache(cacheSize);
        }
        return bitmapCache;
    }

    private static Bitmap loadBitmap(Uri uri, int width) {
        if (uri == null || width <= 0) return null;
        // Entries are keyed by the Uri's string form. A missing entry, or one that fails
        // ImageUtils.isBitmapValid, is decoded again and replaces the old one.
        Bitmap bitmap = bitmapCache.get(uri.toString());
        if (!ImageUtils.isBitmapValid(bitmap)) {
            // The width is passed as both size arguments, and a failed decode is logged but not
            // cached.
            bitmap = ImageUtils.decodeSampledUri(AppContext.getContext(), width, width, uri);
            if (bitmap == null) {
                Log.e("StickerHandler", "Get sticker bitmap is null");
            } else {
                bitmapCache.put(uri.toString(), bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap getBitmap(Uri uri, int size) {
        return loadBitmap(uri, size);
    }

    public static void clearBitmapCache() {
        if (bitmapCache != null) {
            // The cache object itself is the lock held while clearing.
            synchronized (bitmapCache) {
                bitmapCache.clear();
            }
        }
    }
}
