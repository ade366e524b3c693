/*
 * Groups the device's audio files by folder. listFolders gets the audio rows from queryAudioFiles,
 * newest first, keeping only files that exist and whose path is supported, and buckets them by
 * parent directory. The buckets go into a TreeMap whose comparator orders folders by their last
 * path segment, so callers get a map of folder path to items in display order. queryAudioFiles can
 * also narrow the query to recently modified files or to one folder's direct children, but
 * listFolders passes a null root, so neither filter applies there.
 */
package com.jalralin.gallery.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.jalralin.instashot.data.MediaItem;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AudioFolderScanner implements FolderScanner {
    @Override
    public TreeMap<String, List<MediaItem>> listFolders(Context context, FolderScanListener listener,
                                                        String rootPath) {
        // Folders are ordered by their last path segment; equal names fall back to the parent path.
        TreeMap<String, List<MediaItem>> result = new TreeMap<String, List<MediaItem>>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // substring keeps the leading slash, so "/a/Music" yields "/Music" and both names
                // are compared with that slash in place.
                String nameLhs = lhs.substring(lhs.lastIndexOf("/"));
                String nameRhs = rhs.substring(rhs.lastIndexOf("/"));
                // Names that differ only in case are ordered by the reversed case-sensitive
                // compare, so "/music" sorts before "/Music". The comparator returns 0 only when
                // both the name and the parent match, so two distinct folders never merge into one
                // TreeMap entry.
                if (nameLhs.toLowerCase().equals(nameRhs.toLowerCase())) {
                    int nameCompare = nameLhs.compareTo(nameRhs);
                    if (nameCompare > 0) {
                        return -1;
                    } else if (nameCompare == 0) {
                        return lhs.substring(0, lhs.lastIndexOf("/")).compareTo(
                                rhs.substring(0, rhs.lastIndexOf("/")));
                    } else {
                        return 1;
                    }
                } else {
                    return nameLhs.compareToIgnoreCase(nameRhs);
                }
            }
        });

        // A null root leaves the query unfiltered, so every audio row comes back, ordered by
        // modification time with the newest first.
        List<MediaItem> videos = queryAudioFiles(context, listener, null);
        if (videos == null || videos.size() == 0) {
            return result;
        }

        // Items are appended in cursor order, so the first item of each bucket is the most
        // recently modified file in that folder.
        Map<String, List<MediaItem>> buckets = new HashMap<String, List<MediaItem>>();
        for (MediaItem folder : videos) {
            String fileName = folder.getPath();
            fileName = new File(fileName).getParent();
            // getParent returns null for a path with no directory part; such files are dropped.
            if (fileName == null) {
                continue;
            }
            List<MediaItem> bucket = buckets.get(fileName);
            if (bucket == null) {
                bucket = new ArrayList<MediaItem>();
                buckets.put(fileName, bucket);
            }
            bucket.add(folder);
        }

        // putAll re-sorts the HashMap's keys through the TreeMap's comparator.
        result.putAll(buckets);

        return result;
    }

    private List<MediaItem> queryAudioFiles(Context context, FolderScanListener listener, String rootPath) {
        List<MediaItem> infos = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri mVideoUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID
        };
        // With no root both stay null, and the query returns every audio row.
        String selection = null;
        String[] selectionArgs = null;
        if (rootPath != null) {
            // DATE_MODIFIED is in seconds, so the cutoff is the current time in seconds minus 60 ×
            // 86,400 = 5,184,000.
            if (rootPath.equals("/Recent")) {
                // Files modified within the last 60 days
                selection =
                        MediaStore.Audio.Media.DATE_MODIFIED + " >= " + ((System.currentTimeMillis() / 1000) - (60 * 60 * 24 * 60));
            } else {
                // The trailing slash is what lets direct children pass. With "/sdcard/Music/", the
                // path "/sdcard/Music/a.mp3" reduces to "a.mp3", which keeps its length when '/'
                // is stripped. "/sdcard/Music/sub/b.mp3" reduces to "sub/b.mp3" (9 chars versus 8)
                // and fails. Without the slash, every child would keep a leading '/' and fail.
                if (!rootPath.endsWith("/")) {
                    rootPath = rootPath + "/";
                }
                // Only files directly inside rootPath: no '/' remains once the folder prefix is removed
                selection = "LENGTH(REPLACE(" + proj[0]
                        + ",?,''))=LENGTH(REPLACE (REPLACE(" + proj[0] + ",?,'') ,'/',''))";
                // The same folder prefix fills both placeholders in the selection.
                selectionArgs = new String[]{rootPath, rootPath};
            }
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(mVideoUri, proj, selection, selectionArgs,
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // An interrupted thread stops the scan and returns the items read so far; the
                    // finally block still closes the cursor.
                    if (Thread.currentThread().isInterrupted()) {
                        return infos;
                    }
                    // getColumnIndexOrThrow throws for a missing column; the catch below absorbs
                    // it and the method returns what was collected.
                    String path =
                            cursor.getString(cursor.getColumnIndexOrThrow(
                                    MediaStore.Audio.Media.DATA));
                    long lastModified =
                            cursor.getLong(cursor.getColumnIndexOrThrow(
                                    MediaStore.Audio.Media.DATE_MODIFIED));
                    long duration =
                            cursor.getLong(cursor.getColumnIndexOrThrow(
                                    MediaStore.Audio.Media.DURATION));
                    String title =
                            cursor.getString(cursor.getColumnIndexOrThrow(
                                    MediaStore.Audio.Media.DISPLAY_NAME));
                    String artist =
                            cursor.getString(cursor.getColumnIndexOrThrow(
                                    MediaStore.Audio.Media.ARTIST));
                    String album =
                            cursor.getString(cursor.getColumnIndexOrThrow(
                                    MediaStore.Audio.Media.ALBUM));
                    Long albumId =
                            cursor.getLong(cursor.getColumnIndexOrThrow(
                                    MediaStore.Audio.Media.ALBUM_ID));
                    // Rows are skipped when the path is empty, when the file no longer exists on
                    // disk, or when MediaUtils rejects the path.
                    if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path)
                            && MediaUtils.isSupportedPath(path)) {
                        MediaItem item = new MediaItem();
                        item.setPath(path);
                        item.setDisplayName(title);
                        item.setType(2);
                        item.setDateModified(lastModified);
                        item.setDuration(duration);
                        item.setAlbum(album);
                        item.setArtist(artist);
                        item.setAlbumId(albumId.longValue());
                        infos.add(item);
                    }
                }
            }

        } catch (Exception e) {
            // Failures are printed and logged, not thrown, so the caller always gets a list,
            // possibly partial and never null.
            e.printStackTrace();
            Log.e("AudioFileScanner", Log.getStackTraceString(e));
        } finally {
            MediaUtils.closeCursor(cursor);
        }

        return infos;
    }
}
