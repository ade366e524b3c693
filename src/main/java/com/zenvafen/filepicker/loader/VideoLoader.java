package com.zenvafen.filepicker.loader;

import android.content.Context;
import android.provider.MediaStore;

/**
 * Loads the device's videos, newest first (ImageLoader's query on the video table), with the
 * columns DirectoryBuilder.loadVideo reads.
 */
public class VideoLoader extends ImageLoader {
    /**
     * A column left out of this set is absent from every row the query returns.
     */
    static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Video.Media.DURATION
    };

    public VideoLoader(Context context) {
        // Every VideoLoader queries the same static column set; only the URI and projection are
        // passed up.
        super(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION);
    }
}
