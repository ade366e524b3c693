/*
 * Loads media through AndroidX loaders, groups the rows into directories and tracks which file
 * paths the user has selected. A load starts with initLoader under a fixed id. The callback passes
 * the cursor and a result callback to the DirectoryBuilder, whose output goes to
 * dispatchLoadFinished; that method refills the list held for that id in directoryMap and notifies
 * directory listeners. select toggles a path in SelectionHelper, then walks every stored list to
 * mark matching items and tell selection listeners their position. All state lives in one lazily
 * created instance, so destroy is what empties the lists, stops the loaders and forgets
 * selections.
 */
package com.zenvafen.filepicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;
import com.zenvafen.filepicker.loader.AllLoader;
import com.zenvafen.filepicker.loader.AudioLoader;
import com.zenvafen.filepicker.loader.FileLoader;
import com.zenvafen.filepicker.loader.ImageLoader;
import com.zenvafen.filepicker.loader.VideoLoader;

import java.util.ArrayList;
import java.util.List;

// Loader ids: 0 images, 1 videos, 2 audio, 3 files, 4 all media
public class MediaLoaderManager {
    /**
     * Set once by getInstance and never cleared in this class, so the manager and its lists
     * outlive any single activity.
     */
    private static MediaLoaderManager instance;
    private final String logTag = "LoaderManager";
    /**
     * Fed by notifyUriListeners; kept in insertion order and notified newest first.
     */
    private List<Consumer<Uri>>  uriListeners = new ArrayList<>();
    /**
     * Notified by dispatchLoadFinished, newest first.
     */
    private List<DirectoriesListener> directoriesListeners = new ArrayList<>();
    /**
     * Directory lists keyed by loader id. The same list objects are kept for the life of the
     * instance and only refilled, so the five keys made in initDirectories must exist before any
     * dispatch or select runs.
     */
    private SparseArrayCompat<List<Directory<MediaItem>>> directoryMap = new SparseArrayCompat<>();
    /**
     * Owns the selected paths and the selection listeners; it is also handed to every
     * DirectoryBuilder load call.
     */
    private SelectionHelper selectionHelper;
    /**
     * Turns loader cursors into directory lists; it is built with the recent directory name.
     */
    private DirectoryBuilder cursorProcessor;
    /**
     * The map entries are created first so they exist before anything can dispatch into them.
     * enableDebugLogging is static, so it switches on LoaderManager logging for every loader in
     * the process.
     */
    private MediaLoaderManager() {
        initDirectories();
        selectionHelper = new SelectionHelper();
        cursorProcessor = new DirectoryBuilder(getRecentDirectoryName());
        LoaderManager.enableDebugLogging(true);
    }

