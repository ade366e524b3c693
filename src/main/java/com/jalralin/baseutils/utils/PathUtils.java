/*
 * Turns strings that may be plain file paths or URIs into filesystem paths, and filters a list
 * down to the entries whose converted path exists.
 */
package com.jalralin.baseutils.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class PathUtils {

    /**
     * Null input gives null; otherwise a new list of converted paths, dropping missing files and
     * keeping order and duplicates.
     */
    public static ArrayList<String> filterImagePaths(ArrayList<String> imagePaths) {
        if (imagePaths == null) {
            return null;
        }
        ArrayList<String> checkedPaths = new ArrayList<>();
        for (String path : imagePaths) {
            path = toPath(path);
            if (FileUtils.exists(path)) {
                checkedPaths.add(path);
            }
        }
        Logger.d("PathUtils", "checkImagePaths size:" + checkedPaths.size());
        return checkedPaths;
    }

    /**
     * Null or empty input gives "".
     */
    public static String toPath(String pathOrUri) {
        if (TextUtils.isEmpty(pathOrUri)) {
            return "";
        }
        return uriToPath(Uri.parse(pathOrUri));
    }

    public static String uriToPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        if (uri.toString().startsWith("/")) {
            return uri.toString();
        }
        return Uri.decode(uri.getEncodedPath());
    }

    public static Uri pathToUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
