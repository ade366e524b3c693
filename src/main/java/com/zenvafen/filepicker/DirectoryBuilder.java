/*
 * Turns a media cursor into a list of folder groups on an RxJava io thread and delivers that list
 * to a callback on the Android main thread. Each load method rewinds the cursor and builds one
 * item per row. It groups items into directories keyed by parent folder path, sorts them, and
 * hands the result to DirectoryResultCallback.onDirectoriesReady. The video, image and all-media
 * loads also append a combined directory, named and pathed after albumName, that holds every kept
 * item. Items sort newest first by date added, and directories sort with FolderComparator. The
 * cursor is read after the method has returned, so it must stay open and unmoved until the result
 * or error arrives.
 */
package com.zenvafen.filepicker;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.zenvafen.filepicker.entity.AudioItem;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.FileItem;
import com.zenvafen.filepicker.entity.ImageItem;
import com.zenvafen.filepicker.entity.MediaItem;
import com.zenvafen.filepicker.entity.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import unnamed.MediaTypeUtils;

class DirectoryBuilder {

    /**
     * Built once in the constructor and shared by every load method for the final directory sort.
     */
    private Comparator<Directory<MediaItem>> folderComparator;
    // newest items first
    private Comparator<MediaItem> itemComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem o1, MediaItem o2) {
            // Compares the longs directly instead of subtracting them, so large values cannot
            // overflow into a wrong sign; for example, dates 200 and 100 give -1, so the item
            // added at 200 comes first.
            if (o1.getDateAdded() == o2.getDateAdded()) {
                return 0;
            } else {
                return o1.getDateAdded() > o2.getDateAdded() ? -1 : 1;
            }
        }
    };

    /**
     * The album path becomes the preferred name; when a load method is given the same string as
     * albumName, the combined directory it builds, whose path is that string, sorts to the front.
     */
    DirectoryBuilder(@NonNull String albumPath) {
        folderComparator = new FolderComparator(albumPath);
    }

    // Puts the directory whose path equals preferredName first, then orders by the last path segment.
    class FolderComparator implements Comparator<Directory<MediaItem>> {
        private final String preferredName;

        FolderComparator(String preferredName) {
            this.preferredName = preferredName;
        }

        @Override
        public int compare(Directory<MediaItem> o1, Directory<MediaItem> o2) {
            // A null directory on either side sorts as the lesser one.
            if (o1 == null || o2 == null) {
                return -1;
            }
            String s1 = o1.getPath();
            String s2 = o2.getPath();
            // A null path on the left sorts first; the right-hand null check only runs when the
            // left path is non-null.
            if (s1 == null) {
                return -1;
            }
            if (s2 == null) {
                return 1;
            }
            // These three checks use the full path, not the last segment, so only an exact path
            // match with the preferred name is pulled to the front.
            if (s1.equals(preferredName) && !s2.equals(preferredName)) {
                return -1;
            }
            if (s2.equals(preferredName) && !s1.equals(preferredName)) {
                return 1;
            }
            if (s1.equals(preferredName) && s2.equals(preferredName)) {
                return 0;
            }

            // A path with no slash, such as a bare album name that is not the preferred name,
            // sorts ahead of every real folder path.
            if (s1.lastIndexOf("/") < 0) {
                return -1;
            }

            if (s2.lastIndexOf("/") < 0) {
                return 1;
            }

            // The substring keeps the leading slash, so "/storage/DCIM/Camera" becomes "/Camera";
            // both sides keep it, so it does not affect the comparison.
            s1 = s1.substring(s1.lastIndexOf("/"));
            s2 = s2.substring(s2.lastIndexOf("/"));

            // Last segments that are equal ignoring case are split by case first: for "/camera"
            // against "/Camera", compareTo is positive because 'c' is greater than 'C', so
            // "/camera" sorts first.
            if (s1.toLowerCase().equals(s2.toLowerCase())) {
                int result = s1.compareTo(s2);
                if (result > 0) {
                    return -1;
                }
                // Identical last segments fall back to comparing the parent paths:
                // "/a/DCIM/Camera" and "/b/Camera" compare "/a/DCIM" with "/b", and the first
                // sorts ahead.
                if (result == 0) {
                    s1 = o1.getPath();
                    s1 = s1.substring(0, s1.lastIndexOf("/"));

                    s2 = o2.getPath();
                    s2 = s2.substring(0, s2.lastIndexOf("/"));

                    return s1.compareTo(s2);
                }
                return 1;
            } else {
                // Different names sort alphabetically by last segment, ignoring case.
                return s1.compareToIgnoreCase(s2);
            }
        }

    }

    /**
     * Builds video directories plus a combined directory, and keeps only rows whose path is a
     * video type and whose file exists on disk.
     */
    void loadVideo(String albumName, Cursor cursor, DirectoryResultCallback callback, @Nullable SelectionHelper selectionHelper) {
        Observable.fromCallable((Callable<List<Directory<MediaItem>>>) () -> {
            List<Directory<MediaItem>> items = new ArrayList<>();
            // Rewinds to before the first row so that moveToNext starts at row zero even if the
            // cursor was already iterated or moved.
            if (cursor.getPosition() != -1) {
                cursor.moveToPosition(-1);
            }
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                // getColumnIndexOrThrow throws when a column is missing, which aborts the whole
                // load and routes to the error consumer instead of the callback.
                item.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                item.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
                item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                item.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)));
                item.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)));
                item.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                // Replaces the bucket display name read two lines above with the parent folder
                // name taken from the file path.
                item.setBucketName(FileUtils.getParentFolderName(item.getPath()));
                item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                final String folderPath = FileUtils.getParentPath(item.getPath());
                // Rows whose path yields no parent folder are dropped before any directory is made
                // for them.
                if (TextUtils.isEmpty(folderPath)) {
                    continue;
                }
                // This directory is a lookup key; contains and indexOf below match it against
                // existing entries through Directory's equality.
                Directory<MediaItem> parent = new Directory<MediaItem>();
                parent.setBucketId(item.getBucketId());
                parent.setName(item.getBucketName());
                parent.setPath(folderPath);
                // The type and existence checks run after the key is built, so a rejected row only
                // discards the key and adds nothing to the list.
                if (!MediaTypeUtils.isVideo(item.getPath()) || !FileUtils.isFileExists(item.getPath())) {
                    continue;
                }
                // The first kept item in a folder creates its directory entry; later items with an
                // equal key join the existing entry, and each lookup scans the list linearly.
                if (!items.contains(parent)) {
                    parent.addItem(item);
                    items.add(parent);
                } else {
                    items.get(items.indexOf(parent)).addItem(item);
                }
                // The selection flag is set only on kept items; with no selection helper every
                // item is unselected.
                item.setSelected(selectionHelper != null && selectionHelper.isSelected(item.getPath()));
            }
            // The combined directory takes the album name as both name and path, which lets
            // FolderComparator place it first when it matches the preferred name.
            Directory<MediaItem> allDirectory = new Directory<>();
            allDirectory.setName(albumName);
            allDirectory.setPath(albumName);
            for (Directory<MediaItem> directory : items) {
                // Each folder is sorted before its items are copied, so every folder list is
                // newest first on its own.
                Collections.sort(directory.getItems(), itemComparator);
                allDirectory.addItems(directory.getItems());
            }
            // Joining several sorted folder lists does not give a globally sorted list, so the
            // combined list is sorted again.
            Collections.sort(allDirectory.getItems(), itemComparator);
            // The combined directory is added only when something was kept, so an empty cursor
            // yields an empty list.
            if (allDirectory.getItemCount() > 0) {
                items.add(allDirectory);
            }
            Collections.sort(items, folderComparator);
            return items;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Directory<MediaItem>>>() {
            @Override
            public void accept(List<Directory<MediaItem>> directories) {
                onResult(directories);
            }

            public void onResult(List<Directory<MediaItem>> directories) {
                // With a null callback the finished list is dropped without notice.
                if (callback != null) {
                    callback.onDirectoriesReady(directories);
                    Log.e("LoaderHelper", "loadVideoResult success:");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                // Errors are only logged; the callback is not invoked on failure.
                Log.e("LoaderHelper", "loadVideoResult occur exception", throwable);
            }
        }, new Action() {
            @Override
            public void run() {
                Log.e("LoaderHelper", "loadVideoResult finished");
            }
        });
    }

    /**
     * Same flow as loadVideo but with no media-type filter, only the file-existence check, and
     * with the orientation column read into each item.
     */
    void loadImage(String albumName, Cursor cursor, DirectoryResultCallback callback, @Nullable SelectionHelper selectionHelper) {
        Observable.fromCallable((Callable<List<Directory<MediaItem>>>) () -> {
            List<Directory<MediaItem>> items = new ArrayList<>();
            if (cursor.getPosition() != -1) {
                cursor.moveToPosition(-1);
            }
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                item.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
                item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                item.setBucketId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)));
                item.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)));
                item.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                item.setBucketName(FileUtils.getParentFolderName(item.getPath()));
                // Orientation is read with getColumnIndexOrThrow, so a cursor without this column
                // fails the whole image load.
                item.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)));
                final String folderPath = FileUtils.getParentPath(item.getPath());
                if (TextUtils.isEmpty(folderPath)) {
                    continue;
                }
                Directory<MediaItem> parent = new Directory<>();
                parent.setBucketId(item.getBucketId());
                parent.setName(item.getBucketName());
                parent.setPath(folderPath);
                // Rows whose file is missing on disk are skipped after the lookup key is built.
                if (!FileUtils.isFileExists(item.getPath())) {
                    continue;
                }
                if (!items.contains(parent)) {
                    parent.addItem(item);
                    items.add(parent);
                } else {
                    items.get(items.indexOf(parent)).addItem(item);
                }
                item.setSelected(selectionHelper != null && selectionHelper.isSelected(item.getPath()));
            }
            Directory<MediaItem> allDirectory = new Directory<MediaItem>();
            allDirectory.setName(albumName);
            allDirectory.setPath(albumName);
            for (Directory<MediaItem> directory : items) {
                Collections.sort(directory.getItems(), itemComparator);
                allDirectory.addItems(directory.getItems());
            }
            Collections.sort(allDirectory.getItems(), itemComparator);
            if (allDirectory.getItemCount() > 0) {
                items.add(allDirectory);
            }
            Collections.sort(items, folderComparator);
            return items;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Directory<MediaItem>>>() {
            @Override
            public void accept(List<Directory<MediaItem>> directories) {
                onResult(directories);
            }

            public void onResult(List<Directory<MediaItem>> directories) {
                if (callback != null) {
                    callback.onDirectoriesReady(directories);
                    Log.e("LoaderHelper", "loadImageResult success:");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                Log.e("LoaderHelper", "loadImageResult occur exception", throwable);
            }
        }, new Action() {
            @Override
            public void run() {
                Log.e("LoaderHelper", "loadImageResult finished");
            }
        });
    }

    /**
     * Groups audio rows by parent folder without a combined directory, without an existence check
     * and without bucket fields.
     */
    void loadAudio(String albumName, Cursor cursor, DirectoryResultCallback callback, @Nullable SelectionHelper selectionHelper) {
        Observable.fromCallable((Callable<List<Directory<MediaItem>>>) () -> {
            List<Directory<MediaItem>> items = new ArrayList<>();
            if (cursor.getPosition() != -1) {
                cursor.moveToPosition(-1);
            }
            while (cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                item.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                item.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
                item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                item.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                // Unlike the video and image loads, the selection flag is set before the folder
                // check, so it is also set on rows that are later skipped.
                item.setSelected(selectionHelper != null && selectionHelper.isSelected(item.getPath()));

                final String folderPath = FileUtils.getParentPath(item.getPath());
                if (TextUtils.isEmpty(folderPath)) {
                    continue;
                }
                Directory<MediaItem> parent = new Directory<MediaItem>();
                // The directory name comes from the last segment of the folder path rather than
                // from a bucket column.
                parent.setName(StringUtils.getLastPathSegment(folderPath));
                parent.setPath(folderPath);
                if (!items.contains(parent)) {
                    parent.addItem(item);
                    items.add(parent);
                } else {
                    items.get(items.indexOf(parent)).addItem(item);
                }
            }
            // With no combined directory added, folder order relies only on the last-segment
            // rules, unless a folder path equals the preferred name.
            Collections.sort(items, folderComparator);
            return items;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Directory<MediaItem>>>() {
            @Override
            public void accept(List<Directory<MediaItem>> directories) {
                onResult(directories);
            }

            public void onResult(List<Directory<MediaItem>> directories) {
                if (callback != null) {
                    callback.onDirectoriesReady(directories);
                    Log.e("LoaderHelper", "loadAudioResult success:");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                Log.e("LoaderHelper", "loadAudioResult occur exception", throwable);
            }
        }, new Action() {
            @Override
            public void run() {
                Log.e("LoaderHelper", "loadAudioResult finished");
            }
        });
    }


    /**
     * Groups file rows by parent folder, keeping only paths that end with one of the given
     * extensions; it builds no combined directory and does no existence check.
     */
    void loadFile(final String[] extensions, Cursor cursor, DirectoryResultCallback callback, @Nullable SelectionHelper selectionHelper) {
        Observable.fromCallable((Callable<List<Directory<MediaItem>>>) () -> {
            List<Directory<MediaItem>> items = new ArrayList<>();
            if (cursor.getPosition() != -1) {
                cursor.moveToPosition(-1);
            }
            while (cursor.moveToNext()) {
                // The path is read first so that rows are filtered before the other columns are
                // read.
                String p = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                if (p == null) {
                    // the data column can be null
                    continue;
                }

                // Rows are kept only when StringUtils.endsWithAny reports that the path ends with
                // one of the given extensions.
                if (!StringUtils.endsWithAny(extensions, p)) {
                    continue;
                }

                FileItem item = new FileItem();
                item.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                item.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
                item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                item.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                // The MIME type is read with getColumnIndexOrThrow, so the cursor must include
                // that column.
                item.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                item.setSelected(selectionHelper != null && selectionHelper.isSelected(item.getPath()));

                final String folderPath = FileUtils.getParentPath(item.getPath());
                if (TextUtils.isEmpty(folderPath)) {
                    continue;
                }
                Directory<MediaItem> parent = new Directory<MediaItem>();
                parent.setName(StringUtils.getLastPathSegment(folderPath));
                parent.setPath(folderPath);
                if (!items.contains(parent)) {
                    parent.addItem(item);
                    items.add(parent);
                } else {
                    items.get(items.indexOf(parent)).addItem(item);
                }
            }
            Collections.sort(items, folderComparator);
            return items;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Directory<MediaItem>>>() {
            @Override
            public void accept(List<Directory<MediaItem>> directories) {
                onResult(directories);
            }

            public void onResult(List<Directory<MediaItem>> directories) {
                if (callback != null) {
                    callback.onDirectoriesReady(directories);
                    Log.e("LoaderHelper", "loadFileResult success:");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                Log.e("LoaderHelper", "loadFileResult occur exception", throwable);
            }
        }, new Action() {
            @Override
            public void run() {
                Log.e("LoaderHelper", "loadFileResult finished");
            }
        });
    }

    /**
     * Reads a mixed media cursor leniently and builds folder directories plus a combined
     * directory, keeping only files that exist on disk.
     */
    void loadAll(String albumName, Cursor cursor, DirectoryResultCallback callback, @Nullable SelectionHelper selectionHelper) {
        Observable.fromCallable((Callable<List<Directory<MediaItem>>>) () -> {
            List<Directory<MediaItem>> items = new ArrayList<>();
            if (cursor.getPosition() != -1) {
                cursor.moveToPosition(-1);
            }
            while (cursor.moveToNext()) {
                FileItem item = new FileItem();
                // getColumnIndex returns -1 for an absent column, and the isNull check skips null
                // cells, so missing data leaves the item's default values instead of failing the
                // load.
                int index = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setMediaId(cursor.getLong(index));
                }

                index = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setDisplayName(cursor.getString(index));
                }

                index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setPath(cursor.getString(index));
                }

                index = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setDuration(cursor.getLong(index));
                }

                index = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setMimeType(cursor.getString(index));
                } else {
                    // Without a MIME type, a fallback prefix is chosen from the path: "video/"
                    // when the path is recognised as video, otherwise "image/".
                    item.setMimeType(MediaTypeUtils.isVideo(item.getPath()) ? "video/" : "image/");
                }

                index = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setSize(cursor.getLong(index));
                }

                index = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setBucketId(cursor.getString(index));
                }

                index = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setBucketName(cursor.getString(index));
                }

                index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.setDateAdded(cursor.getLong(index));
                }

                // The bucket name read from the cursor is always replaced by the parent folder
                // name taken from the path.
                item.setBucketName(FileUtils.getParentFolderName(item.getPath()));
                final String folderPath = FileUtils.getParentPath(item.getPath());
                if (TextUtils.isEmpty(folderPath)) {
                    continue;
                }
                Directory<MediaItem> parent = new Directory<MediaItem>();
                parent.setBucketId(item.getBucketId());
                parent.setName(item.getBucketName());
                parent.setPath(folderPath);
                // The existence check comes after the lookup key is built; a missing file discards
                // the key and the row.
                if (!FileUtils.isFileExists(item.getPath())) {
                    continue;
                }
                if (!items.contains(parent)) {
                    parent.addItem(item);
                    items.add(parent);
                } else {
                    items.get(items.indexOf(parent)).addItem(item);
                }
                item.setSelected(selectionHelper != null && selectionHelper.isSelected(item.getPath()));
            }
            Directory<MediaItem> allDirectory = new Directory<>();
            allDirectory.setName(albumName);
            allDirectory.setPath(albumName);
            for (Directory<MediaItem> directory : items) {
                Collections.sort(directory.getItems(), itemComparator);
                allDirectory.addItems(directory.getItems());
            }
            Collections.sort(allDirectory.getItems(), itemComparator);
            // The combined directory is added only when at least one item was kept.
            if(allDirectory.getItemCount() > 0) {
                items.add(allDirectory);
            }
            Collections.sort(items, folderComparator);
            return items;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Directory<MediaItem>>>() {

            @Override
            public void accept(List<Directory<MediaItem>> directories) {
                onResult(directories);
            }

            public void onResult(List<Directory<MediaItem>> directories) {
                if (callback != null) {
                    callback.onDirectoriesReady(directories);
                    Log.e("LoaderHelper", "loadAllResult success:");
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                Log.e("LoaderHelper", "loadAllResult occur exception", throwable);
            }
        }, new Action() {

            @Override
            public void run() {
                Log.e("LoaderHelper", "loadAllResult finished");
            }
        });
    }
}
