/*
 * Passes loader results to a callback held only weakly, so the callback's owner can be collected;
 * once it is gone, results are dropped. Each result is stored in a pending field and this object
 * is handed to ScreenRecorderApp's post, after which run() delivers the result and clears the
 * field.
 */
package com.welrolin.videoglitch.picker;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.picker.MediaFolder;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaListDispatcher implements MediaLoader.LoadCallback, Runnable {
    private WeakReference<MediaLoader.LoadCallback> callbackRef;
    private List<MediaFolder> pendingSuccess;
    private List<MediaFolder> pendingFailure;

    MediaListDispatcher(MediaLoader.LoadCallback callback) {
        super();
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void run() {
        MediaLoader.LoadCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        // The primary list wins: if both lists arrive before the first run, that run delivers the
        // primary list and the second posted run delivers the secondary one.
        if (pendingSuccess != null) {
            callback.onPrimaryLoaded(pendingSuccess);
            pendingSuccess = null;
        } else {
            callback.onSecondaryLoaded(pendingFailure);
            pendingFailure = null;
        }
    }

    @Override
    public void onPrimaryLoaded(@NonNull List<MediaFolder> data) {
        if (callbackRef.get() == null) {
            return;
        }
        pendingSuccess = data;
        ScreenRecorderApp.getInstance().post(this);
    }

    @Override
    public void onSecondaryLoaded(@NonNull List<MediaFolder> data) {
        if (callbackRef.get() == null) {
            return;
        }
        pendingFailure = data;
        ScreenRecorderApp.getInstance().post(this);
    }
}
