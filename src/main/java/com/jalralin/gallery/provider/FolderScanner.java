/*
 * Contract for scanners that group media items by folder path into a sorted map; the listener
 * declares no callbacks.
 */
package com.jalralin.gallery.provider;

import android.content.Context;

import com.jalralin.instashot.data.MediaItem;

import java.util.List;
import java.util.TreeMap;

public interface FolderScanner {
    TreeMap<String, List<MediaItem>> listFolders(Context context, FolderScanListener listener, String rootPath);

    interface FolderScanListener {
    }
}
