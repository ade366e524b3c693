/*
 * Resolves a Uri to a file path through FileUtils.getPath, returning null for a null context or
 * when that resolution throws.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.net.Uri;

public class UriUtils {

    /**
     * Convert Uri into path
     */
    public static String getPathFromUri(Context context, Uri uri) {

        if (context == null)
            return null;

        String path;

        try {
            path = FileUtils.getPath(context, uri);
        } catch (Exception e) {
            path = null;
        }

        return path;
    }
}
