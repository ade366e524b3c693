package com.welrolin.screenrecorder.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** File paths of content URIs, and renames through the media store where a plain rename is refused. */
public class FileUtils {

    /** The file path of a file: or content: URI, or null when the provider does not tell it. */
    public static String getPath(Context context, Uri uri) {
        // file: URIs carry the path themselves, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The cursor is closed by try-with-resources; a null cursor or no row gives null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        }
        return null;
    }

    /** Gives the media-store entry of the file the new name; true when the store took it. */
    public static boolean rename(Context context, File file, String newName) {
        // The row is matched by its absolute path in DATA; a file unknown to the store updates no
        // row and gives false.
        Uri collection = MediaStore.Files.getContentUri("external");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
        try {
            return context.getContentResolver().update(collection, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
