/*
 * Tests the picker's media loading against FakeMediaStore, an in-process content provider that
 * stands in for the MediaStore authority and serves rows from static lists each test fills first.
 * Image and video loads go through the MediaLoaderManager singleton. The helper load() registers a
 * DirectoriesListener, waits by polling the main looper until one result arrives, then removes the
 * listener. Audio goes through AudioLoader with a callback instead. Every path that should count
 * as present is a real empty file under the temporary folder. Rows whose path was never created
 * show what the loaders drop. folderOrder checks the comparator by itself, with no loading.
 */
package com.zenvafen.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import com.jalralin.gallery.provider.AudioFolderScanner;
import com.jalralin.gallery.provider.AudioLoader;

/** Picking media: the MediaStore loaders feed DirectoryBuilder, selection goes to the listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreMediaPickerTest {
    /**
     * Gives each test a fresh root folder, so the paths built by file() differ from one test to
     * the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's media store, filled by the test: rows of images and videos on disk. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Each row is {id, absolute path, timestamp}, read by column() at indexes 0, 1 and 2. The
         * lists are static, so they are shared by every provider instance and every test; each
         * test clears the list it uses before adding rows.
         */
        public static final List<Object[]> IMAGES = new ArrayList<>();
        public static final List<Object[]> VIDEOS = new ArrayList<>();
        public static final List<Object[]> AUDIO = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The table is picked by URI substring, with "/audio/" checked before "/video/"; any
            // other URI, images included, reads IMAGES. Selection, arguments and sort order are
            // ignored, so rows always come back in insertion order and any ordering a test sees
            // comes from the loader.
            boolean video = uri.toString().contains("/video/");
            boolean audio = uri.toString().contains("/audio/");
            // The cursor has exactly the columns the loader asked for, and each row is filled
            // column by column through column().
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : audio ? AUDIO : video ? VIDEOS : IMAGES) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = column(row, projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Derives a column value from the row. DISPLAY_NAME and TITLE are the last path segment,
         * so ".../DCIM/Camera/a.jpg" gives "a.jpg". Both date columns return the same timestamp.
         * Size, duration and bucket are fixed. The MIME type depends only on a ".mp4" suffix, so
         * "notes.txt" reports "image/jpeg". Unknown columns get 0.
         */
        private static Object column(Object[] row, String name) {
            switch (name) {
                case MediaStore.MediaColumns._ID: return row[0];
                case MediaStore.MediaColumns.DATA: return row[1];
                case MediaStore.MediaColumns.DATE_ADDED:
                case MediaStore.MediaColumns.DATE_MODIFIED: return row[2];
                case MediaStore.MediaColumns.DISPLAY_NAME: return new File((String) row[1]).getName();
                case MediaStore.Audio.AudioColumns.ARTIST:
                case MediaStore.Audio.AudioColumns.ALBUM: return "a";
                case MediaStore.MediaColumns.TITLE: return new File((String) row[1]).getName();
                case MediaStore.MediaColumns.SIZE: return 10L;
                case MediaStore.MediaColumns.BUCKET_ID: return "b";
                case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: return "bucket";
                case MediaStore.MediaColumns.DURATION: return 1000L;
                case MediaStore.MediaColumns.MIME_TYPE: return ((String) row[1]).endsWith(".mp4") ? "video/mp4" : "image/jpeg";
                default: return 0;
            }
        }

        /**
         * The loaders only query, so these return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Creates parent folders and an empty file, then returns its absolute path; a path from here
     * exists on disk, unlike the hand-written "gone" paths.
     */
    private String file(String dir, String name) throws Exception {
        File d = new File(tmp.getRoot(), dir);
        d.mkdirs();
        File f = new File(d, name);
        f.createNewFile();
        return f.getAbsolutePath();
    }

    /**
     * Polls up to 200 rounds of a 10 ms sleep plus a main-looper idle, about two seconds, stopping
     * at the first delivery. The listener is removed before returning so a later load cannot
     * append to this list, and exactly one delivery is asserted.
     */
    private List<Directory<MediaItem>> load(MediaLoaderManager manager, FragmentActivity activity, boolean videos) throws Exception {
        List<List<Directory<MediaItem>>> result = new ArrayList<>();
        DirectoriesListener listener = (id, directories) -> result.add(directories);
        manager.addDirectoriesListener(listener);
        if (videos) {
            manager.loadVideos(activity, null);
        } else {
            manager.loadImages(activity, null);
        }
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            // The sleep gives the background load time to run; idle() then runs whatever it has
            // posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.removeDirectoriesListener(listener);
        assertEquals(1, result.size());
        return result.get(0);
    }

    @Test
    public void picksImagesByFolderAndReportsSelection() throws Exception {
        String camera1 = file("DCIM/Camera", "a.jpg");
        String camera2 = file("DCIM/Camera", "b.jpg");
        String shot = file("Pictures/Screenshots", "c.png");
        FakeMediaStore.IMAGES.clear();
        // Timestamps 100, 300, 200 and 400: the newest row, id 4, is never created on disk, so
        // newest-first order among the files present is shot, camera2, camera1.
        FakeMediaStore.IMAGES.add(new Object[]{1L, camera1, 100L});
        FakeMediaStore.IMAGES.add(new Object[]{2L, shot, 300L});
        FakeMediaStore.IMAGES.add(new Object[]{3L, camera2, 200L});
        FakeMediaStore.IMAGES.add(new Object[]{4L, tmp.getRoot() + "/gone/missing.jpg", 400L});
        // Registering under MediaStore.AUTHORITY sends the content resolver's MediaStore queries
        // to FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The manager is a shared instance, so each test passes its activity to destroy() at the
        // end.
        MediaLoaderManager manager = MediaLoaderManager.getInstance();

        List<Directory<MediaItem>> dirs = load(manager, activity, false);

        // "Recent" holds every file on disk, newest first; folders follow by name
        assertEquals(3, dirs.size());
        assertEquals("Recent", dirs.get(0).getPath());
        // Traced: missing.jpg is dropped, leaving shot (300), camera2 (200) and camera1 (100), and
        // the "gone" folder never appears, giving three directories.
        assertEquals(shot, dirs.get(0).getItems().get(0).getPath());
        assertEquals(3, dirs.get(0).getItemCount());
        assertEquals("Camera", dirs.get(1).getName());
        assertEquals(camera2, dirs.get(1).getFirstItem().getPath());
        assertEquals("Screenshots", dirs.get(2).getName());

        List<String> events = new ArrayList<>();
        manager.addFileSelectionListener(new FileSelectionListener() {
            @Override
            public void onFileSelected(int directoryId, String clip, int position) {
                events.add("+" + directoryId + ":" + position);
            }

            @Override
            public void onFileUnselected(int directoryId, String clip, int position) {
                events.add("-" + directoryId + ":" + position);
            }
        });
        // camera1 has the oldest timestamp, 100, so it sits after camera2 in Camera and last of
        // three in Recent; the test expects directory id 0 in both events.
        manager.select(camera1);
        // the item is selected in its folder (position 1) and in Recent (position 2)
        assertTrue(events.contains("+0:1"));
        assertTrue(events.contains("+0:2"));
        // The directories delivered earlier are expected to show the new selection state, and a
        // second select() of the same path toggles it off.
        assertTrue(dirs.get(1).getItems().get(1).isSelected());
        manager.select(camera1);
        assertFalse(dirs.get(1).getItems().get(1).isSelected());
        manager.destroy(activity);
    }

    @Test
    public void videosKeepOnlyVideoFiles() throws Exception {
        String clip = file("Movies", "v.mp4");
        String notVideo = file("Movies", "notes.txt");
        FakeMediaStore.VIDEOS.clear();
        FakeMediaStore.VIDEOS.add(new Object[]{1L, clip, 100L});
        // Both files exist on disk, so notes.txt is left out for another reason than a missing
        // file.
        FakeMediaStore.VIDEOS.add(new Object[]{2L, notVideo, 200L});
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        List<Directory<MediaItem>> dirs = load(MediaLoaderManager.getInstance(), activity, true);

        assertEquals(2, dirs.size());
        assertEquals(1, dirs.get(1).getItemCount());
        assertEquals(clip, dirs.get(1).getFirstItem().getPath());
        // 1000 is the fixed value FakeMediaStore returns for DURATION.
        assertEquals(1000L, dirs.get(1).getFirstItem().getDuration());
        MediaLoaderManager.getInstance().destroy(activity);
    }

    @Test
    public void audioByFolder() throws Exception {
        String song = file("Music", "a.mp3");
        String song2 = file("Music", "b.mp3");
        String talk = file("Podcasts", "c.m4a");
        FakeMediaStore.AUDIO.clear();
        FakeMediaStore.AUDIO.add(new Object[]{1L, talk, 100L});
        FakeMediaStore.AUDIO.add(new Object[]{2L, song, 200L});
        FakeMediaStore.AUDIO.add(new Object[]{4L, song2, 400L});
        // Timestamp 500 makes this the newest row, but its file is never created.
        FakeMediaStore.AUDIO.add(new Object[]{5L, tmp.getRoot() + "/Music/gone.mp3", 500L});
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        List<TreeMap<String, List<com.jalralin.instashot.data.MediaItem>>> result = new ArrayList<>();

        // The loader hands its result to result::add, and the loop below waits the same way as
        // load(); if nothing arrives, result.get(0) throws.
        new AudioLoader(RuntimeEnvironment.getApplication(), new AudioFolderScanner(), result::add).start();
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // folders by name; a file that is gone is left out
        TreeMap<String, List<com.jalralin.instashot.data.MediaItem>> folders = result.get(0);
        // The map is keyed by parent path, and a TreeMap orders keys by plain string order, so
        // ".../Music" comes before ".../Podcasts"; Music holds two songs once gone.mp3 is dropped.
        assertEquals(Arrays.asList(new File(song).getParent(), new File(talk).getParent()),
                new ArrayList<>(folders.keySet()));
        assertEquals(2, folders.firstEntry().getValue().size());
        assertEquals(talk, folders.lastEntry().getValue().get(0).getPath());
    }

    /**
     * Only the path is set, which is all the comparator in folderOrder reads here.
     */
    private static Directory<MediaItem> dir(String path) {
        Directory<MediaItem> d = new Directory<>();
        d.setPath(path);
        return d;
    }

    @Test
    public void folderOrder() {
        List<Directory<MediaItem>> dirs = new ArrayList<>(Arrays.asList(
                dir("/b/Camera"), dir("/y/beta"), dir("Recent"), dir("/a/Camera"), dir("/x/Alpha"), dir("/z/camera")));
        // FolderComparator is an inner class, so it needs a DirectoryBuilder instance; the same
        // preferred name "Recent" is passed to both.
        Collections.sort(dirs, new DirectoryBuilder("Recent").new FolderComparator("Recent"));
        List<String> paths = new ArrayList<>();
        for (Directory<MediaItem> d : dirs) {
            paths.add(d.getPath());
        }
        // the preferred folder first, then by last segment ignoring case; equal names by parent path
        assertEquals(Arrays.asList("Recent", "/x/Alpha", "/y/beta", "/z/camera", "/a/Camera", "/b/Camera"), paths);
    }
}
