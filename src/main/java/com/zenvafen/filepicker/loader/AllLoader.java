/*
 * Queries the image and video tables on a background thread, newest first, and combines whatever
 * cursors come back into one MergeCursor, images first. The loader keeps the last delivered cursor
 * and hands it over again when loading restarts. It reloads when content changed or nothing is
 * cached, and closes replaced cursors and the cached one on reset.
 */
package com.zenvafen.filepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads images and videos together as one MergeCursor, images first; DirectoryBuilder.loadAll
 * reads each column only where the row's own cursor has it.
 */
public class AllLoader extends AsyncTaskLoader<MergeCursor> {
    private MergeCursor result;

    public AllLoader(Context context) {
        super(context);
    }

    @Override
    public MergeCursor loadInBackground() {
        List<Cursor> cursors = new ArrayList<>();
        addQuery(cursors, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageLoader.PROJECTION);
        addQuery(cursors, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoLoader.PROJECTION);
        // If both queries return null, the MergeCursor wraps an empty array and has no rows.
        return new MergeCursor(cursors.toArray(new Cursor[0]));
    }

    private void addQuery(List<Cursor> cursors, Uri uri, String[] projection) {
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            cursors.add(cursor);
        }
    }

    @Override
    public void deliverResult(MergeCursor data) {
        MergeCursor old = result;
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The previous cursor is closed only after the new one has been delivered, and a cursor
        // delivered twice is not closed.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (result != null && !result.isClosed()) {
            result.close();
        }
        result = null;
    }
}
