package com.jalralin.gallery.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.instashot.data.MediaItem;

import java.util.List;
import java.util.TreeMap;

/**
 * Lists the device's audio files by folder on its own thread (through a FolderScanner) and hands
 * the folders to the callback on the main thread.
 */
public class AudioLoader extends Thread {

    public interface Callback {
        void onMediaLoaded(TreeMap<String, List<MediaItem>> folders);
    }

    private final Context context;
    private final FolderScanner scanner;
    private final Callback callback;

    public AudioLoader(Context context, FolderScanner scanner, Callback callback) {
        this.context = context;
        this.scanner = scanner;
        this.callback = callback;
    }

    @Override
    public void run() {
        TreeMap<String, List<MediaItem>> folders = scanner.listFolders(context, null, null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMediaLoaded(folders));
    }
}
