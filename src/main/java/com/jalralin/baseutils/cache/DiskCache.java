/*
 * Wraps one DiskLruCache: open creates it, every key passes through hashKey so any text can name
 * an entry, putBitmap writes a compressed bitmap into a new entry, and getBitmap decodes it back
 * with the caller's options. flush, close and delete go straight to the library, so the instance
 * is not usable after close or delete.
 */
package com.jalralin.baseutils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jalralin.baseutils.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A size-bounded folder of bitmaps, kept by DiskLruCache. Keys may be any text: they are stored
 * under their md5, and each entry keeps its bitmap in value 0.
 */
public class DiskCache {
    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * The library's own open takes appVersion before valueCount, so the arguments are reordered
     * here.
     */
    public static DiskCache open(File directory, int valueCount, int appVersion, long maxSize) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    static String hashKey(String key) {
        return new Md5Utils().md5Hex(key);
    }

    public boolean isClosed() {
        return cache.isClosed();
    }

    public Bitmap getBitmap(String key, BitmapFactory.Options options) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(hashKey(key));
        if (snapshot == null) {
            return null;
        }
        // The stream is closed first by try-with-resources and then the snapshot in finally, even
        // when decoding throws; data that cannot be decoded gives null.
        try (InputStream in = snapshot.getInputStream(0)) {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            snapshot.close();
        }
    }

    /**
     * An entry that is there already is kept.
     */
    public void putBitmap(String key, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        String hashed = hashKey(key);
        DiskLruCache.Snapshot snapshot = cache.get(hashed);
        if (snapshot != null) {
            snapshot.close();
            return;
        }
        // edit gives null while another editor holds this entry, and then nothing is stored.
        DiskLruCache.Editor editor = cache.edit(hashed);
        if (editor == null) {
            return;
        }
        try (OutputStream out = editor.newOutputStream(0)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            // Aborting drops the half-written entry so a later get cannot see it; commit is
            // reached only when the stream closed without error.
            editor.abort();
            throw e;
        }
        editor.commit();
    }

    public void flush() throws IOException {
        cache.flush();
    }

    public void close() throws IOException {
        cache.close();
    }

    /**
     * Closes the cache and removes all it stored.
     */
    public void delete() throws IOException {
        cache.delete();
    }
}
