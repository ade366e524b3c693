package com.zenvafen.filepicker.loader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Loads every entry of the media store's file table, newest first; DirectoryBuilder.loadFile
 * filters them by extension.
 */
public class FileLoader extends CursorLoader {
    static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.MediaColumns.MIME_TYPE
    };

    public FileLoader(Context context) {
        // No selection: every row of the external file table comes back, and the extension filter
        // runs later.
        super(context, MediaStore.Files.getContentUri("external"), PROJECTION, null, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }
}