    /**
     * Creates one empty list for each loader id from 0 to 4, so dispatchLoadFinished finds a key
     * for these ids and select can read all five.
     */
    private void initDirectories() {
        directoryMap.put(0, new ArrayList<Directory<MediaItem>>());
        directoryMap.put(1, new ArrayList<Directory<MediaItem>>());
        directoryMap.put(2, new ArrayList<Directory<MediaItem>>());
        directoryMap.put(3, new ArrayList<Directory<MediaItem>>());
        directoryMap.put(4,  new ArrayList<Directory<MediaItem>>());
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both passed the first test from
     * creating two managers.
     */
    public static MediaLoaderManager getInstance() {
        if (instance == null) {
            synchronized (MediaLoaderManager.class) {
                if (instance == null) {
                    instance = new MediaLoaderManager();
                    Logger.log(instance.logTag, "getInstance");
                }
            }
        }
        return instance;
    }

    /**
     * Stores the loaded directories for the loader id and notifies the directory listeners.
     */
    private void dispatchLoadFinished(int id, List<Directory<MediaItem>> directories) {
        // Any id outside 0 to 4 has no entry, because initDirectories created only those keys, and
        // it ends here with an exception.
        List<Directory<MediaItem>> targetDirectories = directoryMap.get(id);
        if (targetDirectories == null) {
            throw new NullPointerException("dispatchLoadFinished, directories == null");
        }

        // Clears and refills in place instead of swapping lists, so anyone holding the stored list
        // sees the new content. For example, a reload of id 0 that yields 3 directories leaves
        // that list with exactly 3.
        targetDirectories.clear();
        targetDirectories.addAll(directories);
        // The loop runs backwards, so a listener that removes itself during the callback does not
        // shift the ones still to be called. Listeners get the argument list, not the stored list.
        for (int i = directoriesListeners.size() - 1; i >= 0; i--) {
            DirectoriesListener listener = directoriesListeners.get(i);
            if (listener != null) {
                listener.onDirectoriesLoaded(id, directories);
            }
        }
    }

    /**
     * Adds a listener that receives the uris passed to notifyUriListeners.
     */
    public void addUriListener(Consumer<Uri> uriListener) {
        // Null is ignored; adding the same consumer twice makes it run twice per uri.
        if (uriListener != null) {
            uriListeners.add(uriListener);
        }
    }

    /**
     * 移除uri监听器
     */
    public void removeUriListener(Consumer<Uri> uriListener) {
        // Removes one occurrence, matched by equals.
        if (uriListener != null) {
            uriListeners.remove(uriListener);
        }
    }

    /**
     * Adds a file selection listener.
     */
    public void addFileSelectionListener(FileSelectionListener fileListener) {
        if (fileListener != null) {
            selectionHelper.addListener(fileListener);
        }
    }

    public void removeFileSelectionListener(FileSelectionListener fileListener) {
        selectionHelper.removeListener(fileListener);
    }

    /**
     * 添加目录监听
     */
    public void addDirectoriesListener(DirectoriesListener directoriesListener) {
        // Null is ignored; duplicates are kept, and each copy is notified.
        if (directoriesListener != null) {
            directoriesListeners.add(directoriesListener);
        }
    }

    public void removeDirectoriesListener(DirectoriesListener directoriesListener) {
        directoriesListeners.remove(directoriesListener);
    }

    /**
     * Replaces the selected paths.
     */
    public void restoreSelection(List<String> selectedPaths) {
        // Does not touch the selected flag on items already loaded; only the path list in
        // SelectionHelper changes.
        selectionHelper.resetSelection(selectedPaths);
    }

    /**
     * Toggles the selection of the path and notifies the selection listeners
     * for every matching item in its folder and in the recent directory.
     */
    public void select(String path) {
        if (path == null) {
            throw  new NullPointerException("select, path == null");
        }

        // The toggle happens first, so the returned state is what every matching item below is set
        // to.
        boolean selected = selectionHelper.toggleSelection(path);
        // Only directories whose path equals this parent folder, or the recent directory, are
        // searched.
        String parentPath = FileUtils.getParentPath(path);
        Logger.log(logTag, "select, path=" + path  + ", isSelected=" + selected);

        // Index and key coincide because the keys are exactly 0 to 4. A file listed under several
        // ids is marked and dispatched once per list. For example, a photo in its folder and in
        // Recent under both id 0 and id 4 gives four onFileSelected calls.
        for (int id = 0; id <  directoryMap.size(); id++) {
            List<Directory<MediaItem>> directories = directoryMap.get(id);
            for (Directory<MediaItem> d : directories) {
                // A directory with a null path matches only when the parent path is also null.
                if (TextUtils.equals(d.getPath(), parentPath)
                        || TextUtils.equals(d.getPath(), getRecentDirectoryName())) {
                    List<MediaItem> clips = d.getItems();
                    for (int i = 0; i < clips.size(); i++) {
                        MediaItem clip = clips.get(i);
                        // Every matching item is updated, not just the first; i is the index
                        // within this directory's items.
                        if (TextUtils.equals(clip.getPath(), path)) {
                            clip.setSelected(selected);

                            if (selected) {
                                selectionHelper.dispatchFileSelected(id, path, i);
                            } else {
                                selectionHelper.dispatchFileUnselected(id, path, i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the uri unchanged to each consumer, newest first; a null uri is passed on as well.
     */
    public void notifyUriListeners(Uri uri) {
        for (int i = uriListeners.size() - 1; i >= 0; i--) {
            Consumer<Uri> listener = uriListeners.get(i);
            if (listener != null) {
                listener.accept(uri);
            }
        }
    }

    /**
     * 加载所有媒体
     */
    public void loadAllMedia(FragmentActivity activity, @Nullable Bundle args) {
        // If id 4 already has a loader, initLoader keeps it, ignores args, swaps in this callback
        // and delivers any data it already holds.
        activity.getSupportLoaderManager().initLoader(4, args, new LoaderManager.LoaderCallbacks() {
            @Override
            public void onLoadFinished(@NonNull Loader loader, Object data) {
                // The cast requires the loader result to be a MergeCursor; any other object throws
                // ClassCastException.
                onMergeCursorLoaded(loader,  (MergeCursor) data);
            }

            @Override
            @NonNull
            public Loader<MergeCursor> onCreateLoader(int id, Bundle args) {
                // The activity is the loader's context; id is not checked because this callback is
                // only registered for id 4.
                return new AllLoader(activity);
            }

            public void onMergeCursorLoaded(@NonNull Loader<MergeCursor> loader, MergeCursor data) {
                String recentDirectoryName = getRecentDirectoryName();
                // The result comes back through the callback instead of a return value, and it is
                // stored under the loader's own id, 4 here.
                cursorProcessor.loadAll(recentDirectoryName, data,
                        new DirectoryResultCallback() {
                    @Override
                    public void onDirectoriesReady(List<Directory<MediaItem>> directories) {
                        dispatchLoadFinished(loader.getId(), directories);
                    }
                }, selectionHelper);
            }

            // Nothing is released on reset; the stored lists stay as they are until destroy or the
            // next load.
            @Override
            public void onLoaderReset(@NonNull Loader loader) {

            }
        });
    }

    /**
     * 加载图像
     */
    public void loadImages(FragmentActivity activity, @Nullable Bundle args) {
        // Builds a fresh CursorLoaderCallbacks on each call, with no projection; onCreateLoader
        // picks ImageLoader from id 0.
        activity.getSupportLoaderManager().initLoader(0, args, new CursorLoaderCallbacks(activity, null));
    }

    /**
     * 加载视频
     */
    public void loadVideos(FragmentActivity activity, @Nullable Bundle args) {
        // Same pattern as loadImages; id 1 makes onCreateLoader return a VideoLoader.
        activity.getSupportLoaderManager().initLoader(1, args, new CursorLoaderCallbacks(activity, null));
    }

    /**
     * Each stored list is emptied in place, so the five keys remain and later loads or select
     * calls still find them.
     */
    public void destroy(FragmentActivity activity) {
        for (int i = directoryMap.size() - 1; i >= 0; i--) {
            List<Directory<MediaItem>> directories = directoryMap.valueAt(i);
            directories.clear();
        }

        // Then stops all five loaders and drops the selected paths and selection listeners;
        // directory and uri listeners stay registered.
        destroyLoaders(activity);
        selectionHelper.clearAll();
        Logger.log(logTag, "destroy loader manager");
    }

    private void destroyLoaders(FragmentActivity activity) {
        try {
            // With a null activity, loader teardown is skipped, but destroy has already cleared
            // the lists and still clears the selection.
            if (activity == null || activity.getSupportLoaderManager() == null)
                return;

            // destroyLoader does nothing for an id with no loader, so ids that were never started
            // pass through without effect.
            activity.getSupportLoaderManager().destroyLoader(4);
            activity.getSupportLoaderManager().destroyLoader(0);
            activity.getSupportLoaderManager().destroyLoader(1);
            activity.getSupportLoaderManager().destroyLoader(2);
            activity.getSupportLoaderManager().destroyLoader(3);
        } catch (Throwable t) {
            // The failure is printed and passed to ExceptionReporter instead of propagating, so
            // destroy still goes on to clear the selection.
            t.printStackTrace();
            new ExceptionReporter(t);
        }
    }

    /**
     * This constant seeds DirectoryBuilder, and select uses it to recognise the recent directory
     * whose items must also be updated.
     */
    public String getRecentDirectoryName() {
        return "Recent";
    }

    /**
     * Serves ids 0 to 3; id 4 uses the separate anonymous callback in loadAllMedia.
     */
    private class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        Context context;
        /**
         * Only the id 3 branch uses it, passing it to loadFile.
         */
        private String[] projection;

        CursorLoaderCallbacks(Context context, String[] projection) {
            this.context = context;
            this.projection = projection;
        }


        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            onCursorLoaded(loader, (Cursor) data);
        }

        @Override
        @NonNull
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Maps the loader id to its concrete loader; any other id throws at once.
            switch (id) {
                case 0:
                    return new ImageLoader(context);
                case 1:
                    return new VideoLoader(context);
                case 2:
                    return new AudioLoader(context);
                case 3:
                    return new FileLoader(context);
                default:
                    // An invalid id was specified.
                    throw new IllegalArgumentException("Id parameter is invalid, id " + id);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        /**
         * Each branch sends its result back under its own fixed id; id 3 receives the projection
         * instead of the recent directory name.
         */
        public void onCursorLoaded(@NonNull Loader<Cursor> loader, Cursor cursor) {
            String recentDirectoryName = getRecentDirectoryName();
            switch (loader.getId()) {
                case 0:
                    cursorProcessor.loadImage(recentDirectoryName, cursor,
                            new DirectoryResultCallback() {
                                @Override
                                public void onDirectoriesReady(List<Directory<MediaItem>> directories) {
                                    dispatchLoadFinished(0, directories);
                                }
                            }, selectionHelper);
                    break;
                case 1:
                    cursorProcessor.loadVideo(recentDirectoryName, cursor,
                            new DirectoryResultCallback() {
                                @Override
                                public void onDirectoriesReady(List<Directory<MediaItem>> directories) {
                                    dispatchLoadFinished(1, directories);
                                }
                            }, selectionHelper);
                    break;
                case 2:
                    cursorProcessor.loadAudio(recentDirectoryName, cursor,

                            new DirectoryResultCallback() {
                                @Override
                                public void onDirectoriesReady(List<Directory<MediaItem>> directories) {
                                    dispatchLoadFinished(2, directories);
                                }
                            }, selectionHelper);
                    break;
                case 3:
                    cursorProcessor.loadFile(projection, cursor,
                            new DirectoryResultCallback() {
                                @Override
                                public void onDirectoriesReady(List<Directory<MediaItem>> directories) {
                                    dispatchLoadFinished(3, directories);
                                }
                            }, selectionHelper);
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
    }
}
