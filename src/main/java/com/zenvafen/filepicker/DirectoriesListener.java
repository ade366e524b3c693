/*
 * Receives directory lists, each tagged with the id of the loader that produced them.
 */
package com.zenvafen.filepicker;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import java.util.List;

public interface DirectoriesListener {
    void onDirectoriesLoaded(int id, List<Directory<MediaItem>> directories);
}
