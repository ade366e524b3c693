/*
 * Package-private hand-off that delivers a finished directory list back to the loader manager.
 */
package com.zenvafen.filepicker;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

interface DirectoryResultCallback{
    void onDirectoriesReady(List<Directory<MediaItem>> directories);
}
