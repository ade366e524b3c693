/*
 * Deletes a list of files on a background thread and reports through ProcessCallback on the main
 * thread: onStart, then one of onComplete, onPermissionNeeded or onFailure. After each pass the
 * stored path list is trimmed to the files that failed, so a retry covers only those. On Android
 * 11 and later a first pass with failures asks for permission; the host passes the result to
 * requestResult, which hands the remaining paths to a MediaMover with this object as its listener.
 * Its onRetry runs a second pass with firstTry false, and onMoveFailed and onDenied report
 * onFailure.
 */
package com.welrolin.screenrecorder.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.edit.EditCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.RecordPathUtils;

/**
 * Deletes recordings and screenshots (with the record file kept beside a video) off the main
 * thread; files the app may no longer write are put to the user once, then tried again.
 */
public class MediaFileProcessor implements MediaMover.MoveListener {

    public interface ProcessCallback {
        void onStart();

        void onComplete();

        void onFailure();

        void onPermissionNeeded();
    }

    /**
     * A copy of the caller's list, since it is trimmed after every pass.
     */
    private final List<String> paths;
    private final ProcessCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by the worker thread and read by the result runnable; cleared at the start of each
     * pass.
     */
    private final List<String> failed = new ArrayList<>();

    public MediaFileProcessor(List<String> paths, ProcessCallback callback) {
        this.paths = new ArrayList<>(paths);
        this.callback = callback;
    }

    /** firstTry: files that cannot be deleted lead to a permission request instead of a failure. */
    public void processFiles(final boolean firstTry) {
        // Posted before the thread starts, so onStart is queued ahead of the result.
        mainHandler.post(callback::onStart);
        new Thread(() -> {
            failed.clear();
            for (String path : paths) {
                File file = new File(path);
                // A file that no longer exists counts as deleted: its cache entry is still removed
                // and its path still scanned.
                if (file.exists() && !file.delete()) {
                    failed.add(path);
                    continue;
                }
                // Drops the edit cache kept under the record path derived from this file, then has
                // MediaFileUtils scan the path.
                EditCache.removeCache(RecordPathUtils.getRecordPath(path));
                MediaFileUtils.scanMediaFile(ScreenRecorderApp.getAppContext(), path);
            }
            // Example: paths [a, b, c] with only b failing leave [b] for a retry.
            paths.retainAll(failed);
            mainHandler.post(() -> {
                if (failed.isEmpty()) {
                    callback.onComplete();
                } else if (firstTry && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    callback.onPermissionNeeded();
                } else {
                    callback.onFailure();
                }
            });
        }, "MediaFileProcessor").start();
    }

    public void requestResult(MediaMover.PermissionRequest request, int requestCode) {
        // Only the paths that failed the last pass are handed over.
        new MediaMover(this, paths.toArray(new String[0])).handleResult(request, requestCode);
    }

    @Override
    public void onRetry() {
        // The second pass runs with firstTry false, so files that still fail end in onFailure
        // rather than another request.
        processFiles(false);
    }

    @Override
    public void onMoveFailed() {
        callback.onFailure();
    }

    @Override
    public void onDenied() {
        callback.onFailure();
    }
}
