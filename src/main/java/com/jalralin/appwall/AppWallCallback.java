/*
 * Contract for the host of the wall: it exposes the directory list layout, holds the current path,
 * shows loading and receives selection, deselection and picked-media events.
 */
package com.jalralin.appwall;

import android.net.Uri;

import com.zenvafen.filepicker.entity.MediaItem;

public interface AppWallCallback {
    DirectoryListLayout getDirectoryLayout();

    void onPathChanged(String path);

    void setCurrentPath(String currentPath);

    String getCurrentPath();

    void setLoadingVisible(boolean visible);
    void refreshList();


    void onFileSelected(MediaItem item);

    void onFileDeselected(MediaItem mediaItem);

    void onMediaPicked(Uri data,int code, boolean recorded);

    void clearSelection();

}
