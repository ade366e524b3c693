/*
 * Loads Typeface objects and caches them in a static Hashtable, keyed by the string the caller
 * passes, shared by all callers. A path naming an existing file is loaded from disk; anything else
 * is looked up under the font/ asset folder.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private final static Hashtable<String, Typeface> CACHE = new Hashtable<>();

    public static Typeface getTypeface(Context context, String assetPath) {
        // The unsynchronized check skips locking on cache hits. The second check inside the lock
        // stops two threads from loading the same font.
        if (!CACHE.containsKey(assetPath)) {
            synchronized (CACHE) {
                if (!CACHE.containsKey(assetPath)) {
                    // a font file on the device (downloaded or imported), else a bundled asset
                    Typeface t = new java.io.File(assetPath).isFile() ? loadFileTypeface(assetPath)
                            : loadTypeface(context, "font/" + assetPath);
                    // Failed loads are not cached, so the call returns null and a later call tries
                    // again.
                    if (t != null) {
                        CACHE.put(assetPath, t);
                    }
                }
            }
        }
        return CACHE.get(assetPath);
    }

    private static Typeface loadFileTypeface(String path) {
        try {
            return Typeface.createFromFile(path);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Typeface loadTypeface(Context context, String assetPath) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return typeface;
    }
}
