package com.zenvafen.filepicker.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Loads the device's images, newest first, with the columns DirectoryBuilder.loadImage reads.
 */
public class ImageLoader extends CursorLoader {
    /**
     * AllLoader also uses these columns for its image query; the bucket columns give each image's
     * folder.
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
            MediaStore.Images.Media.ORIENTATION
    };

    public ImageLoader(Context context) {
        this(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION);
    }

    /** VideoLoader: the same query on another table, with its own columns. */
    ImageLoader(Context context, Uri uri, String[] projection) {
        // All of these queries are newest first, by date added.
        super(context, uri, projection, null, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }
}
