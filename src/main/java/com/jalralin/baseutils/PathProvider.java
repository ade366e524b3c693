package com.jalralin.baseutils;

import android.content.Context;

/**
 * The app's private folders.
 */
public class PathProvider {
    /**
     * Created once, when the class loads.
     */
    private static final PathProvider INSTANCE = new PathProvider();

    public static PathProvider getInstance() {
        return INSTANCE;
    }

    private PathProvider() {
    }

    /**
     * The app's files folder in internal storage.
     */
    public String getDirectory(Context context) {
        // Both folders are private to the app and need no storage permission.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The app's cache folder in internal storage.
     */
    public String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
