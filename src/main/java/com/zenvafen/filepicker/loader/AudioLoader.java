/*
 * Builds a CursorLoader over the external audio table with six columns (id, title, path, size,
 * date added, duration), sorted by date added, newest first.
 */
package com.zenvafen.filepicker.loader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Loads the device's audio files, newest first, with the columns DirectoryBuilder.loadAudio reads.
 */
public class AudioLoader extends CursorLoader {
    static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Audio.Media.DURATION
    };

    public AudioLoader(Context context) {
        // With no selection, every audio row is returned.
        super(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }
}
